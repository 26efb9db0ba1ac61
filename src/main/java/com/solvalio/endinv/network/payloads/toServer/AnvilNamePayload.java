/*
 * Sends the text the client types for the anvil station's result to the server, which applies it
 * to the sender's open Workshop menu. The name is read and written with a cap of Short.MAX_VALUE
 * characters.
 */
package com.solvalio.endinv.network.payloads.toServer;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** The name typed for the anvil station's result in the open Workshop menu, as the game's anvil screen sends its name. */
public record AnvilNamePayload(String name) implements ModPacketPayload {
    public static final CustomPacketPayload.Type<AnvilNamePayload> TYPE = new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("anvil_name"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AnvilNamePayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> b.writeUtf(p.name, Short.MAX_VALUE), b -> new AnvilNamePayload(b.readUtf(Short.MAX_VALUE)));

    @Override
    public String id() {
        return "anvil_name";
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        // Has an effect only when the sender's open menu is an EndlessInventoryMenu that is still
        // valid for them; after the menu closes, a late name is ignored.
        if (context.player() instanceof ServerPlayer player && player.containerMenu instanceof EndlessInventoryMenu menu && menu.stillValid(player))
            menu.setItemName(name);
    }
}
