// Stand-in for Minecraft's MouseButtonEvent: a click at a place with a button (0 left, 1 right, 2
// middle, as the game's input numbers them) and the modifier keys held.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers { }
