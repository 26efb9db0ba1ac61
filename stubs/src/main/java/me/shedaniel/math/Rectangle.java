// Stand-in for REI's Rectangle: an area of the screen in GUI pixels.
package me.shedaniel.math;

public record Rectangle(int x, int y, int width, int height) { }
