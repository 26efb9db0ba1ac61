package com.solvalio.endinv.commands;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.VanillaEndInvMenu;
import com.solvalio.endinv.workshop.WorkshopThemePayload;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The bare /workshop command and who may administer Workshops. */
public final class EndInvCommand {
    private EndInvCommand() {
    }

    /** Opens the caller's own storage, making it on first use. */
    public static int openOwn(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        if (player == null || data == null) {
            source.sendFailure(Component.literal("Only a player on a running server has a Workshop"));
            return 0;
        }
        data.rememberName(player.getUUID(), player.getPlainTextName());
        EndlessInventory own = data.ownedBy(player.getUUID()).stream().findFirst()
                .orElseGet(() -> data.create(player.getUUID()));
        // The Workshop menu for a client that has the mod, the chest view for a vanilla one.
        player.openMenu(ModInfo.getPacketDistributor().clientAccepts(player, WorkshopThemePayload.TYPE)
                ? EndlessInventoryMenu.provide(own) : VanillaEndInvMenu.provide(own));
        return 1;
    }

    public static boolean mayAdminister(CommandSourceStack source) {
        return source.hasPermission(2);
    }
}
