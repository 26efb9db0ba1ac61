// Stand-in for Minecraft's ClientboundLoginPacket: the server's welcome as the client joins.
package net.minecraft.network.protocol.game;

public record ClientboundLoginPacket(int playerId) { }
