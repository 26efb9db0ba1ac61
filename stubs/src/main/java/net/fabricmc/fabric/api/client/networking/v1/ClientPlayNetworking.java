// Stand-in for Fabric API's ClientPlayNetworking: the client this console plays sends payloads to
// the server over the stand-in connection. The console sets which player's client that is.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    /** The player whose client the console plays; set by the console before each line. */
    public static volatile ServerPlayer player;

    private ClientPlayNetworking() { }

    public static void send(CustomPacketPayload payload) {
        if (player == null) throw new IllegalStateException("Cannot send payloads while not in game");
        ServerPlayNetworking.receive(player, payload);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return player != null && player.connection.moddedClient && ServerPlayNetworking.accepts(type);
    }
}
