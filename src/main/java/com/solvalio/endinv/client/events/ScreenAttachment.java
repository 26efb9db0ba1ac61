package com.solvalio.endinv.client.events;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.client.gui.AttachingScreen;
import com.solvalio.endinv.network.payloads.toServer.AttachPagePayload;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;

/**
 * Attaches the storage panel to each attachable container screen as it is laid out, tells the
 * server, drops the panel when the screen goes, and keeps it beside the recipe book.
 */
public final class ScreenAttachment {
    private ScreenAttachment() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof AbstractContainerScreen<?> container && client.player != null && AttachingScreen.isAttachable(container))
                attach(container);
        });
    }

    private static <T extends AbstractContainerScreen<?>> void attach(T screen) {
        AttachingScreen<T> attachment = new AttachingScreen<>(screen);
        AttachingScreen.INSTANCE = attachment;
        attachment.addTo(Screens.getButtons(screen));
        ScreenEvents.remove(screen).register(removed -> {
            if (AttachingScreen.INSTANCE == attachment) AttachingScreen.INSTANCE = null;
        });
        ModInfo.getPacketDistributor().sendToServer(new AttachPagePayload(screen.getMenu().containerId));
    }

    /** Runs before each frame: the panel moves when the screen's recipe book opened or closed since it was placed. */
    public static void updateRecipeBookVisibility(AbstractRecipeBookScreen<?> screen) {
        AttachingScreen<?> attachment = AttachingScreen.INSTANCE;
        if (attachment != null && attachment.getScreen() == screen) attachment.place();
    }
}
