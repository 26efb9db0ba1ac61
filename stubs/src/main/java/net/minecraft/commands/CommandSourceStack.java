// Stand-in for Minecraft's CommandSourceStack: who runs a command, with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    /**
     * Always the overworld; Minecraft gives the source's own level.
     */
    public ServerLevel getLevel() { return server.overworld(); }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public String getTextName() { return entity == null ? "Server" : entity.getPlainTextName(); }

    /**
     * Ignores broadcastToOps; Minecraft also tells other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        send(message.get().getString());
    }

    public void sendFailure(Component message) {
        // Minecraft marks failures red, not with this prefix.
        send("(failure) " + message.getString());
    }

    private void send(String text) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(Component.literal(text));
        else server.output().accept("[server] " + text);
    }
}
