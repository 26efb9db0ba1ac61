/*
 * Carries a workshop theme id and whether clients may override it. STREAM_CODEC writes the theme,
 * capped at MAX_LENGTH, followed by the flag. fromConfig builds a payload from server config and
 * falls back to a default theme when the value is unusable. When handled outside a server player,
 * the payload forwards both values to clientReceiver, which does nothing until replaced.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.options.ServerConfigs;

import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record WorkshopThemePayload(String theme, boolean allowOverride) implements ModPacketPayload {
    /**
     * Shared by the codec and the constructor, so over-long ids fail on both encode and
     * construction.
     */
    public static final int MAX_LENGTH = 128;

    public static final CustomPacketPayload.Type<WorkshopThemePayload> TYPE = new CustomPacketPayload.Type<>(
            AbstractModInitializer.withModLocation("workshop_theme"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopThemePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUtf(payload.theme, MAX_LENGTH);
                buffer.writeBoolean(payload.allowOverride);
            },
            buffer -> new WorkshopThemePayload(buffer.readUtf(MAX_LENGTH), buffer.readBoolean())
    );

    /**
     * volatile, so a receiver installed on one thread is seen by the thread that handles packets.
     */
    public static volatile BiConsumer<String, Boolean> clientReceiver = (theme, allow) -> {
    };

    public WorkshopThemePayload {
        // A null theme throws NullPointerException here.
        if (theme.length() > MAX_LENGTH) {
            throw new IllegalArgumentException("Theme id too long");
        }
    }

    public static WorkshopThemePayload fromConfig() {
        var theme = ServerConfigs.WORKSHOP_THEME.get();
        // The length check comes before trim, so the trimmed id never exceeds MAX_LENGTH.
        if (theme == null || theme.isBlank() || theme.length() > MAX_LENGTH) theme = "emma_endinv:vanilla";
        return new WorkshopThemePayload(theme.trim(), ServerConfigs.WORKSHOP_THEME_CLIENT_OVERRIDE.get());
    }

    @Override
    public String id() {
        return "workshop_theme";
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        // A server receiving this payload ignores it.
        if (!(context.player() instanceof ServerPlayer)) {
            clientReceiver.accept(this.theme, this.allowOverride);
        }
    }
}
