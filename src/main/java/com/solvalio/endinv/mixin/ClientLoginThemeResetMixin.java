/*
 * Hooks the client's login handling so that a workshop theme sent by an earlier server does not
 * carry over into the new session.
 */
package com.solvalio.endinv.mixin;

import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Clears the server-supplied workshop theme when the client handles a login packet. */
@Mixin(ClientPacketListener.class)
public class ClientLoginThemeResetMixin {

   /**
    * Runs at HEAD, so the reset happens before any of the login packet's own handling.
    */
   @Inject(method = "handleLogin", at = @At("HEAD"))
   private void endinv$resetServerTheme(ClientboundLoginPacket packet, CallbackInfo ci) {
      ThemeRegistry.resetServer();
   }
}
