package com.solvalio.endinv;

import com.solvalio.endinv.network.payloads.toClient.EndInvDetailPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvListPayload;
import com.solvalio.endinv.network.payloads.toServer.ManageEndInvPayload;
import com.solvalio.endinv.workshop.PlayerSettlement;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/** The Fabric "main" entrypoint: hooks the loader-neutral steps into Fabric's events. */
public class EndInvFabric extends AbstractModInitializer implements ModInitializer {
    @Override
    public void onInitialize() {
        ModInfo.setPacketDistributor(new FabricPacketDistributor());
        PayloadTypeRegistry.playC2S().register(ManageEndInvPayload.TYPE, ManageEndInvPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(EndInvListPayload.TYPE, EndInvListPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(EndInvDetailPayload.TYPE, EndInvDetailPayload.STREAM_CODEC);
        // Handlers run in the player's tracked scope, for quota-limited withdrawals and the journal.
        ServerPlayNetworking.registerGlobalReceiver(ManageEndInvPayload.TYPE,
                (payload, context) -> PlayerSettlement.track(context.player(), () -> payload.handle(context::player)));
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
        ServerLifecycleEvents.SERVER_STARTING.register(this::serverStarting);
        ServerLifecycleEvents.SERVER_STARTED.register(this::serverStarted);
        ServerTickEvents.END_SERVER_TICK.register(this::serverTick);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> playerJoined(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> playerLeft(handler.player));
        ServerLifecycleEvents.SERVER_STOPPING.register(this::serverStopping);
        ServerLifecycleEvents.SERVER_STOPPED.register(this::serverStopped);
    }
}
