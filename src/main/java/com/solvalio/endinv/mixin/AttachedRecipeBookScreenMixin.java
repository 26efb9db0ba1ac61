package com.solvalio.endinv.mixin;

import com.solvalio.endinv.client.events.ScreenAttachment;
import com.solvalio.endinv.client.gui.workshop.WorkshopGuiScale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Refits the GUI scale of a recipe-book screen when its book panel opens or closes,
 * either through the toggle button or a visibility change seen in {@code containerTick}. */
@Mixin(AbstractRecipeBookScreen.class)
public abstract class AttachedRecipeBookScreenMixin {

   /**
    * Starts false, so a book already visible on the first tick counts as a change and gets one
    * refit.
    */
   @Unique
   private boolean endinv$lastBookVisible;

   @Inject(method = "containerTick", at = @At("RETURN"))
   private void endinv$fitBookStateChange(CallbackInfo ci) {
      AbstractRecipeBookScreen<?> screen = (AbstractRecipeBookScreen<?>) (Object) this;
      // Polled every tick to catch visibility changes that do not go through
      // onRecipeBookButtonClick.
      boolean visible = ((AbstractRecipeBookScreenAccessor) screen).endinv$getRecipeBookComponent().isVisible();
      // Refit only when the book's visibility actually changes.
      if (visible != this.endinv$lastBookVisible) {
         this.endinv$lastBookVisible = visible;
         WorkshopGuiScale.refreshAttachmentScale(screen);
      }
   }

   /**
    * At RETURN, so the refit sees the toggled state; endinv$lastBookVisible is not updated here,
    * so the next tick sees the change and refits once more.
    */
   @Inject(method = "onRecipeBookButtonClick", at = @At("RETURN"))
   private void endinv$fitBookToggle(CallbackInfo ci) {
      WorkshopGuiScale.refreshAttachmentScale((AbstractRecipeBookScreen<?>) (Object) this);
   }

   /** Updates the attached widgets to the recipe book's current visibility before rendering. */
   @Inject(method = "extractRenderState", at = @At("HEAD"))
   private void endinv$syncAttachedWidgets(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
         CallbackInfo ci) {
      ScreenAttachment.updateRecipeBookVisibility((AbstractRecipeBookScreen<?>) (Object) this);
   }
}
