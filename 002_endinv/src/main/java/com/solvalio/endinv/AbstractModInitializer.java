package com.solvalio.endinv;

import com.solvalio.endinv.commands.WorkshopCommand;
import com.solvalio.endinv.options.ServerConfigs;
import com.solvalio.endinv.transfer.AutoRefill;
import com.solvalio.endinv.transfer.MenuTransfers;
import com.solvalio.endinv.workshop.PlayerSettlement;
import com.solvalio.endinv.workshop.WorkshopTicks;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The loader-neutral part of the mod's start. Each loader's initializer extends it and calls
 * these steps from its own events.
 */
public abstract class AbstractModInitializer {
    public static final String MOD_ID = "emma_endinv";
    /**
     * Server ticks between two sweeps of the Workshop's per-player state: once a second, the
     * period StockAlerts checks each player at. A sweep only tidies up after players who left
     * (their leave already writes their transfer history), so it need not run every tick.
     */
    public static final int SWEEP_INTERVAL = 20;

    /** The identifier {@code emma_endinv:<path>}, used by every payload type. */
    public static Identifier withModLocation(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /** Registers the mod's commands into the server's dispatcher. */
    protected void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        WorkshopCommand.register(dispatcher);
    }

    /** Reads the server settings before anything uses them. */
    protected void serverStarting(MinecraftServer server) {
        ServerConfigs.load(server.getWorldPath().resolve("serverconfig").resolve(MOD_ID + "-server.json"));
    }

    /**
     * Loads the Workshop data once the server has started, then starts the crash-safe save
     * settlement, which reads the data's ledger; both before any player joins.
     */
    protected void serverStarted(MinecraftServer server) {
        ServerLevelEndInv.load(server);
        PlayerSettlement.onServerStarted();
    }

    /**
     * The end of each server tick: every online player's Workshop ticks, auto-refill and page attachment, and every
     * {@link #SWEEP_INTERVAL} ticks the sweep of state left by players who are gone.
     */
    protected void serverTick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            WorkshopTicks.tick(player);
            AutoRefill.tick(player);
            ServerLevelEndInv.tickAttachment(player);
        }
        if (server.getTickCount() % SWEEP_INTERVAL == 0) WorkshopTicks.sweep(server);
    }

    /** A player is in the world: transfers their loaded save never saw are reversed. */
    protected void playerJoined(ServerPlayer player) {
        PlayerSettlement.reconcile(player);
    }

    /** A player is leaving: their transfer history is written and their transfer memory dropped. */
    protected void playerLeft(ServerPlayer player) {
        WorkshopTicks.playerLeft(player.getUUID());
        MenuTransfers.forget(player);
    }

    /** Forgets the Workshop data once the server has stopped and saved it. */
    protected void serverStopped(MinecraftServer server) {
        ServerLevelEndInv.unload(server);
    }
}
