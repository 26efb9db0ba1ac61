// Stand-in for Minecraft's KeyboardHandler: the clipboard, which the console prints when set.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }

    public void setClipboard(String text) {
        clipboard = text;
        System.out.println("[clipboard] " + text);
    }
}
