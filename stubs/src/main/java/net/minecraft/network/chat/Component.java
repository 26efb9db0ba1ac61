// Stand-in for Minecraft's Component: chat text, literal or translated through the lang file.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style getStyle();

    default MutableComponent copy() {
        return new MutableComponent(this::getString, getStyle());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text, Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(() -> Language.format(key, null, args), Style.EMPTY);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(() -> Language.format(key, fallback, args), Style.EMPTY);
    }
}
