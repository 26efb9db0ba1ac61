// Stand-in for Bukkit's Listener: a class of @EventHandler methods.
package org.bukkit.event;

public interface Listener { }
