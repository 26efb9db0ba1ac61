// Stand-in for Bukkit's PersistentDataType: a kind of value kept in persistent data.
package org.bukkit.persistence;

public record PersistentDataType<P, C>(Class<C> type) {
    public static final PersistentDataType<Long, Long> LONG = new PersistentDataType<>(Long.class);
}
