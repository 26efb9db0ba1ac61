// Stand-in for Minecraft's MutableComponent: text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private Supplier<String> text;
    private Style style;

    MutableComponent(Supplier<String> text, Style style) {
        this.text = text;
        this.style = style;
    }

    @Override public String getString() { return text.get(); }
    @Override public Style getStyle() { return style; }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> edit) {
        style = edit.apply(style);
        return this;
    }

    /** The stand-in draws nothing, so a colour given by number is not kept. */
    public MutableComponent withColor(int color) { return this; }

    /**
     * Only the text of an appended component is kept, joined lazily after this one's; the game
     * keeps it as a styled sibling.
     */
    public MutableComponent append(Component other) {
        Supplier<String> before = text;
        text = () -> before.get() + other.getString();
        return this;
    }

    public MutableComponent append(String other) {
        return append(Component.literal(other));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Component c && c.getString().equals(getString()) && c.getStyle().equals(style);
    }

    @Override
    public int hashCode() { return getString().hashCode(); }

    @Override
    public String toString() { return getString(); }
}
