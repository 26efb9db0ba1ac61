/*
 * Takes over the write step of saved-data storage for one data type, the endless inventory, and
 * leaves every other type to vanilla.
 */
package com.solvalio.endinv.mixin;

import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.data.StorageCheckpoint;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Writes the endless inventory saved data through {@link StorageCheckpoint} instead of the
 * vanilla writer. On failure the data is marked dirty so the save is retried.
 */
@Mixin(SavedDataStorage.class)
public abstract class WorkshopSavedDataMixin {

   /**
    * Shadowed so the checkpoint goes to the same file path vanilla would use; the body here is
    * never run.
    */
   @Shadow
   private Path getDataFile(Identifier id) {
      throw new AssertionError();
   }

   @Inject(method = "tryWrite", at = @At("HEAD"), cancellable = true)
   private void workshop$atomicSave(SavedDataType<?> type, CompoundTag tag, CallbackInfo ci) {
      // Other data types return before cancelling, so vanilla writes them as usual.
      if (!type.id().equals(EndlessInventoryData.DATA_TYPE.id())) {
         return;
      }
      try {
         StorageCheckpoint.write(getDataFile(type.id()), tag);
      } catch (Exception e) {
         // Dirtying is skipped when the level data field is null.
         if (ServerLevelEndInv.levelEndInvData != null) {
            ServerLevelEndInv.levelEndInvData.setDirty();
         }
         LogUtils.getLogger().error(
               "Workshop checkpoint failed; existing checkpoint retained, retry required", e);
      }
      // Cancels on success and failure alike, so vanilla's writer never runs for this type.
      ci.cancel();
   }
}
