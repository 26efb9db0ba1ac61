package com.solvalio.endinv.mixin;

import com.solvalio.endinv.FabricSettlement;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.PlayerDataStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Marks each player-file write for crash-safe saves; the logic is in {@link FabricSettlement}. */
@Mixin(PlayerDataStorage.class)
public abstract class PlayerDataStorageSettlementMixin {

   @Inject(method = "save", at = @At("HEAD"))
   private void endinv$beforeSave(Player player, CallbackInfo ci,
         @Share("save") LocalRef<FabricSettlement.Save> save) {
      // Shared with the RETURN handler of the same call, so nested or concurrent saves of other
      // players each keep their own file identity.
      save.set(FabricSettlement.beforeSave((PlayerDataStorage) (Object) this, player));
   }

   @Inject(method = "save", at = @At("RETURN"))
   private void endinv$afterSave(Player player, CallbackInfo ci,
         @Share("save") LocalRef<FabricSettlement.Save> save) {
      FabricSettlement.afterSave(save.get());
   }
}
