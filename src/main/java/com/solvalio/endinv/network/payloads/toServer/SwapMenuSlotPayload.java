/*
 * Receives a client request to swap a stored item key with one slot of the player's open container
 * menu, and performs it on the server. The handler drops the request unless the sender is a server
 * player with a current inventory, the index is in range and a one-unit claim returns nonzero. The
 * swap then runs inside the inventory's withExclusiveItems frame.
 */
package com.solvalio.endinv.network.payloads.toServer;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.transfer.MenuTransfers;
import com.solvalio.endinv.util.ItemKey;
import com.mojang.logging.LogUtils;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Asks the server to swap the stored item {@code key} with the stack in a slot of the
 * player's open container menu.
 *
 * @param key the stored item to swap into the slot
 * @param menuSlotIndex the index of the slot in the open container menu
 */
public record SwapMenuSlotPayload(ItemKey key, int menuSlotIndex) implements ModPacketPayload {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * StreamCodec.of passes the buffer first, so the lambda reorders the arguments for encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SwapMenuSlotPayload> STREAM_CODEC = StreamCodec.of((buf, value) -> SwapMenuSlotPayload.encode(value, buf), SwapMenuSlotPayload::decode);

    public static final CustomPacketPayload.Type<SwapMenuSlotPayload> TYPE = new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("swap_menu_slot"));

    public static void encode(SwapMenuSlotPayload payload, RegistryFriendlyByteBuf buf) {
        // Field order must match decode: key first, then the index as a four-byte int.
        ItemKey.STREAM_CODEC.encode(buf, payload.key);
        buf.writeInt(payload.menuSlotIndex);
    }

    public static SwapMenuSlotPayload decode(RegistryFriendlyByteBuf buf) {
        return new SwapMenuSlotPayload(ItemKey.STREAM_CODEC.decode(buf), buf.readInt());
    }

    @Override
    public String id() {
        return "swap_menu_slot";
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        if (context.player() instanceof ServerPlayer player) {
            EndlessInventory inv = MenuTransfers.current(player);
            // The index comes from the client, so it is checked against the menu's slot list
            // before getSlot uses it.
            if (inv == null || menuSlotIndex < 0 || menuSlotIndex >= player.containerMenu.slots.size()) return;
            int budget = MenuTransfers.claim(player, 1);
            // A zero result from claiming one unit ends the request without swapping.
            if (budget == 0) return;
            inv.withExclusiveItems(() -> {
                MenuTransfers.swapSlot(player, inv, key, player.containerMenu.getSlot(menuSlotIndex));
                // The frame's result is unused, so the callback returns null.
                return null;
            });
        }
    }
}
