/*
 * Wraps the server's recipe-placement packet handler so that, when tracking applies, the whole
 * placement runs inside PlayerSettlement.track for the sending player.
 */
package com.solvalio.endinv.mixin;

import com.solvalio.endinv.workshop.PlayerSettlement;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Runs recipe placement under settlement tracking when settlement is enabled and the
 * packet is handled on the server thread. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class PlaceRecipeSettlementMixin {

   @Shadow
   public ServerPlayer player;

   @WrapMethod(method = "handlePlaceRecipe")
   private void endinv$trackPlacement(ServerboundPlaceRecipePacket packet,
         Operation<Void> original) {
      // Both checks must hold; on any other thread, or with settlement disabled, the handler runs
      // untracked through the else branch.
      if (PlayerSettlement.enabled() && player.level().getServer().isSameThread()) {
         PlayerSettlement.track(player, () -> {
            original.call(packet);
            // The handler returns nothing, so the callback returns null to satisfy its return
            // type.
            return null;
         });
      } else {
         original.call(packet);
      }
   }
}
