// Stand-in for Minecraft's InputWithModifiers: an input event with the modifier keys held.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int SHIFT = 1, CONTROL = 2;

    int modifiers();

    default boolean hasShiftDown() { return (modifiers() & SHIFT) != 0; }
    default boolean hasControlDown() { return (modifiers() & CONTROL) != 0; }
}
