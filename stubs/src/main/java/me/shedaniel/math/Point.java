// Stand-in for REI's Point: a point of the screen in GUI pixels.
package me.shedaniel.math;

public class Point {
    public int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
