// Stand-in for Bukkit's Event: something that happened, which listeners hear of.
package org.bukkit.event;

public abstract class Event { }
