// Stand-in for Minecraft's ClientPacketListener: the client's end of the in-process connection to
// its player on the server. What it sends reaches that server player directly.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    /** The player this connection plays on the server. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    /** The server let the player in. */
    public void handleLogin(ClientboundLoginPacket packet) { }

    /** A chat command, as typed without its slash. */
    public void sendCommand(String command) {
        serverPlayer.getServer().getCommands().performPrefixedCommand(serverPlayer.getServer().createCommandSourceStack(serverPlayer), "/" + command);
    }

    /** The client closed its open menu. */
    public void closeContainer(int containerId) {
        if (serverPlayer.containerMenu.containerId == containerId && containerId != 0) serverPlayer.closeContainer();
    }
}
