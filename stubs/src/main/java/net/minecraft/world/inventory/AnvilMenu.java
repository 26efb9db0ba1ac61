// Stand-in for Minecraft's AnvilMenu, not vanilla's full anvil: slots 0 and 1 are the inputs, 2 the
// result; there are no enchantments, no player inventory slots and no shift-clicks. createResult's
// rule: with a left item, a right item of the same kind as a damaged, damageable left item repairs
// it fully (cost 2, one right item used); a new name that is not blank and differs from the left
// item's current name sets it as CUSTOM_NAME (cost 1, added to a repair's). Any other right item,
// or neither change, gives no result and cost 0. Taking the result spends the cost in experience
// levels (not with infinite materials) and uses up the inputs.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    private final SimpleContainer inputs = new SimpleContainer(2);
    private final SimpleContainer result = new SimpleContainer(1);
    private String itemName = "";
    private int cost;
    private int rightUsed;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(null, containerId);
        addSlot(new Slot(inputs, 0, 27, 47));
        addSlot(new Slot(inputs, 1, 76, 47));
        addSlot(new Slot(result, 0, 134, 47) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return cost > 0 && (player.hasInfiniteMaterials() || player.experienceLevel >= cost); }
            @Override public void onTake(Player player, ItemStack stack) { take(player); }
        });
    }

    public void setItemName(String name) { itemName = name == null ? "" : name; }
    public int getCost() { return cost; }

    public void createResult() {
        ItemStack left = inputs.getItem(0), right = inputs.getItem(1);
        cost = 0;
        rightUsed = 0;
        ItemStack out = left.copy();
        if (!left.isEmpty() && !right.isEmpty()) {
            if (ItemStack.isSameItem(left, right) && left.isDamageableItem() && left.getDamageValue() > 0) {
                out.remove(DataComponents.DAMAGE);
                cost = 2;
                rightUsed = 1;
            } else {
                out = ItemStack.EMPTY;
            }
        }
        if (!out.isEmpty() && !itemName.isBlank() && !itemName.equals(left.getHoverName().getString())) {
            out.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            cost++;
        }
        result.setItem(0, cost > 0 ? out : ItemStack.EMPTY);
    }

    private void take(Player player) {
        if (!player.hasInfiniteMaterials()) player.experienceLevel -= cost;
        inputs.setItem(0, ItemStack.EMPTY);
        if (rightUsed > 0) inputs.removeItem(1, rightUsed);
        result.setItem(0, ItemStack.EMPTY);
        cost = 0;
        rightUsed = 0;
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }
}
