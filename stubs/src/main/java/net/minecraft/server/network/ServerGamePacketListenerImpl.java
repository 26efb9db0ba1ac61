// Stand-in for Minecraft's ServerGamePacketListenerImpl: a logged-in player's connection, as the
// player list hands it to Fabric's connection events. It knows whether the client has the mod, as
// the channels a client registers tell a server, and prints the vanilla packets it is sent.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    /** Whether the client has the mod, and so takes its payloads and menus; a vanilla client does not. */
    public final boolean moddedClient;

    public ServerGamePacketListenerImpl(ServerPlayer player, boolean moddedClient) {
        this.player = player;
        this.moddedClient = moddedClient;
    }

    public void send(Object packet) {
        player.getServer().output().accept("[" + player.getPlainTextName() + " packet] " + packet);
    }
}
