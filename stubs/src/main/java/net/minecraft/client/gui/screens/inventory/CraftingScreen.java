// Stand-in for Minecraft's CraftingScreen: the crafting menu's slots with the recipe book beside them.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingScreen extends AbstractRecipeBookScreen<CraftingMenu> {
    public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) {
        super(menu, new RecipeBookComponent<>(), inventory, title);
    }

    /**
     * No background is drawn here, unlike the game's crafting table texture.
     */
    @Override
    protected void renderBg(GuiGraphicsExtractor g, float delta, int mouseX, int mouseY) { }
}
