// Stand-in for Minecraft's BuiltInRegistries: the item and menu type registries.
package net.minecraft.core.registries;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();
    public static final Registry<MenuType<?>> MENU = new Registry<>();

    private BuiltInRegistries() { }

    /** Items by id and ids by item; unknown ids give air, as the vanilla defaulted registry does. */
    public static final class ItemRegistry {
        private final Map<Identifier, Item> byId = new LinkedHashMap<>();
        private final Map<Item, Identifier> byItem = new LinkedHashMap<>();

        /**
         * A repeated id silently replaces the earlier item here; the game's registry throws
         * instead.
         */
        public Item register(Identifier id, Item item) {
            byId.put(id, item);
            byItem.put(item, id);
            return item;
        }

        /**
         * An unregistered item gives null here, not air's id as in the game.
         */
        public Identifier getKey(Item item) { return byItem.get(item); }

        public Optional<Item> getOptional(Identifier id) {
            Objects.requireNonNull(Items.AIR);
            return Optional.ofNullable(byId.get(id));
        }

        public Codec<Item> byNameCodec() {
            return Identifier.CODEC.comapFlatMap(id -> getOptional(id).map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown item: " + id)), this::getKey);
        }

        public Item getValue(Identifier id) { return getOptional(id).orElse(Items.AIR); }

        public Iterable<Identifier> keySet() { return byId.keySet(); }
    }
}
