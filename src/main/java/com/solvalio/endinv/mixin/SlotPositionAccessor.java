/*
 * Allows slot positions to be moved after construction.
 */
package com.solvalio.endinv.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Slot.class)
public interface SlotPositionAccessor {

   @Mutable
   @Accessor("x")
   void endinv$setX(int value);

   @Mutable
   @Accessor("y")
   void endinv$setY(int value);
}
