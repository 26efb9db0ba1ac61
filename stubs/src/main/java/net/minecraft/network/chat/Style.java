// Stand-in for Minecraft's text Style: colour and italics.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean italic) {
    public static final Style EMPTY = new Style(null, null);

    public Style withItalic(Boolean italic) { return new Style(color, italic); }
    public Style withColor(ChatFormatting color) { return new Style(color, italic); }
    public Style applyFormat(ChatFormatting format) {
        // Non-italic formats become the colour here, unlike Minecraft's.
        return format == ChatFormatting.ITALIC ? withItalic(true) : withColor(format);
    }
}
