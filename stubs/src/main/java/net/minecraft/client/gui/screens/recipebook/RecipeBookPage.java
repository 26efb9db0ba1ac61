// Stand-in for Minecraft's RecipeBookPage: the book's buttons, five by four, each drawing its recipe's
// result; the one under the mouse is hovered, and a click picks a recipe.
package net.minecraft.client.gui.screens.recipebook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class RecipeBookPage {
    private final List<RecipeButton> buttons = new ArrayList<>();
    private RecipeButton hoveredButton;
    private RecipeCollection lastClickedRecipeCollection;
    private RecipeDisplayId lastClickedRecipe;
    private ContextMap context;

    void update(List<RecipeCollection> collections, int left, int top, ContextMap context) {
        this.context = context;
        buttons.clear();
        // Only the first 20 collections get buttons, and this stub has no page turning, unlike
        // Minecraft's page, which pages through the rest with its forward and back buttons.
        for (int i = 0; i < Math.min(20, collections.size()); i++) buttons.add(new RecipeButton(collections.get(i), left + i % 5 * 25, top + i / 5 * 25));
    }

    void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        hoveredButton = null;
        for (RecipeButton button : buttons) {
            g.item(button.getCollection().getRecipes().getFirst().display().result().resolveForFirstStack(context), button.x + 4, button.y + 4);
            if (button.isMouseOver(mouseX, mouseY)) hoveredButton = button;
        }
    }

    boolean mouseClicked(double mouseX, double mouseY) {
        for (RecipeButton button : buttons) {
            if (!button.isMouseOver(mouseX, mouseY)) continue;
            lastClickedRecipeCollection = button.getCollection();
            lastClickedRecipe = button.getCurrentRecipe();
            return true;
        }
        return false;
    }

    public RecipeCollection getLastClickedRecipeCollection() { return lastClickedRecipeCollection; }

    public RecipeDisplayId getLastClickedRecipe() { return lastClickedRecipe; }
}
