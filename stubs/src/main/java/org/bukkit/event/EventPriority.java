// Stand-in for Bukkit's EventPriority: the order handlers run in, MONITOR last.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
