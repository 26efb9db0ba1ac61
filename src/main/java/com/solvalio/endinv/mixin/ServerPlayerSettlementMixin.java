/*
 * Both hooks run at TAIL, after vanilla has written or read its own fields, and key the stamp by
 * the player's UUID.
 */
package com.solvalio.endinv.mixin;

import com.solvalio.endinv.workshop.PlayerSettlement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stores the player's settled generation stamp in the player save data and reports it
 * back to {@link PlayerSettlement} when the data is loaded. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerSettlementMixin {

   @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
   private void endinv$writeSettledGen(ValueOutput output, CallbackInfo ci) {
      // While settlement is disabled no stamp is written, so the key is left out of the save.
      if (PlayerSettlement.enabled()) {
         // The key name must match the one read below.
         output.putLong("emma_endinv_settled_gen",
               PlayerSettlement.stampFor(((ServerPlayer) (Object) this).getUUID()));
      }
   }

   @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
   private void endinv$readSettledGen(ValueInput input, CallbackInfo ci) {
      // Reading is not gated on enabled(); a save without the key reports 0 to fileLoaded.
      PlayerSettlement.fileLoaded(((ServerPlayer) (Object) this).getUUID(),
            input.getLongOr("emma_endinv_settled_gen", 0L));
   }
}
