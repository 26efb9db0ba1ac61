// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters and
// Backspace (key 42, as the game's input numbers it) while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Typing only appends at the end and Backspace only drops the last character, with no cursor,
 * selection or other editing keys, unlike the game's text field.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { setFocused(true); }

    @Override
    public boolean charTyped(char c) {
        if (!isFocused() || !active || c < ' ' || value.length() >= maxLength) return false;
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || event.key() != 42 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (visible) g.text(null, "[" + (value.isEmpty() && hint != null ? hint.getString() : value) + (isFocused() ? "_" : "") + "]", getX(), getY(), 0xFFFFFFFF);
    }
}
