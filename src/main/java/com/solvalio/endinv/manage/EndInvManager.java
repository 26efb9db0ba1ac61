package com.solvalio.endinv.manage;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WorkshopPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    /** The Workshops the player may view, as the rows of their Workshop list. */
    public static List<EndInvSummary> list(ServerPlayer player) {
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        if (data == null) return List.of();
        MinecraftServer server = player.getServer();
        UUID current = ServerLevelEndInv.getEndInvForPlayer(player).map(EndlessInventory::getUuid).orElse(null);
        // Players whose open menu is attached to a storage are its current users.
        Map<SourceInventory, List<String>> users = new HashMap<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            ServerLevelEndInv.checkAndGetManagerForPlayer(p).ifPresent(m -> users
                    .computeIfAbsent(m.getSourceInventory(), k -> new ArrayList<>()).add(p.getPlainTextName()));
        // Each storage's number among its owner's, counting the ones this player does not see.
        Map<UUID, Integer> counted = new HashMap<>();
        List<EndInvSummary> rows = new ArrayList<>();
        for (EndlessInventory inv : data.levelEndInvs) {
            UUID owner = inv.getOwnerUUID();
            int index = counted.merge(owner, 1, Integer::sum);
            if (!canView(player, inv)) continue;
            rows.add(new EndInvSummary(inv.getUuid(), owner == null ? "" : nameOf(server, owner),
                    inv.getWhitelist().stream().map(u -> nameOf(server, u)).toList(), users.getOrDefault(inv, List.of()),
                    inv.getAccess(), inv.getUuid().equals(current), inv.isOwner(player), true, canShare(player, inv),
                    WorkshopPermissions.allows(player, inv, SharingRights.Right.MANAGE),
                    WorkshopPermissions.mask(player, inv), index));
        }
        return rows;
    }

    /** A registered storage the player may view, or null. */
    @Nullable
    public static EndlessInventory viewable(ServerPlayer player, UUID id) {
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        EndlessInventory inv = data == null ? null : data.fromUUID(id);
        return inv != null && canView(player, inv) ? inv : null;
    }

    /** Makes a registered storage the player may view their current one; false otherwise. */
    public static boolean select(ServerPlayer player, UUID id) {
        if (viewable(player, id) == null) return false;
        ServerLevelEndInv.levelEndInvData.select(player.getUUID(), id);
        return true;
    }

    /** "Owner #n", n counting the owner's storages from 1; the UUID for storages without an owner. */
    public static String describe(MinecraftServer server, EndlessInventory inv) {
        UUID owner = inv.getOwnerUUID();
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        if (owner == null || data == null) return inv.getUuid().toString();
        return nameOf(server, owner) + " #" + (data.ownedBy(owner).indexOf(inv) + 1);
    }
}
