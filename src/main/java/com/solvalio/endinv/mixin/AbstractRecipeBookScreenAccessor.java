/*
 * Exposes the recipe-book panel and the narrow-width flag of recipe-book screens, so other code
 * can read both, change the flag and swap the panel itself.
 */
package com.solvalio.endinv.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractRecipeBookScreen.class)
public interface AbstractRecipeBookScreenAccessor {

   /**
    * Used to read the book panel's visibility on each container tick.
    */
   @Accessor("recipeBookComponent")
   RecipeBookComponent<?> endinv$getRecipeBookComponent();

   @Accessor("widthTooNarrow")
   boolean endinv$isWidthTooNarrow();

   @Accessor("widthTooNarrow")
   void endinv$setWidthTooNarrow(boolean value);

   // The recipe-book field is final; @Mutable lets this accessor replace it.
   @Mutable
   @Final
   @Accessor("recipeBookComponent")
   void setRecipeBookComponent(RecipeBookComponent<?> component);
}
