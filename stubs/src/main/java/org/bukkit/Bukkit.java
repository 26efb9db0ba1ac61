// Stand-in for Bukkit's Bukkit: the running server, for code that has no plugin at hand; null
// while the host is not a Paper server.
package org.bukkit;

public final class Bukkit {
    private static Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }

    public static void setServer(Server running) { server = running; }
}
