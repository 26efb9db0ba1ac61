// Stand-in for Minecraft's ServerGamePacketListenerImpl: a logged-in player's connection, as the
// player list hands it to Fabric's connection events. The stand-in has no packets, so it only
// names the player.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }
}
