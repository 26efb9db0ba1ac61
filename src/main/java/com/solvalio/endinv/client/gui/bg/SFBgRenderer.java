package com.solvalio.endinv.client.gui.bg;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Draws the background of a screen framework: its panel, and by default the wells of its page. */
public interface SFBgRenderer {
    void renderBg(GuiGraphicsExtractor g, float delta, int mouseX, int mouseY);

    /** What draws the page's wells, when this background has its own. */
    default Optional<PageBgRender> getDefaultPageBgRenderer() {
        return Optional.empty();
    }

    /** Draws a framework's page background. */
    @FunctionalInterface
    interface PageBgRender {
        void render(GuiGraphicsExtractor g, float delta, int mouseX, int mouseY);
    }
}
