package com.solvalio.endinv.network.payloads.toServer;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.transfer.MenuTransfers;
import com.solvalio.endinv.util.ItemKey;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Asks the server to move a stack of the stored item {@code key} into the open container menu, as a shift-click would. */
public record WithdrawToMenuPayload(ItemKey key) implements ModPacketPayload {
    public static final CustomPacketPayload.Type<WithdrawToMenuPayload> TYPE = new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("withdraw_to_menu"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WithdrawToMenuPayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> ItemKey.STREAM_CODEC.encode(b, p.key), b -> new WithdrawToMenuPayload(ItemKey.STREAM_CODEC.decode(b)));

    @Override
    public String id() {
        return "withdraw_to_menu";
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        if (context.player() instanceof ServerPlayer player) {
            EndlessInventory inv = MenuTransfers.current(player);
            if (inv == null || MenuTransfers.claim(player, 1) == 0) return;
            MenuTransfers.withdrawToMenu(player, inv, key, key.toStack(1).getMaxStackSize());
        }
    }
}
