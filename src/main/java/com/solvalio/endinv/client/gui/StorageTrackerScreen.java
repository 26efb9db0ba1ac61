/*
 * Shows a snapshot of one tracked container and updates it from index replies. init sends an index
 * request through requestIndex, and receive takes the reply, swaps in the entry whose key matches
 * this container and keeps any message as a status line. The buttons copy the position to the
 * clipboard, open the visibility screen for the held snapshot or return to the parent screen.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;
import com.solvalio.endinv.client.gui.workshop.ThemedPanels;
import com.solvalio.endinv.client.gui.workshop.WorkshopLayout;
import com.solvalio.endinv.storage.StorageIndexPayload;
import com.solvalio.endinv.storage.StorageRequestPayload;
import com.solvalio.endinv.storage.StorageTracker;
import com.solvalio.endinv.storage.TrackedContainer;
import com.solvalio.endinv.util.ItemStackLike;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * One tracked container: where it stands, whose it is and its contents as last seen (those of
 * containers inside it marked as nested). Its position can be copied, and its owner can say who
 * may see it.
 */
public final class StorageTrackerScreen extends Screen {
    private final Screen parent;
    /**
     * Not final: receive replaces it with a newer snapshot that has the same key, and the buttons
     * use whichever snapshot is held when they are pressed.
     */
    private TrackedContainer container;
    /**
     * Only a non-empty message replaces it, so a reply without a message leaves the last status
     * shown.
     */
    private String status = "";
    private int left;
    private int top;

    public StorageTrackerScreen(Screen parent, TrackedContainer container) {
        // The title is taken from the name at construction; later snapshots do not change it.
        super(Component.literal(container.displayName()));
        this.parent = parent;
        this.container = container;
    }

    /** Asks the server for the tracked containers this player may see. */
    public static void requestIndex() {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is sent when there is no player or the server does not accept this request type,
        // so the screen then shows only the snapshot it was opened with.
        if (mc.player != null && ModInfo.getPacketDistributor().serverAccepts(StorageRequestPayload.TYPE))
            ModInfo.getPacketDistributor().sendToServer(new StorageRequestPayload(StorageRequestPayload.Action.INDEX,
                    mc.player.level().dimension(), mc.player.blockPosition()));
    }

    /** A newer snapshot of this container from the index, and what the request did. */
    public void receive(StorageIndexPayload payload) {
        // When no entry has this key, the current snapshot stays.
        payload.entries().stream().filter(c -> c.key().equals(container.key())).findFirst().ifPresent(c -> container = c);
        if (!payload.message().isEmpty()) status = payload.message();
    }

    @Override
    protected void init() {
        left = (width - 300) / 2;
        top = (height - 196) / 2;
        addRenderableWidget(Button.builder(Component.translatable("endinv.storage.copy"),
                b -> minecraft.keyboardHandler.setClipboard(StorageTracker.coords(container.pos()))).bounds(left + 8, top + 144, 90, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("endinv.visibility.title"),
                b -> minecraft.gui.setScreen(new TrackedVisibilityScreen(this, container))).bounds(left + 102, top + 144, 190, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> onClose()).bounds(left + 8, top + 168, 284, 20).build());
        // init runs again on resize, so each new layout asks the server again; this screen has no
        // timed refresh.
        requestIndex();
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        ThemedPanels.dialog(g, ThemeRegistry.current(), new WorkshopLayout.Rect(left, top, 300, 196));
        g.centeredText(font, title, left + 150, top + 10, 0xFF303030);
        g.text(font, container.dimension().identifier() + " " + StorageTracker.coords(container.pos()), left + 8, top + 24, 0xFF303030);
        // isBlank, so a name of only spaces also counts as unassigned.
        g.text(font, Component.translatable("endinv.sources.owner", container.ownerName().isBlank()
                ? Component.translatable("endinv.manager.unassigned") : Component.literal(container.ownerName())), left + 8, top + 36, 0xFF303030);
        List<String> lines = new ArrayList<>();
        // Direct contents come first, then the nested kinds, each marked with the nested suffix.
        for (ItemStackLike kind : container.items()) lines.add(kind.count() + " " + kind.toKey().toStack(1).getHoverName().getString());
        for (ItemStackLike kind : container.nested())
            lines.add(kind.count() + " " + kind.toKey().toStack(1).getHoverName().getString() + Component.translatable("endinv.storage.nested_suffix").getString());
        // The empty-preview line appears only when both lists are empty.
        if (lines.isEmpty()) lines.add(Component.translatable("endinv.sources.empty_preview").getString());
        // At most eight lines are drawn, each cut to 284 pixels; any further lines are dropped.
        for (int i = 0; i < Math.min(lines.size(), 8); i++) g.text(font, font.plainSubstrByWidth(lines.get(i), 284), left + 8, top + 52 + i * 11, 0xFF303030);
        if (!status.isEmpty()) g.text(font, font.plainSubstrByWidth(status, 284), left + 8, top + 132, 0xFF303030);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }
}
