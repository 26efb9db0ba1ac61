package com.solvalio.endinv.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads where a container screen's image lies and how wide it is, protected fields there. */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {

   @Accessor("imageWidth")
   int endinv$getImageWidth();

   @Accessor("leftPos")
   int endinv$getLeftPos();

   @Accessor("topPos")
   int endinv$getTopPos();
}
