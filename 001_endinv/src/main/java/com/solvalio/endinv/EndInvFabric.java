package com.solvalio.endinv;

import com.solvalio.endinv.event.StorageEvents;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvDetailPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvListPayload;
import com.solvalio.endinv.network.payloads.toClient.SourceDeltaPayload;
import com.solvalio.endinv.network.payloads.toServer.ManageEndInvPayload;
import com.solvalio.endinv.network.payloads.toServer.PlaceRecipeByIdPayload;
import com.solvalio.endinv.network.payloads.toServer.AttachPagePayload;
import com.solvalio.endinv.network.payloads.toServer.SwapMenuSlotPayload;
import com.solvalio.endinv.network.payloads.toServer.WithdrawToMenuPayload;
import com.solvalio.endinv.storage.StorageIndexPayload;
import com.solvalio.endinv.storage.StorageRequestPayload;
import com.solvalio.endinv.workshop.PlayerSettlement;
import com.solvalio.endinv.workshop.StorageTagPayload;
import com.solvalio.endinv.workshop.StorageTagRequestPayload;
import com.solvalio.endinv.workshop.WorkshopHistoryPayload;
import com.solvalio.endinv.workshop.WorkshopHistoryRequestPayload;
import com.solvalio.endinv.workshop.WorkshopKitPayload;
import com.solvalio.endinv.workshop.WorkshopKitRequestPayload;
import com.solvalio.endinv.workshop.WorkshopMaterialsPayload;
import com.solvalio.endinv.workshop.WorkshopMaterialsRequestPayload;
import com.solvalio.endinv.workshop.WorkshopQuotaPayload;
import com.solvalio.endinv.workshop.WorkshopQuotaRequestPayload;
import com.solvalio.endinv.workshop.WorkshopReplyPayload;
import com.solvalio.endinv.workshop.WorkshopRequestPayload;
import com.solvalio.endinv.workshop.WorkshopThemePayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The Fabric "main" entrypoint: hooks the loader-neutral steps into Fabric's events. */
public class EndInvFabric extends AbstractModInitializer implements ModInitializer {
    @Override
    public void onInitialize() {
        ModInfo.setPacketDistributor(new FabricPacketDistributor());
        ModInfo.setLoaderProvider(FabricLoader.getInstance()::isModLoaded);
        toServer(ManageEndInvPayload.TYPE, ManageEndInvPayload.STREAM_CODEC);
        toServer(PlaceRecipeByIdPayload.TYPE, PlaceRecipeByIdPayload.STREAM_CODEC);
        toServer(SwapMenuSlotPayload.TYPE, SwapMenuSlotPayload.STREAM_CODEC);
        toServer(AttachPagePayload.TYPE, AttachPagePayload.STREAM_CODEC);
        toServer(WithdrawToMenuPayload.TYPE, WithdrawToMenuPayload.STREAM_CODEC);
        toServer(WorkshopRequestPayload.TYPE, WorkshopRequestPayload.STREAM_CODEC);
        toServer(WorkshopHistoryRequestPayload.TYPE, WorkshopHistoryRequestPayload.STREAM_CODEC);
        toServer(WorkshopKitRequestPayload.TYPE, WorkshopKitRequestPayload.STREAM_CODEC);
        toServer(WorkshopMaterialsRequestPayload.TYPE, WorkshopMaterialsRequestPayload.STREAM_CODEC);
        toServer(WorkshopQuotaRequestPayload.TYPE, WorkshopQuotaRequestPayload.STREAM_CODEC);
        toServer(StorageTagRequestPayload.TYPE, StorageTagRequestPayload.STREAM_CODEC);
        toServer(StorageRequestPayload.TYPE, StorageRequestPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(EndInvListPayload.TYPE, EndInvListPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(EndInvDetailPayload.TYPE, EndInvDetailPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(WorkshopReplyPayload.TYPE, WorkshopReplyPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(WorkshopHistoryPayload.TYPE, WorkshopHistoryPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(WorkshopKitPayload.TYPE, WorkshopKitPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(WorkshopMaterialsPayload.TYPE, WorkshopMaterialsPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(WorkshopQuotaPayload.TYPE, WorkshopQuotaPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(WorkshopThemePayload.TYPE, WorkshopThemePayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(StorageTagPayload.TYPE, StorageTagPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(StorageIndexPayload.TYPE, StorageIndexPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SourceDeltaPayload.TYPE, SourceDeltaPayload.STREAM_CODEC);
        Registry.register(BuiltInRegistries.MENU, withModLocation("workshop"), ModRegistries.WORKSHOP_MENU);
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
        ServerLifecycleEvents.SERVER_STARTING.register(this::serverStarting);
        ServerLifecycleEvents.SERVER_STARTED.register(this::serverStarted);
        ServerTickEvents.END_SERVER_TICK.register(this::serverTick);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            playerJoined(handler.player);
            // The server's Workshop theme, for a client that has the mod.
            if (ServerPlayNetworking.canSend(handler.player, WorkshopThemePayload.TYPE))
                ModInfo.getPacketDistributor().sendToPlayer(handler.player, WorkshopThemePayload.fromConfig());
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> playerLeft(handler.player));
        // The tracked-container index and its tick, and the flush of transfer history when the server stops.
        StorageEvents.register();
        ServerLifecycleEvents.SERVER_STOPPED.register(this::serverStopped);
    }

    /** A serverbound payload type and its receiver, which runs in the player's tracked scope, for quota-limited withdrawals and the journal. */
    private static <T extends ModPacketPayload> void toServer(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        PayloadTypeRegistry.playC2S().register(type, codec);
        ServerPlayNetworking.registerGlobalReceiver(type,
                (payload, context) -> PlayerSettlement.track(context.player(), () -> payload.handle(context::player)));
    }
}
