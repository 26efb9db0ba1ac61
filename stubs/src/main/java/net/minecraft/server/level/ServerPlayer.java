// Stand-in for Minecraft's ServerPlayer: a player logged in to the in-process server; what it
// is sent goes to the server's output.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, String name, UUID uuid) {
        super(server.overworld(), name, uuid);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }

    public void sendSystemMessage(Component message) {
        server.output().accept("[" + getPlainTextName() + " chat] " + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        server.output().accept("[" + getPlainTextName() + " overlay] " + message.getString());
    }
}
