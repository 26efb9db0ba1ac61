// Stand-in for Fabric API's ServerPlayNetworking: server receivers of payload types, and sending to
// a player. What a player is sent shows as a "[<player> packet]" line, then reaches the client the
// console plays for them.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() { }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.transfer(PayloadTypeRegistry.playS2C(), payload);
        player.getServer().output().accept("[" + player.getPlainTextName() + " packet] " + received);
        if (player.connection.client != null) ClientPlayNetworking.receive(player.connection.client, received);
    }

    /** Whether the server takes this type from clients. */
    public static boolean accepts(CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.playC2S().has(type) && RECEIVERS.containsKey(type);
    }

    /** Whether the player's client takes this type: a client with the mod takes every registered one, a vanilla client none. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.moddedClient && PayloadTypeRegistry.playS2C().has(type);
    }

    /** A payload arriving from the player's client, handed to its receiver. */
    public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
        handle(player, PayloadTypeRegistry.transfer(PayloadTypeRegistry.playC2S(), payload));
    }

    /** The bytes of a packet arriving from the player's client; a packet its codec refuses is dropped. */
    public static void receive(ServerPlayer player, CustomPacketPayload.Type<?> type, ByteBuf bytes) {
        CustomPacketPayload payload;
        try {
            payload = PayloadTypeRegistry.read(PayloadTypeRegistry.playC2S(), type, bytes);
        } catch (DecoderException e) {
            player.getServer().output().accept("[" + player.getPlainTextName() + " connection] refused " + type.id() + ": " + e.getMessage());
            return;
        }
        handle(player, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(ServerPlayer player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, () -> player);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        ServerPlayer player();
    }
}
