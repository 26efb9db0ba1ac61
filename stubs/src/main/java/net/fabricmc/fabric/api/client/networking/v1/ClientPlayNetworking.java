// Stand-in for Fabric API's ClientPlayNetworking: the client the console plays sends payloads to
// its player on the server, and hands the payloads it receives to their client receivers.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() { }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends from the current client to its player on the server. */
    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.getConnection() == null) throw new IllegalStateException("Cannot send payloads while not in game");
        ServerPlayNetworking.receive(client.getConnection().serverPlayer(), payload);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        Minecraft client = Minecraft.getInstance();
        return client != null && client.getConnection() != null && ServerPlayNetworking.accepts(type);
    }

    /** A payload the server sent arriving at the client, handed to its receiver on that client's thread. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(Minecraft client, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) client.tell(() -> handler.receive(payload, new Context() {
            @Override public Minecraft client() { return client; }
            @Override public LocalPlayer player() { return client.player; }
        }));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();
    }
}
