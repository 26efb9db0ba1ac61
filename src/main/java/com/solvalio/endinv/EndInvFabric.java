package com.solvalio.endinv;

import com.solvalio.endinv.event.StorageEvents;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.workshop.PlayerSettlement;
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

/** The Fabric "main" entrypoint: hooks the loader-neutral steps into Fabric's events. */
public class EndInvFabric extends AbstractModInitializer implements ModInitializer {
    @Override
    public void onInitialize() {
        ModInfo.setPacketDistributor(new FabricPacketDistributor());
        ModInfo.setLoaderProvider(FabricLoader.getInstance()::isModLoaded);
        SERVERBOUND.forEach(EndInvFabric::toServer);
        CLIENTBOUND.forEach(EndInvFabric::toClient);
        Registry.register(BuiltInRegistries.MENU, withModLocation("workshop"), ModRegistries.WORKSHOP_MENU);
        // The players' settings type, registered before any player's saved data is read.
        ModRegistries.NbtAttachments.getSyncedConfig();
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
    private static <T extends ModPacketPayload> void toServer(Channel<T> channel) {
        PayloadTypeRegistry.playC2S().register(channel.type(), channel.codec());
        ServerPlayNetworking.registerGlobalReceiver(channel.type(),
                (payload, context) -> PlayerSettlement.track(context.player(), () -> payload.handle(context::player)));
    }

    private static <T extends ModPacketPayload> void toClient(Channel<T> channel) {
        PayloadTypeRegistry.playS2C().register(channel.type(), channel.codec());
    }
}
