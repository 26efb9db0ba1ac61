// Stand-in for Minecraft's Screen: a GUI screen with its widgets; clicks, keys and typed characters
// go to the widgets, the focused one first; Escape (key 41, as the game's input numbers it) closes.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Lays the screen out for the window: its widgets are made anew. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void init() { }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) { widgets.remove(widget); }

    /** The widgets made anew, as at a resize. */
    protected void rebuildWidgets() {
        init(minecraft, width, height);
    }

    /** The widgets, which Fabric API's screen extension hands to mods. */
    public List<AbstractWidget> getButtons() { return widgets; }

    /** The widget with the keyboard focus, or null. */
    public AbstractWidget getFocused() { return widgets.stream().filter(AbstractWidget::isFocused).findFirst().orElse(null); }

    public void setFocused(AbstractWidget widget) { widgets.forEach(w -> w.setFocused(w == widget)); }
    protected void clearWidgets() { widgets.clear(); }

    public void tick() { }
    public void removed() { }
    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.gui.setScreen(null); }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) widget.extractRenderState(g, mouseX, mouseY, delta);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.setFocused(false);
            if (widget.mouseClicked(event, doubleClick)) return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 41) {
            onClose();
            return true;
        }
        for (AbstractWidget widget : List.copyOf(widgets)) if (widget.isFocused() && widget.keyPressed(event)) return true;
        return false;
    }

    public boolean charTyped(char c) {
        for (AbstractWidget widget : List.copyOf(widgets)) if (widget.charTyped(c)) return true;
        return false;
    }
}
