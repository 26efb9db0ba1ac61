/*
 * Wraps the server-side damage handling of vehicles, block-attached entities, item frames and
 * armor stands in a capture scope tied to the damaged entity and the damage source.
 */
package com.solvalio.endinv.mixin;

import com.solvalio.endinv.autopick.EntityBreakCapture;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.vehicle.VehicleEntity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin({
   VehicleEntity.class, BlockAttachedEntity.class, ItemFrame.class, ArmorStand.class
})
public abstract class EntityBreakScopeMixin {

   @WrapMethod(method = "hurtServer")
   private boolean endinv$entityBreakScope(ServerLevel level, DamageSource source, float amount,
         Operation<Boolean> original) {
      // The flag from begin is passed back to end, which lets end tell whether this call opened
      // the scope.
      boolean opened = EntityBreakCapture.begin((Entity) (Object) this, source);
      try {
         return original.call(level, source, amount);
      } finally {
         // Runs in finally, so the scope is ended even if the damage handling throws.
         EntityBreakCapture.end(opened);
      }
   }
}
