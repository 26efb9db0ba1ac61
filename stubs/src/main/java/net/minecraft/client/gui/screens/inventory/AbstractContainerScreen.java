// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu. It draws the background,
// each active slot's item and the title; a click on a slot goes to the server as the game sends it
// (shift for a quick move), and closing the screen closes the menu.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176, imageHeight = 166;
    protected int leftPos, topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() { return menu; }

    /** An item's tooltip: its name, then its lore. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        lines.addAll(stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
        return lines;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    protected abstract void renderBg(GuiGraphicsExtractor g, float delta, int mouseX, int mouseY);

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        renderBg(g, delta, mouseX, mouseY);
        g.text(font, title, leftPos + 8, topPos + 6, 0xFF404040);
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            g.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            g.itemDecorations(font, slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    /** The active slot under the point, or null. */
    protected Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots)
            if (slot.isActive() && mouseX >= leftPos + slot.x - 1 && mouseX < leftPos + slot.x + 17
                    && mouseY >= topPos + slot.y - 1 && mouseY < topPos + slot.y + 17) return slot;
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = getHoveredSlot(event.x(), event.y());
        if (slot == null) return false;
        // A menu click counts its button from 0 for the left one, 1 for the right.
        slotClicked(slot, slot.index, event.button() == 3 ? 1 : 0, event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        return true;
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, input, minecraft.player);
    }

    protected void containerTick() { }

    @Override
    public final void tick() { containerTick(); }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
