package com.solvalio.endinv.workshop;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.manage.EndInvManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * What a player may do to an endless-mode storage. Server players resolve through
 * the backing inventory's permission mask; on the client, sources implementing
 * {@link ClientRights} supply their mirrored mask and other sources count as fully
 * allowed.
 */
public final class WorkshopPermissions {

    /**
     * A client-side source that carries its member mask instead of a resolvable
     * inventory.
     */
    public interface ClientRights {
        int permissionsMask();
    }

    private WorkshopPermissions() {
    }

    /** The server's full permission mask for (player, storage): everything for the owner and admins, the stored rights for members. 0 without access. */
    public static int mask(Player player, EndlessInventory inv) {
        // Ownership, access and the sharing policy are all read inside withExclusiveItems.
        return inv.withExclusiveItems(() -> maskLocked(player, inv));
    }

    private static int maskLocked(Player player, EndlessInventory inv) {
        // Admin status is checked only for server players. Admins and owners get the full mask
        // whether or not they pass the access check.
        if (player instanceof ServerPlayer p && EndInvManager.isAdmin(p)) return SharingRights.ALL;
        if (inv.isOwner(player)) return SharingRights.ALL;
        if (!inv.accessible(player)) return 0;
        return inv.getWorkshopPolicy().sharingRights().forMember(player.getUUID());
    }

    /**
     * Needs VIEW and the asked right; withdrawing on the server is also refused while a
     * quota limits the player, unless the player is in quota scope.
     */
    public static boolean allows(Player player, EndlessInventory inv, SharingRights.Right right) {
        int mask = mask(player, inv);
        // VIEW is required on top of the asked right. A mask holding only that right grants
        // nothing.
        if ((mask & SharingRights.Right.VIEW.bit()) == 0 || (mask & right.bit()) == 0) return false;
        // Only WITHDRAW by a server player faces the quota. Quota scope exempts the player,
        // otherwise any limit refuses.
        return right != SharingRights.Right.WITHDRAW
                || !(player instanceof ServerPlayer)
                || WithdrawalQuotas.inScope(player)
                || !WithdrawalQuotas.limited(player, inv);
    }

    /** Same question for any source: server players need an endless inventory, clients read the mirrored mask. */
    public static boolean allows(Player player, SourceInventory source, SharingRights.Right right) {
        if (!(player instanceof ServerPlayer)) {
            // Client sources without a mirrored mask default to 15. Any right whose bit lies above
            // the low four is therefore refused for them.
            int mask = source instanceof ClientRights view ? view.permissionsMask() : SharingRights.USE;
            return (mask & 1) != 0 && (mask & right.bit()) != 0;
        }
        // On the server, anything other than an EndlessInventory is refused.
        return source instanceof EndlessInventory inv && allows(player, inv, right);
    }

    /**
     * May this player operate stations wired to this storage? Server players ask
     * their endless mode mask, clients the mirrored mask.
     */
    public static boolean stations(Player player, SourceInventory source) {
        if (player instanceof ServerPlayer) {
            return source instanceof EndlessInventory inv && stations(player, inv);
        }
        // On the client, a source without a mirrored mask always passes. A source with one needs
        // all four low bits.
        return !(source instanceof ClientRights view) || (view.permissionsMask() & SharingRights.USE) == SharingRights.USE;
    }

    /** Stations need all four low rights, and no withdrawal limit on a server player. */
    public static boolean stations(Player player, EndlessInventory inv) {
        // Unlike allows(), quota scope gives no exemption here. Any limit blocks a server player.
        return (mask(player, inv) & SharingRights.USE) == SharingRights.USE
                && (!(player instanceof ServerPlayer) || !WithdrawalQuotas.limited(player, inv));
    }
}
