/*
 * Lets the player set a tracked container's visibility to owner, team or public. Each choice sends
 * the server a request naming the action, the container's dimension and its position. Public first
 * goes through a confirmation screen. A centred 196-pixel panel holds the buttons and shows the
 * container's name and current visibility.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;
import com.solvalio.endinv.client.gui.workshop.ThemedPanels;
import com.solvalio.endinv.client.gui.workshop.WorkshopLayout;
import com.solvalio.endinv.storage.StorageRequestPayload;
import com.solvalio.endinv.storage.TrackedContainer;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TrackedVisibilityScreen extends Screen {
    private final Screen parent;
    private final TrackedContainer container;
    private int left, top, panelW;

    public TrackedVisibilityScreen(Screen parent, TrackedContainer container) {
        super(Component.translatable("endinv.visibility.title"));
        this.parent = parent;
        this.container = container;
    }

    @Override
    protected void init() {
        // The panel is at most 300 wide and keeps 8-pixel side margins on narrow windows; a width
        // of 250 gives panelW 234 and left 8.
        panelW = Math.min(width - 16, 300);
        left = (width - panelW) / 2;
        top = (height - 196) / 2;
        addChoice("endinv.visibility.choice.owner", StorageRequestPayload.Action.VISIBILITY_OWNER, 62);
        addChoice("endinv.visibility.choice.team", StorageRequestPayload.Action.VISIBILITY_TEAM, 88);
        addChoice("endinv.visibility.choice.public", StorageRequestPayload.Action.VISIBILITY_PUBLIC, 114);
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> onClose())
                .bounds(left + 8, top + 168, panelW - 16, 20).build());
    }

    /**
     * The y value is an offset from the panel top, and the button spans the panel width minus
     * 8-pixel padding. Its tooltip key is the choice key plus ".tip".
     */
    private void addChoice(String key, StorageRequestPayload.Action action, int y) {
        Button button = Button.builder(Component.translatable(key), click -> {
            // Making a container public needs an explicit confirmation
            if (action == StorageRequestPayload.Action.VISIBILITY_PUBLIC) {
                minecraft.gui.setScreen(new ConfirmScreen(yes -> {
                    // Declining comes back to this dialog without sending anything; confirming
                    // applies the choice.
                    if (yes) apply(action); else minecraft.gui.setScreen(this);
                }, Component.translatable("endinv.visibility.confirm.title"),
                        Component.translatable("endinv.visibility.confirm")));
            } else apply(action);
        }).bounds(left + 8, top + y, panelW - 16, 20).build();
        button.setTooltip(Tooltip.create(Component.translatable(key + ".tip")));
        addRenderableWidget(button);
    }

    /**
     * Control goes back to the parent screen, then the request is sent. This dialog sends nothing
     * more and leaves the container's shown state as it was.
     */
    private void apply(StorageRequestPayload.Action action) {
        minecraft.gui.setScreen(parent);
        ModInfo.getPacketDistributor().sendToServer(new StorageRequestPayload(action, container.dimension(), container.pos()));
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tick) {
        ThemedPanels.dialog(graphics, ThemeRegistry.current(), new WorkshopLayout.Rect(left, top, panelW, 196));
        graphics.centeredText(font, title, left + panelW / 2, top + 10, 0xFF303030);
        graphics.text(font, font.plainSubstrByWidth(container.displayName(), panelW - 16), left + 8, top + 28, 0xFF303030);
        // The translation key comes from the visibility constant's name in lowercase. Locale.ROOT
        // keeps that lowercase the same in every system locale.
        graphics.text(font, Component.translatable("endinv.visibility.current",
                Component.translatable("endinv.visibility." + container.visibility().name().toLowerCase(Locale.ROOT))), left + 8, top + 42, 0xFF303030);
        graphics.text(font, Component.translatable("endinv.visibility.note"), left + 8, top + 144, 0xFF303030);
        super.extractRenderState(graphics, mouseX, mouseY, tick);
    }
}
