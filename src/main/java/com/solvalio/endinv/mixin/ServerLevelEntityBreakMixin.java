/*
 * Intercepts entity spawns in a server level and lets EntityBreakCapture take an entity instead of
 * adding it to the world.
 */
package com.solvalio.endinv.mixin;

import com.solvalio.endinv.autopick.EntityBreakCapture;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevel.class)
public abstract class ServerLevelEntityBreakMixin {

   @Inject(method = "addFreshEntity", at = @At("HEAD"),
         cancellable = true)
   private void endinv$entityBreakDrop(Entity entity,
         CallbackInfoReturnable<Boolean> cir) {
      // A true result cancels addFreshEntity with false: the entity is not added and the caller
      // sees a failed spawn.
      if (EntityBreakCapture.absorbSpawn((ServerLevel) (Object) this, entity)) {
         cir.setReturnValue(false);
      }
   }
}
