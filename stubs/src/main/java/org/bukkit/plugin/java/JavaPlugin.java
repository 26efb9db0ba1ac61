// Stand-in for Bukkit's JavaPlugin: the class plugin.yml's "main" names; the server enables it once
// started and disables it when it stops.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private Server server;
    private Logger logger;

    /** The loader hands the plugin its name from plugin.yml and the server. */
    public final void init(String name, Server server) {
        this.name = name;
        this.server = server;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() { }
    public void onDisable() { }

    @Override public String getName() { return name; }
    @Override public Logger getLogger() { return logger; }
    @Override public Server getServer() { return server; }
}
