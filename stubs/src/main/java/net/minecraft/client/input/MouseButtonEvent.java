// Stand-in for Minecraft's MouseButtonEvent: a click at a place with a button (1 left, 2 middle, 3
// right, as the game's SDL input numbers them) and the modifier keys held.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers { }
