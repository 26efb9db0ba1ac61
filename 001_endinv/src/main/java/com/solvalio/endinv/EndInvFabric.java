package com.solvalio.endinv;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/** The Fabric "main" entrypoint: hooks the loader-neutral steps into Fabric's events. */
public class EndInvFabric extends AbstractModInitializer implements ModInitializer {
    @Override
    public void onInitialize() {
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
