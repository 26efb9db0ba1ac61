package com.solvalio.endinv;

import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.data.StorageCheckpoint;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.page.pageManager.PageMetaDataManager;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WorkshopPermissions;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The server's loaded Workshop data, each player's current storage and the page attachments. */
public final class ServerLevelEndInv {
    /** The loaded data while a server runs; null otherwise. */
    public static volatile EndlessInventoryData levelEndInvData;
    /** Page attachments, minted for the container a player has open now. */
    public static final Map<ServerPlayer, PageMetaDataManager> PAGE_META_DATA_MANAGER = new ConcurrentHashMap<>();

    private ServerLevelEndInv() {
    }

    /** Loads the data at server start and binds its file to the current reservation epoch. */
    public static void load(MinecraftServer server) {
        EndlessInventoryData data = server.overworld().getDataStorage().computeIfAbsent(EndlessInventoryData.DATA_TYPE);
        StorageCheckpoint.register(EndlessInventoryData.dataFile(server), data.reservations().epoch());
        data.reservations().validateSources(uuid -> data.fromUUID(uuid) != null);
        levelEndInvData = data;
    }

    /** Forgets the data once the server has stopped and saved. */
    public static void unload(MinecraftServer server) {
        levelEndInvData = null;
        PAGE_META_DATA_MANAGER.clear();
    }

    /** The player's selected storage, else their own first one; it may no longer be registered. */
    public static Optional<EndlessInventory> getEndInvForPlayer(ServerPlayer player) {
        EndlessInventoryData data = levelEndInvData;
        return data == null ? Optional.empty() : data.current(player.getUUID());
    }

    /**
     * Attaches the player's current storage to their open menu {@code containerId}, which must not be
     * the Workshop's own; false when it is not open or the player may not view that storage.
     */
    public static boolean attach(ServerPlayer player, int containerId) {
        AbstractContainerMenu menu = player.containerMenu;
        EndlessInventoryData data = levelEndInvData;
        EndlessInventory inv = getEndInvForPlayer(player).filter(i -> data != null && data.fromUUID(i.getUuid()) == i).orElse(null);
        if (menu.containerId != containerId || menu instanceof EndlessInventoryMenu || inv == null
                || !WorkshopPermissions.allows(player, inv, SharingRights.Right.VIEW)) return false;
        PageMetaDataManager manager = new PageMetaDataManager(menu, inv);
        PAGE_META_DATA_MANAGER.put(player, manager);
        manager.sync(player);
        return true;
    }

    /** Each tick: the attachment of a menu that closed goes; an attached storage's changes go to the client. */
    public static void tickAttachment(ServerPlayer player) {
        PageMetaDataManager manager = PAGE_META_DATA_MANAGER.get(player);
        if (manager == null) return;
        if (manager.getMenu() != player.containerMenu) PAGE_META_DATA_MANAGER.remove(player, manager);
        else if (!(manager.getMenu() instanceof EndlessInventoryMenu)) manager.sync(player);
    }

    /** The page attachment of the menu the player has open now, while they may still view its source. */
    public static Optional<PageMetaDataManager> checkAndGetManagerForPlayer(ServerPlayer player) {
        PageMetaDataManager manager = PAGE_META_DATA_MANAGER.get(player);
        if (manager == null || manager.getMenu() != player.containerMenu) return Optional.empty();
        return WorkshopPermissions.allows(player, manager.getSourceInventory(), SharingRights.Right.VIEW)
                ? Optional.of(manager) : Optional.empty();
    }
}
