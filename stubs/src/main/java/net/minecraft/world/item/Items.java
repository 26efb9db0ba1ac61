// Stand-in for Minecraft's Items: ordinary items (enough kinds to fill more than one Workshop
// page), one damageable tool, paper and the blocks and buttons the mod shows.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/**
 * Registers only these kinds, each with a stack size and, for the pickaxe alone, a durability
 * passed straight to the Item, where Minecraft sets them through item properties and has far more
 * kinds. Tags are set in code: only oak log is in logs and only oak and birch planks are in
 * planks, whereas Minecraft's data packs fill those tags with every log and plank kind.
 */
public final class Items {
    public static final Item AIR = register("air", 64, 0);
    public static final Item STONE = register("stone", 64, 0);
    public static final Item COBBLESTONE = register("cobblestone", 64, 0);
    public static final Item DIRT = register("dirt", 64, 0);
    public static final Item OAK_LOG = register("oak_log", 64, 0).tag(tag("logs"));
    public static final Item OAK_PLANKS = register("oak_planks", 64, 0).tag(tag("planks"));
    public static final Item BIRCH_PLANKS = register("birch_planks", 64, 0).tag(tag("planks"));
    public static final Item STICK = register("stick", 64, 0);
    public static final Item IRON_INGOT = register("iron_ingot", 64, 0);
    public static final Item DIAMOND = register("diamond", 64, 0);
    public static final Item ENDER_PEARL = register("ender_pearl", 16, 0);
    public static final Item BREAD = register("bread", 64, 0);
    public static final Item RAW_IRON = register("raw_iron", 64, 0);
    public static final Item COOKED_BEEF = register("cooked_beef", 64, 0);
    public static final Item GRANITE = register("granite", 64, 0);
    public static final Item DIORITE = register("diorite", 64, 0);
    public static final Item ANDESITE = register("andesite", 64, 0);
    public static final Item SAND = register("sand", 64, 0);
    public static final Item GRAVEL = register("gravel", 64, 0);
    public static final Item GLASS = register("glass", 64, 0);
    public static final Item CLAY_BALL = register("clay_ball", 64, 0);
    public static final Item COAL = register("coal", 64, 0);
    public static final Item CHARCOAL = register("charcoal", 64, 0);
    public static final Item GOLD_INGOT = register("gold_ingot", 64, 0);
    public static final Item COPPER_INGOT = register("copper_ingot", 64, 0);
    public static final Item EMERALD = register("emerald", 64, 0);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64, 0);
    public static final Item REDSTONE = register("redstone", 64, 0);
    public static final Item QUARTZ = register("quartz", 64, 0);
    public static final Item FLINT = register("flint", 64, 0);
    public static final Item STRING = register("string", 64, 0);
    public static final Item FEATHER = register("feather", 64, 0);
    public static final Item LEATHER = register("leather", 64, 0);
    public static final Item WHEAT = register("wheat", 64, 0);
    public static final Item WHEAT_SEEDS = register("wheat_seeds", 64, 0);
    public static final Item APPLE = register("apple", 64, 0);
    public static final Item CARROT = register("carrot", 64, 0);
    public static final Item POTATO = register("potato", 64, 0);
    public static final Item BEEF = register("beef", 64, 0);
    public static final Item PORKCHOP = register("porkchop", 64, 0);
    public static final Item SUGAR = register("sugar", 64, 0);
    public static final Item BONE = register("bone", 64, 0);
    public static final Item GUNPOWDER = register("gunpowder", 64, 0);
    public static final Item SLIME_BALL = register("slime_ball", 64, 0);
    public static final Item TORCH = register("torch", 64, 0);
    public static final Item LADDER = register("ladder", 64, 0);
    public static final Item CHEST = register("chest", 64, 0);
    public static final Item CRAFTING_TABLE = register("crafting_table", 64, 0);
    public static final Item FURNACE = register("furnace", 64, 0);
    public static final Item SMOKER = register("smoker", 64, 0);
    public static final Item BLAST_FURNACE = register("blast_furnace", 64, 0);
    public static final Item BREWING_STAND = register("brewing_stand", 64, 0);
    public static final Item BUCKET = register("bucket", 16, 0);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1, 250);
    public static final Item PAPER = register("paper", 64, 0);
    public static final Item SHULKER_BOX = register("shulker_box", 1, 0);
    public static final Item ITEM_FRAME = register("item_frame", 64, 0);
    public static final Item ARMOR_STAND = register("armor_stand", 16, 0);
    public static final Item ARROW = register("arrow", 64, 0);
    public static final Item BOOK = register("book", 64, 0);
    public static final Item HOPPER = register("hopper", 64, 0);
    public static final Item ANVIL = register("anvil", 64, 0);
    public static final Item CHIPPED_ANVIL = register("chipped_anvil", 64, 0);
    public static final Item DAMAGED_ANVIL = register("damaged_anvil", 64, 0);
    public static final Dyed STAINED_GLASS_PANE = new Dyed(register("gray_stained_glass_pane", 64, 0));

    /** The dyed variants of a block, of which the mod uses gray. */
    public record Dyed(Item gray) { }

    private Items() { }

    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }

    private static Item register(String path, int maxStackSize, int maxDamage) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), new Item(maxStackSize, maxDamage));
    }
}
