// Stand-in for Minecraft's KeyEvent: a key press, by the key code the game's input uses, with the
// modifier keys held.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers { }
