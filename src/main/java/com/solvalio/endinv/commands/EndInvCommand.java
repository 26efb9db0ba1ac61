package com.solvalio.endinv.commands;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.VanillaEndInvMenu;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WorkshopPermissions;
import com.solvalio.endinv.workshop.WorkshopThemePayload;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The bare /workshop command and who may administer Workshops. */
public final class EndInvCommand {
    private EndInvCommand() {
    }

    /**
     * Opens the caller's current storage: the one they selected while they may view it, else their
     * own, made on first use.
     */
    public static int openOwn(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        if (player == null || data == null) {
            source.sendFailure(Component.literal("Only a player on a running server has a Workshop"));
            return 0;
        }
        data.rememberName(player.getUUID(), player.getPlainTextName());
        EndlessInventory shown = data.current(player.getUUID()).filter(inv -> WorkshopPermissions.allows(player, inv, SharingRights.Right.VIEW))
                .or(() -> data.ownedBy(player.getUUID()).stream().findFirst()).orElseGet(() -> data.create(player.getUUID()));
        // The Workshop menu for a client that has the mod, the chest view for a vanilla one.
        player.openMenu(ModInfo.getPacketDistributor().clientAccepts(player, WorkshopThemePayload.TYPE)
                ? EndlessInventoryMenu.provide(shown) : VanillaEndInvMenu.provide(shown));
        return 1;
    }

    public static boolean mayAdminister(CommandSourceStack source) {
        return source.hasPermission(2);
    }
}
