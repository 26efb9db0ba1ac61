// Stand-in for Minecraft's GuiGraphicsExtractor: what a screen draws in a frame. Nothing is drawn:
// it records the text, the items with their count, the tooltip and the part of a texture drawn (its
// size; none when empty), each with its place, so a screen can be read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Records each text, non-empty item and blit, count and tooltip as a string instead of drawing it,
 * and ignores colour and shadow, which the game renders.
 */
public class GuiGraphicsExtractor {
    /** What was drawn, in order: "x,y text". */
    public final List<String> drawn = new ArrayList<>();

    /**
     * Fills, sprites and scissor calls do nothing and leave no record here, whereas the game draws
     * the rectangle or sprite and clips later drawing to the box.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) { }
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) { }
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        if (width > 0 && height > 0) drawn.add(x + "," + y + " <" + texture + "> " + width + "x" + height);
    }
    public void enableScissor(int x1, int y1, int x2, int y2) { }
    public void disableScissor() { }

    public void text(Font font, String text, int x, int y, int color) { drawn.add(x + "," + y + " " + text); }
    public void text(Font font, String text, int x, int y, int color, boolean shadow) { text(font, text, x, y, color); }
    public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, color); }
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color); }
    public void centeredText(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x - font.width(text) / 2, y, color); }
    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { text(font, text.text(), x, y, color); }

    public void item(ItemStack stack, int x, int y) { if (!stack.isEmpty()) drawn.add(x + "," + y + " [" + stack.getHoverName().getString() + "]"); }
    public void itemDecorations(Font font, ItemStack stack, int x, int y) { itemDecorations(font, stack, x, y, null); }
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String count) {
        if (count != null || stack.getCount() > 1) drawn.add(x + "," + y + " x" + (count != null ? count : String.valueOf(stack.getCount())));
    }

    public void setTooltipForNextFrame(Component text, int x, int y) { drawn.add(x + "," + y + " tooltip: " + text.getString()); }
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) { setTooltipForNextFrame(stack.getHoverName(), x, y); }
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        drawn.add(x + "," + y + " tooltip: " + String.join(" / ", lines.stream().map(Component::getString).toList()));
    }
}
