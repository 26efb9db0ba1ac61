/*
 * Reads which recipe button on a recipe-book page is under the mouse.
 */
package com.solvalio.endinv.mixin;

import net.minecraft.client.gui.screens.recipebook.RecipeBookPage;
import net.minecraft.client.gui.screens.recipebook.RecipeButton;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RecipeBookPage.class)
public interface RecipeBookPageAccessor {

   /**
    * May return null, so callers must check before use.
    */
   @Accessor("hoveredButton")
   @Nullable
   RecipeButton endinv$getHoveredButton();
}
