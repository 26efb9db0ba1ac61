/*
 * Gives read access to the page object inside a recipe-book panel.
 */
package com.solvalio.endinv.mixin;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeBookPage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RecipeBookComponent.class)
public interface RecipeBookComponentAccessor {

   /**
    * Pairs with RecipeBookPageAccessor to reach the hovered recipe button.
    */
   @Accessor("recipeBookPage")
   RecipeBookPage endinv$getRecipeBookPage();
}
