// Stand-in for Minecraft's Font: a fixed width of 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int width) { return text.substring(0, Math.max(0, Math.min(text.length(), width / 6))); }

    /** The text broken into lines of the width, at spaces where it can be. */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String rest = text.getString();
        int most = Math.max(1, width / 6);
        while (!rest.isEmpty()) {
            int end = rest.length() <= most ? rest.length() : rest.lastIndexOf(' ', most) > 0 ? rest.lastIndexOf(' ', most) : most;
            lines.add(new FormattedCharSequence(rest.substring(0, end)));
            rest = rest.substring(end).stripLeading();
        }
        return lines;
    }
}
