// Stand-in for Minecraft's AbstractRecipeBookScreen: a container screen with the recipe book beside
// it, which its toggle button opens and closes; clicks go to the open book first. With the book open and room for it, the container
// moves right, where the game puts it.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;

public abstract class AbstractRecipeBookScreen<T extends RecipeBookMenu> extends AbstractContainerScreen<T> {
    protected final RecipeBookComponent<T> recipeBookComponent;
    private boolean widthTooNarrow;
    private Button recipeBookButton;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<T> recipeBook, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBook;
    }

    @Override
    protected void init() {
        super.init();
        widthTooNarrow = width < 379;
        recipeBookComponent.init(width, height, minecraft, widthTooNarrow);
        recipeBookButton = addRenderableWidget(Button.builder(Component.literal("Recipe book"), b -> onRecipeBookButtonClick()).bounds(0, height / 2 - 49, 20, 18).build());
        place();
    }

    private void place() {
        leftPos = recipeBookComponent.isVisible() && !widthTooNarrow ? 177 + (width - imageWidth - 200) / 2 : (width - imageWidth) / 2;
        if (recipeBookButton != null) recipeBookButton.setX(leftPos + 5);
    }

    protected void onRecipeBookButtonClick() {
        recipeBookComponent.toggleVisibility();
        place();
    }

    @Override
    protected void containerTick() { }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        recipeBookComponent.extractRenderState(g, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return recipeBookComponent.mouseClicked(event) || super.mouseClicked(event, doubleClick);
    }
}
