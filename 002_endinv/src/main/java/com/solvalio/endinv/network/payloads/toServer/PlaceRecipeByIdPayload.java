package com.solvalio.endinv.network.payloads.toServer;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

/**
 * A recipe viewer's transfer: place {@code recipe} into the crafting station of the open Workshop
 * menu {@code containerId}, as many times as fit when {@code maxTransfer}. The viewer switches the
 * station before it sends this.
 */
public record PlaceRecipeByIdPayload(int containerId, ResourceKey<Recipe<?>> recipe, boolean maxTransfer) implements ModPacketPayload {
    public static final Type<PlaceRecipeByIdPayload> TYPE = new Type<>(AbstractModInitializer.withModLocation("place_recipe_by_id"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlaceRecipeByIdPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> { b.writeVarInt(p.containerId); b.writeUtf(p.recipe.identifier().toString(), 256); b.writeBoolean(p.maxTransfer); },
            b -> new PlaceRecipeByIdPayload(b.readVarInt(), ResourceKey.create(Registries.RECIPE, Identifier.parse(b.readUtf(256))),
                    b.readBoolean()));

    @Override
    public String id() {
        return "place_recipe_by_id";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** The placement into the open Workshop menu comes with that menu; until then nothing is placed. */
    @Override
    public void handle(ModPacketContext context) { }
}
