// Stand-in for Minecraft's ItemContainerContents: the items inside an item, as in a shulker box.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.world.item.ItemStack;

public record ItemContainerContents(List<ItemStack> items) {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    private record Slot(int slot, ItemStack item) {
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("slot").forGetter(Slot::slot), ItemStack.OPTIONAL_CODEC.fieldOf("item").forGetter(Slot::item)
        ).apply(i, Slot::new));
    }
    /** The filled slots as a list of slot number and item, as the game writes them. */
    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.listOf().xmap(
            slots -> new ItemContainerContents(slots.stream().map(Slot::item).toList()),
            contents -> IntStream.range(0, contents.items.size()).mapToObj(i -> new Slot(i, contents.items.get(i))).toList());

    public Iterable<ItemStack> nonEmptyItems() { return items.stream().filter(s -> !s.isEmpty()).toList(); }
}
