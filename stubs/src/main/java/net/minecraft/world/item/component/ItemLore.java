// Stand-in for Minecraft's ItemLore: the lore lines of a stack.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore withLineAdded(Component line) {
        List<Component> more = new ArrayList<>(lines);
        more.add(line);
        return new ItemLore(List.copyOf(more));
    }
}
