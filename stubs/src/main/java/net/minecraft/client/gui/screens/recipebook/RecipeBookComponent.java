// Stand-in for Minecraft's RecipeBookComponent: the recipe book beside a recipe-book screen, open or
// closed as the player's recipe book keeps it for the open menu's kind of book, with a page of the
// recipes the player knows. A click on a recipe picks it; it does not place it here. Before it is
// laid out on a screen it keeps its own state.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

public class RecipeBookComponent<T extends RecipeBookMenu> {
    private boolean visible;
    private ClientRecipeBook book;
    private RecipeBookType type;
    private final RecipeBookPage recipeBookPage = new RecipeBookPage();

    /** Lays the book out on a screen of the size, left of the centre as the game draws it, or centred when too narrow for that. */
    public void init(int width, int height, Minecraft minecraft, boolean widthTooNarrow) {
        this.book = minecraft.player.getRecipeBook();
        this.type = minecraft.player.containerMenu instanceof RecipeBookMenu menu ? menu.getRecipeBookType() : RecipeBookType.CRAFTING;
        recipeBookPage.update(book.getCollections(type), (width - 147) / 2 - (widthTooNarrow ? 0 : 86) + 11, (height - 166) / 2 + 31, SlotDisplayContext.fromLevel(minecraft.level));
    }

    public boolean isVisible() { return book == null ? visible : book.isOpen(type); }

    public void toggleVisibility() {
        if (book == null) visible = !visible;
        else book.setOpen(type, !book.isOpen(type));
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (isVisible()) recipeBookPage.render(g, mouseX, mouseY);
    }

    public boolean mouseClicked(MouseButtonEvent event) {
        return isVisible() && recipeBookPage.mouseClicked(event.x(), event.y());
    }
}
