package com.solvalio.endinv;

import com.solvalio.endinv.commands.WorkshopCommand;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvDetailPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvListPayload;
import com.solvalio.endinv.network.payloads.toClient.SourceDeltaPayload;
import com.solvalio.endinv.network.payloads.toServer.AnvilNamePayload;
import com.solvalio.endinv.network.payloads.toServer.AttachPagePayload;
import com.solvalio.endinv.network.payloads.toServer.ManageEndInvPayload;
import com.solvalio.endinv.network.payloads.toServer.PlaceRecipeByIdPayload;
import com.solvalio.endinv.network.payloads.toServer.SwapMenuSlotPayload;
import com.solvalio.endinv.network.payloads.toServer.WithdrawToMenuPayload;
import com.solvalio.endinv.options.ServerConfigs;
import com.solvalio.endinv.storage.StorageIndexPayload;
import com.solvalio.endinv.storage.StorageRequestPayload;
import com.solvalio.endinv.transfer.AutoRefill;
import com.solvalio.endinv.transfer.MenuTransfers;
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
import com.solvalio.endinv.workshop.WorkshopTicks;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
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

    /** A payload type and the codec its packets are read and written with. */
    protected record Channel<T extends ModPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
    }

    /** The payloads the mod's client sends. */
    protected static final List<Channel<?>> SERVERBOUND = List.of(
            new Channel<>(ManageEndInvPayload.TYPE, ManageEndInvPayload.STREAM_CODEC),
            new Channel<>(PlaceRecipeByIdPayload.TYPE, PlaceRecipeByIdPayload.STREAM_CODEC),
            new Channel<>(SwapMenuSlotPayload.TYPE, SwapMenuSlotPayload.STREAM_CODEC),
            new Channel<>(AttachPagePayload.TYPE, AttachPagePayload.STREAM_CODEC),
            new Channel<>(WithdrawToMenuPayload.TYPE, WithdrawToMenuPayload.STREAM_CODEC),
            new Channel<>(AnvilNamePayload.TYPE, AnvilNamePayload.STREAM_CODEC),
            new Channel<>(WorkshopRequestPayload.TYPE, WorkshopRequestPayload.STREAM_CODEC),
            new Channel<>(WorkshopHistoryRequestPayload.TYPE, WorkshopHistoryRequestPayload.STREAM_CODEC),
            new Channel<>(WorkshopKitRequestPayload.TYPE, WorkshopKitRequestPayload.STREAM_CODEC),
            new Channel<>(WorkshopMaterialsRequestPayload.TYPE, WorkshopMaterialsRequestPayload.STREAM_CODEC),
            new Channel<>(WorkshopQuotaRequestPayload.TYPE, WorkshopQuotaRequestPayload.STREAM_CODEC),
            new Channel<>(StorageTagRequestPayload.TYPE, StorageTagRequestPayload.STREAM_CODEC),
            new Channel<>(StorageRequestPayload.TYPE, StorageRequestPayload.STREAM_CODEC));

    /** The payloads the server sends. */
    protected static final List<Channel<?>> CLIENTBOUND = List.of(
            new Channel<>(EndInvListPayload.TYPE, EndInvListPayload.STREAM_CODEC),
            new Channel<>(EndInvDetailPayload.TYPE, EndInvDetailPayload.STREAM_CODEC),
            new Channel<>(WorkshopReplyPayload.TYPE, WorkshopReplyPayload.STREAM_CODEC),
            new Channel<>(WorkshopHistoryPayload.TYPE, WorkshopHistoryPayload.STREAM_CODEC),
            new Channel<>(WorkshopKitPayload.TYPE, WorkshopKitPayload.STREAM_CODEC),
            new Channel<>(WorkshopMaterialsPayload.TYPE, WorkshopMaterialsPayload.STREAM_CODEC),
            new Channel<>(WorkshopQuotaPayload.TYPE, WorkshopQuotaPayload.STREAM_CODEC),
            new Channel<>(WorkshopThemePayload.TYPE, WorkshopThemePayload.STREAM_CODEC),
            new Channel<>(StorageTagPayload.TYPE, StorageTagPayload.STREAM_CODEC),
            new Channel<>(StorageIndexPayload.TYPE, StorageIndexPayload.STREAM_CODEC),
            new Channel<>(SourceDeltaPayload.TYPE, SourceDeltaPayload.STREAM_CODEC));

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
