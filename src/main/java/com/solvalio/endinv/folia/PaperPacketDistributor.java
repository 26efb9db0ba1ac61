/*
 * Sends the mod's payloads to players as Bukkit plugin messages, each on a channel named by its
 * payload type's id, encoded with the codec registered for that type. Whether a side takes a
 * payload is read from the channels Bukkit reports the player listening on, or registered as
 * incoming for the plugin.
 */
package com.solvalio.endinv.folia;

import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.network.payloads.PacketDistributor;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.plugin.Plugin;

/** The mod's payloads over Bukkit plugin channels, one channel a payload type, named by its id. */
public final class PaperPacketDistributor implements PacketDistributor {
    private final Plugin plugin;
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<RegistryFriendlyByteBuf, ?>> codecs;

    public PaperPacketDistributor(Plugin plugin, Map<CustomPacketPayload.Type<?>, StreamCodec<RegistryFriendlyByteBuf, ?>> codecs) {
        this.plugin = plugin;
        // Map.copyOf keeps an immutable copy, so later changes to the caller's map do not reach
        // here.
        this.codecs = Map.copyOf(codecs);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sendToPlayer(ServerPlayer player, ModPacketPayload payload) {
        // Encodes into a fresh unpooled buffer wrapped as a registry buffer, then sends its
        // readable bytes.
        ByteBuf bytes = Unpooled.buffer();
        ((StreamCodec<RegistryFriendlyByteBuf, ModPacketPayload>) codecs.get(payload.type())).encode(new RegistryFriendlyByteBuf(bytes), payload);
        player.getBukkitEntity().sendPluginMessage(plugin, payload.type().id().toString(), ByteBufUtil.getBytes(bytes));
    }

    /** A server has no server to send to. */
    @Override
    public void sendToServer(ModPacketPayload payload) {
        throw new UnsupportedOperationException("The Paper plugin runs on the server only");
    }

    @Override
    public boolean clientAccepts(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // True only when the player's client has said it listens on that type's channel.
        return player.getBukkitEntity().getListeningPluginChannels().contains(type.id().toString());
    }

    @Override
    public boolean serverAccepts(CustomPacketPayload.Type<?> type) {
        return plugin.getServer().getMessenger().isIncomingChannelRegistered(plugin, type.id().toString());
    }
}
