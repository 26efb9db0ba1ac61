// Stand-in for Minecraft's PlayerList: the players online and the operators; a player's data is
// loaded at login and saved when they leave, and Fabric's connection events fire around both.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.PlayerDataStorage;

import org.bukkit.craftbukkit.event.CraftEventFactory;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    public final PlayerDataStorage playerIo;

    public PlayerList(PlayerDataStorage playerIo) {
        this.playerIo = playerIo;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getPlainTextName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public boolean isOp(UUID uuid) { return ops.contains(uuid); }
    public void op(UUID uuid) { ops.add(uuid); }

    /** Loads the player's data, connects and lists them, then tells the JOIN listeners. */
    public void placeNewPlayer(ServerPlayer player, boolean moddedClient) {
        playerIo.load(player);
        player.connection = new ServerGamePacketListenerImpl(player, moddedClient);
        players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, player.getServer());
        CraftEventFactory.callPlayerJoin(player);
    }

    /**
     * Tells the DISCONNECT listeners while the player is still listed, closes the open menu (which
     * gives back what it held), then saves and unlists them.
     */
    public void remove(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.getServer());
        CraftEventFactory.callPlayerQuit(player);
        player.closeContainer();
        playerIo.save(player);
        player.disconnect();
        players.remove(player);
    }

    public void saveAll() {
        for (ServerPlayer p : players) playerIo.save(p);
    }
}
