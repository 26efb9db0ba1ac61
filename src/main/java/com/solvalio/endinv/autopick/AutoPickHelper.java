package com.solvalio.endinv.autopick;

import com.solvalio.endinv.ModRegistries;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

/** Auto-pickup of what the entities a player breaks drop. */
public final class AutoPickHelper {
    private AutoPickHelper() {
    }

    /** The player's toggle for picking up the drops of entities they break. */
    public static boolean isEntityBreakEnabled(ServerPlayer player) {
        return ModRegistries.NbtAttachments.getSyncedConfig().computeIfAbsent(player).autoPickup();
    }

    /** Moves each drop into the player's inventory as far as it fits; what moves leaves the drop's stack. */
    public static void onEntityBreak(ServerPlayer player, Entity broken, List<ItemEntity> drops) {
        for (ItemEntity drop : drops) player.getInventory().add(drop.getItem());
    }
}
