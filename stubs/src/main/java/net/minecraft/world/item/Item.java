// Stand-in for Minecraft's Item: an item kind with its id, stack size and durability.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/**
 * Takes its stack size and durability straight in the constructor, unlike Minecraft, which builds
 * them from Item.Properties, and gets its tags from tag() calls, not from data-pack tag files.
 */
public class Item {
    private final int maxStackSize;
    private final int maxDamage;
    private final Set<TagKey<Item>> tags = new HashSet<>();
    private final Holder<Item> holder = new Holder<>(this, tags);

    public Item(int maxStackSize, int maxDamage) {
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public Holder<Item> builtInRegistryHolder() { return holder; }

    /** Puts this item into a tag, as the game's tag files do. */
    public Item tag(TagKey<Item> tag) {
        tags.add(tag);
        return this;
    }

    public Component getName() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return Component.translatableWithFallback("item." + id.getNamespace() + "." + id.getPath(), english(id.getPath()));
    }

    private static String english(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return out.toString();
    }

    @Override
    public String toString() { return BuiltInRegistries.ITEM.getKey(this).toString(); }
}
