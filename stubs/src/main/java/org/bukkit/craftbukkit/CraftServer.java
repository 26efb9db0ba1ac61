// Stand-in for CraftBukkit's CraftServer: the Bukkit side of the Minecraft server: its plugin
// manager, plugin messaging and schedulers, ticked with the server.
package org.bukkit.craftbukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;

public class CraftServer implements Server {
    private final MinecraftServer server;
    private final PluginManager pluginManager = new PluginManager();
    private final Messenger messenger = new Messenger();
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler();

    public CraftServer(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public Messenger getMessenger() { return messenger; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return globalRegionScheduler; }

    /** The end of a server tick: each online player's tasks, then the global ones. */
    public void tick() {
        for (ServerPlayer player : java.util.List.copyOf(server.getPlayerList().getPlayers())) player.getBukkitEntity().getScheduler().tick(false);
        globalRegionScheduler.tick();
    }
}
