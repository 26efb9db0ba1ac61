package com.solvalio.endinv.menu.page.pageManager;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.network.payloads.toClient.SourceDeltaPayload;
import com.solvalio.endinv.workshop.WorkshopPermissions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A page attachment: the open menu shows a page of this source. */
public class PageMetaDataManager {
    private final AbstractContainerMenu menu;
    private final SourceInventory source;
    /** The source revision the client's copy has; -1 before the first send, which resets it. */
    private long sentRevision = -1;

    public PageMetaDataManager(AbstractContainerMenu menu, SourceInventory source) {
        this.menu = menu;
        this.source = source;
    }

    public AbstractContainerMenu getMenu() { return menu; }

    public SourceInventory getSourceInventory() { return source; }

    /** Sends a client with the mod what changed in the source since its copy's revision, with the player's rights in it. */
    public void sync(ServerPlayer player) {
        if (source instanceof EndlessInventory inv && ModInfo.getPacketDistributor().clientAccepts(player, SourceDeltaPayload.TYPE))
            inv.deltaSince(sentRevision, SourceDeltaPayload.MAX_KINDS).ifPresent(delta -> {
                ModInfo.getPacketDistributor().sendToPlayer(player, SourceDeltaPayload.of(inv.getUuid(), delta, WorkshopPermissions.mask(player, inv)));
                sentRevision = delta.revision();
            });
    }
}
