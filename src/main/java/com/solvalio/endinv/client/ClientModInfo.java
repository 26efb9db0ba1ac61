/*
 * Client setup registers a Fabric receiver for each mod payload type, and each receiver calls the
 * payload's own handle. It then points the payloads' static clientReceiver hooks at the client
 * code that consumes them. Single-target payloads go to a screen's static method or to the cached
 * storage copy. List, detail and index payloads go to whichever matching screen is open, and are
 * ignored when none is. It also binds the Workshop menu type to its screen and hooks the storage
 * panel into container screens; sendOpenMenu opens the Workshop through the workshop command.
 */
package com.solvalio.endinv.client;

import com.solvalio.endinv.ModRegistries;
import com.solvalio.endinv.client.events.ScreenAttachment;
import com.solvalio.endinv.client.gui.EndInvManagerScreen;
import com.solvalio.endinv.client.gui.EndInvMembersScreen;
import com.solvalio.endinv.client.gui.EndlessInventoryScreen;
import com.solvalio.endinv.client.gui.StorageTrackerScreen;
import com.solvalio.endinv.client.gui.WorkshopHistoryScreen;
import com.solvalio.endinv.client.gui.WorkshopKitEditorScreen;
import com.solvalio.endinv.client.gui.WorkshopMaterialsScreen;
import com.solvalio.endinv.client.gui.WorkshopQuotaScreen;
import com.solvalio.endinv.client.gui.WorkshopSourcesScreen;
import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvDetailPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvListPayload;
import com.solvalio.endinv.network.payloads.toClient.SourceDeltaPayload;
import com.solvalio.endinv.storage.StorageIndexPayload;
import com.solvalio.endinv.workshop.StorageTagPayload;
import com.solvalio.endinv.workshop.WorkshopHistoryPayload;
import com.solvalio.endinv.workshop.WorkshopKitPayload;
import com.solvalio.endinv.workshop.WorkshopMaterialsPayload;
import com.solvalio.endinv.workshop.WorkshopQuotaPayload;
import com.solvalio.endinv.workshop.WorkshopReplyPayload;
import com.solvalio.endinv.workshop.WorkshopThemePayload;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The Fabric "client" entrypoint, and what the client asks of the server. */
public final class ClientModInfo implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Eleven payload types get a receiver here; Fabric drops any payload whose type has no
        // registered receiver.
        for (CustomPacketPayload.Type<? extends ModPacketPayload> type : List.of(EndInvListPayload.TYPE, EndInvDetailPayload.TYPE,
                SourceDeltaPayload.TYPE, StorageIndexPayload.TYPE, StorageTagPayload.TYPE, WorkshopHistoryPayload.TYPE, WorkshopKitPayload.TYPE,
                WorkshopMaterialsPayload.TYPE, WorkshopQuotaPayload.TYPE, WorkshopReplyPayload.TYPE, WorkshopThemePayload.TYPE)) receive(type);
        WorkshopThemePayload.clientReceiver = ThemeRegistry::onServerTheme;
        // Deltas feed the single cached copy of the shown storage, whichever screen is open.
        SourceDeltaPayload.clientReceiver = CachedSrcInv.INSTANCE::apply;
        StorageTagPayload.clientReceiver = WorkshopSourcesScreen::receiveTag;
        WorkshopHistoryPayload.clientReceiver = WorkshopHistoryScreen::receive;
        WorkshopKitPayload.clientReceiver = WorkshopKitEditorScreen::receive;
        WorkshopMaterialsPayload.clientReceiver = WorkshopMaterialsScreen::receive;
        WorkshopQuotaPayload.clientReceiver = WorkshopQuotaScreen::receive;
        // The list, a storage's items and the tracked index go to the screen waiting for them.
        EndInvListPayload.clientReceiver = list -> {
            // Pattern switch on the open screen. The null case covers having no screen open, so a
            // list that arrives while no matching screen is shown is silently ignored.
            switch (Minecraft.getInstance().gui.screen()) {
                case WorkshopSourcesScreen sources -> sources.receiveList(list);
                case EndInvMembersScreen members -> members.onList(list);
                case EndInvManagerScreen manager -> manager.receiveList(list);
                case null, default -> { }
            }
        };
        // Only the sources and manager screens take a storage's detail; unlike the list, the
        // members screen gets none.
        EndInvDetailPayload.clientReceiver = detail -> {
            switch (Minecraft.getInstance().gui.screen()) {
                case WorkshopSourcesScreen sources -> sources.receiveDetail(detail);
                case EndInvManagerScreen manager -> manager.receiveDetail(detail);
                case null, default -> { }
            }
        };
        // The sources screen takes only the index's entries, while the tracker screen takes the
        // whole payload.
        StorageIndexPayload.clientReceiver = index -> {
            switch (Minecraft.getInstance().gui.screen()) {
                case WorkshopSourcesScreen sources -> sources.receiveTracked(index.entries());
                case StorageTrackerScreen tracker -> tracker.receive(index);
                case null, default -> { }
            }
        };
        // When the server opens a WORKSHOP_MENU, the client builds an EndlessInventoryScreen for
        // it.
        MenuScreens.register(ModRegistries.WORKSHOP_MENU, EndlessInventoryScreen::new);
        // Installs the screen hook that attaches the storage panel to each attachable container
        // screen after it is laid out.
        ScreenAttachment.register();
    }

    /** Each payload of the type is handled on the client, with the client's player. */
    private static <T extends ModPacketPayload> void receive(CustomPacketPayload.Type<T> type) {
        // The player goes to handle as the method reference context::player rather than as a
        // value.
        ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) -> payload.handle(context::player));
    }

    /** Asks the server to open the Workshop menu, as the bare {@code /workshop} command does. */
    public static void sendOpenMenu() {
        // sendCommand takes the command text without its leading slash; the server handles it as
        // if the player had typed /workshop.
        Minecraft.getInstance().getConnection().sendCommand("workshop");
    }
}
