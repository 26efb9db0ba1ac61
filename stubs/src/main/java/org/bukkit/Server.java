// Stand-in for Bukkit's Server: the plugin manager, plugin messaging and Folia's global scheduler.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;

public interface Server {
    PluginManager getPluginManager();
    Messenger getMessenger();
    GlobalRegionScheduler getGlobalRegionScheduler();
}
