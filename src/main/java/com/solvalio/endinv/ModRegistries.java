/*
 * Holds the mod's menu type and the per-player options record. It registers that record as a
 * persistent Fabric attachment, so it is saved with the player and read or replaced through
 * PlayerAttachment. Missing options default to auto-refill off and to stock alerts and auto-pickup
 * on.
 */
package com.solvalio.endinv;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import com.solvalio.endinv.menu.EndlessInventoryMenu;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;

/** The mod's registered data types. */
public final class ModRegistries {
    private ModRegistries() {
    }

    /** The Workshop menu, for clients that have the mod. */
    public static final MenuType<EndlessInventoryMenu> WORKSHOP_MENU = new MenuType<>(EndlessInventoryMenu::new);

    /** A player's client options that the server acts on. */
    public record SyncedConfig(boolean autoRefill, boolean stockAlerts, boolean autoPickup) {
        /**
         * Serves both as each absent field's fallback in the codec and as the attachment's
         * initializer.
         */
        public static final SyncedConfig DEFAULT = new SyncedConfig(false, true, true);
        /**
         * Each field is optional, so saved data lacking a key falls back for that key only. For
         * example, a save holding only auto_refill true decodes to (true, true, true).
         */
        public static final Codec<SyncedConfig> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("auto_refill", DEFAULT.autoRefill).forGetter(SyncedConfig::autoRefill),
                Codec.BOOL.optionalFieldOf("stock_alerts", DEFAULT.stockAlerts).forGetter(SyncedConfig::stockAlerts),
                Codec.BOOL.optionalFieldOf("auto_pickup", DEFAULT.autoPickup).forGetter(SyncedConfig::autoPickup)
        ).apply(i, SyncedConfig::new));

        /**
         * Each with-method builds a new record with one option changed. The player's stored value
         * changes only once the result is passed to setTo.
         */
        public SyncedConfig withStockAlerts(boolean on) {
            return new SyncedConfig(autoRefill, on, autoPickup);
        }

        public SyncedConfig withAutoRefill(boolean on) {
            return new SyncedConfig(on, stockAlerts, autoPickup);
        }

        public SyncedConfig withAutoPickup(boolean on) {
            return new SyncedConfig(autoRefill, stockAlerts, on);
        }
    }

    /** A per-player value kept with the player's saved data. */
    public record PlayerAttachment<T>(AttachmentType<T> type) {
        /**
         * Returns the stored value. On first access it stores and returns the initializer's value,
         * which is DEFAULT for the synced config.
         */
        public T computeIfAbsent(ServerPlayer player) {
            return player.getAttachedOrCreate(type);
        }

        public void setTo(ServerPlayer player, T value) {
            player.setAttached(type, value);
        }
    }

    public static final class NbtAttachments {
        /**
         * Registration runs in this nested class's static initializer, so the attachment type is
         * created when NbtAttachments is first used.
         */
        private static final PlayerAttachment<SyncedConfig> SYNCED_CONFIG = new PlayerAttachment<>(AttachmentRegistry.<SyncedConfig>builder()
                .persistent(SyncedConfig.CODEC).initializer(() -> SyncedConfig.DEFAULT)
                .buildAndRegister(AbstractModInitializer.withModLocation("synced_config")));

        private NbtAttachments() {
        }

        public static PlayerAttachment<SyncedConfig> getSyncedConfig() {
            return SYNCED_CONFIG;
        }
    }
}
