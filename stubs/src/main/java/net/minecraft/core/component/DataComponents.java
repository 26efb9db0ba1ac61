// Stand-in for Minecraft's DataComponents: the item components the mod reads and writes.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    /** Names travel as plain text; their style is not kept. */
    private static final Codec<Component> TEXT = Codec.STRING.xmap(Component::literal, Component::getString);

    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name", TEXT);
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore", TEXT.listOf().xmap(ItemLore::new, ItemLore::lines));
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data", CustomData.CODEC);
    public static final DataComponentType<ItemContainerContents> CONTAINER = new DataComponentType<>("container", ItemContainerContents.CODEC);
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage", Codec.INT);
    /**
     * Equippable travels here as just its slot's enum constant name, such as HEAD, where the
     * game's codec writes a map of several fields.
     */
    public static final DataComponentType<Equippable> EQUIPPABLE = new DataComponentType<>("equippable",
            Codec.STRING.xmap(s -> new Equippable(EquipmentSlot.valueOf(s)), e -> e.slot().name()));

    private DataComponents() { }
}
