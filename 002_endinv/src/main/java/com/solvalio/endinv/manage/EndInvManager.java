package com.solvalio.endinv.manage;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WorkshopPermissions;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Who may administer, view and share Workshops, and the names they are shown by. */
public final class EndInvManager {
    /** What a client asks of the Workshop list. */
    public enum Action { LIST, INSPECT, SELECT }

    private EndInvManager() {
    }

    /** Workshop admins are the server's operators. */
    public static boolean isAdmin(ServerPlayer player) {
        return player.getServer().getPlayerList().isOp(player.getUUID());
    }

    public static boolean canView(ServerPlayer player, EndlessInventory inv) {
        return WorkshopPermissions.allows(player, inv, SharingRights.Right.VIEW);
    }

    /** Admins may always share; others only where the server's sharer list allows the owner. */
    public static boolean canShare(ServerPlayer player, EndlessInventory inv) {
        return isAdmin(player) || EndInvSharing.ownerMayShare(inv);
    }

    /** The player's name when online or known, else the UUID. */
    public static String nameOf(MinecraftServer server, UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) return online.getPlainTextName();
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        String known = data == null ? null : data.getKnownName(uuid);
        return known != null ? known : uuid.toString();
    }

    /** A player by online or known name, or by UUID; null when unknown. */
    @Nullable
    public static UUID resolvePlayer(MinecraftServer server, String text) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(text);
        if (online != null) return online.getUUID();
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        if (data != null) {
            for (Map.Entry<UUID, String> e : data.knownNames().entrySet())
                if (e.getValue().equalsIgnoreCase(text)) return e.getKey();
        }
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Pushes a storage's changed rights and limits out now: every open menu sends its changes,
     * so a view of this storage rebuilds, or closes for a player who lost access.
     */
    public static void refreshUsers(EndlessInventory inv, MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.containerMenu != p.inventoryMenu) p.containerMenu.broadcastChanges();
        }
    }

    /** "Owner #n", n counting the owner's storages from 1; the UUID for storages without an owner. */
    public static String describe(MinecraftServer server, EndlessInventory inv) {
        UUID owner = inv.getOwnerUUID();
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        if (owner == null || data == null) return inv.getUuid().toString();
        return nameOf(server, owner) + " #" + (data.ownedBy(owner).indexOf(inv) + 1);
    }
}
