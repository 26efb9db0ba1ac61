/*
 * Post-processes the window's computed GUI scale: the vanilla result, the window width and height,
 * and the open screen go to WorkshopGuiScale.fit, whose value replaces the return.
 */
package com.solvalio.endinv.mixin;

import com.solvalio.endinv.client.gui.workshop.WorkshopGuiScale;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adjusts the GUI scale vanilla computes in {@code calculateScale} when the open screen
 * needs more space, fitting it to the window size. */
@Mixin(Window.class)
public abstract class WindowGuiScaleMixin {

   /**
    * Shadowed so the window's size can be passed to fit.
    */
   @Shadow
   public abstract int getWidth();

   @Shadow
   public abstract int getHeight();

   @Inject(method = "calculateScale", at = @At("RETURN"),
         cancellable = true)
   private void endinv$fitScale(int guiScale, boolean forceUnicodeFont,
         CallbackInfoReturnable<Integer> cir) {
      Minecraft mc = Minecraft.getInstance();
      // The vanilla scale is left untouched while mc.gui is null or the open screen does not need
      // space.
      if (mc.gui != null && WorkshopGuiScale.needsSpace(mc.gui.screen())) {
         cir.setReturnValue(WorkshopGuiScale.fit(mc.gui.screen(), cir.getReturnValue(),
               getWidth(), getHeight()));
      }
   }
}
