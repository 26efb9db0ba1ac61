package com.solvalio.endinv;

import com.solvalio.endinv.options.ServerConfigs;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

/**
 * The loader-neutral part of the mod's start. Each loader's initializer extends it and calls
 * these steps from its own events.
 */
public abstract class AbstractModInitializer {
    public static final String MOD_ID = "emma_endinv";

    /** The identifier {@code emma_endinv:<path>}, used by every payload type. */
    public static Identifier withModLocation(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /** Registers the mod's commands into the server's dispatcher. */
    protected void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
    }

    /** Reads the server settings before anything uses them. */
    protected void serverStarting(MinecraftServer server) {
        ServerConfigs.load(server.getWorldPath().resolve("serverconfig").resolve(MOD_ID + "-server.json"));
    }

    /** Loads the Workshop data once the server has started, before any player joins. */
    protected void serverStarted(MinecraftServer server) {
        ServerLevelEndInv.load(server);
    }

    /** Forgets the Workshop data once the server has stopped and saved it. */
    protected void serverStopped(MinecraftServer server) {
        ServerLevelEndInv.unload(server);
    }
}
