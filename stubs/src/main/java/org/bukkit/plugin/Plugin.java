// Stand-in for Bukkit's Plugin: a loaded plugin, its name, its logger and the server it runs on.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    Logger getLogger();
    Server getServer();
}
