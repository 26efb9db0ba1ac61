package com.solvalio.endinv.mixin;

import com.solvalio.endinv.client.gui.workshop.WorkshopGuiScale;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the workshop GUI scaling react to the screen that is about to open. */
@Mixin(Gui.class)
public abstract class GuiScreenScaleMixin {

   /**
    * At HEAD, before the new screen replaces the current one, so the scale can be chosen for the
    * incoming screen.
    */
   @Inject(method = "setScreen", at = @At("HEAD"))
   private void endinv$fitOpeningScreen(Screen screen, CallbackInfo ci) {
      WorkshopGuiScale.opening(screen);
   }
}
