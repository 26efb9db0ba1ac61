// Stand-in for Minecraft's SlotDisplay: what one slot of a shown recipe holds: a stack, or any of
// several.
package net.minecraft.world.item.crafting.display;

import java.util.List;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface SlotDisplay {
    List<ItemStack> resolveForStacks(ContextMap context);

    default ItemStack resolveForFirstStack(ContextMap context) {
        List<ItemStack> stacks = resolveForStacks(context);
        return stacks.isEmpty() ? ItemStack.EMPTY : stacks.getFirst();
    }

    /** Any item of the ingredient. */
    static SlotDisplay of(Ingredient ingredient) {
        return new Composite(ingredient.items().map(item -> (SlotDisplay) new ItemStackSlotDisplay(new ItemStack(item.value()))).toList());
    }

    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(stack.copy()); }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            return contents.stream().flatMap(slot -> slot.resolveForStacks(context).stream()).toList();
        }
    }
}
