/*
 * Carries a workshop state report from the server to a client: identifiers, the session's highest
 * sequence, the storage revision, an editable flag, a status message, preset and filter summaries,
 * moved and missing item lists, blocked slot numbers and the player's sharing rights. STREAM_CODEC
 * writes the fields in one fixed order and reads them back in that same order. Each list length is
 * read through length(), so an oversized count fails before any element is read. Every instance,
 * decoded ones included, passes the compact constructor, which makes immutable copies and enforces
 * the same size caps the codec uses. On the receiving client, handle passes the payload to
 * whatever consumer setClientReceiver installed.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.util.ItemKey;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record WorkshopReplyPayload(UUID view, UUID request, UUID source, UUID session, long highest,
        long revision, boolean editable, String message, List<String> presets,
        List<ItemAmount> moved, List<ItemAmount> missing, List<Integer> blocked,
        DepositFilter.Mode filterMode, List<String> filterRules,
        List<String> personalPresets, int rights, int defaultRights,
        Map<String, Integer> roles)
        implements ModPacketPayload {
    public static final CustomPacketPayload.Type<WorkshopReplyPayload> TYPE =
            new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("workshop_reply"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopReplyPayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> {
        // The encoder and decoder must stay in lockstep: each list is a VarInt count followed by
        // its elements. Any field added, removed or reordered on one side must change the other as
        // well.
        b.writeUUID(p.view); b.writeUUID(p.request); b.writeUUID(p.source); b.writeUUID(p.session);
        b.writeLong(p.highest); b.writeLong(p.revision); b.writeBoolean(p.editable);
        // The string caps for the message, preset names and filter rules (512, 48, 160) match the
        // decoder's readUtf limits and the constructor's checks, so a record that passed the
        // constructor fits the wire format.
        b.writeUtf(p.message, 512); b.writeVarInt(p.presets.size());
        p.presets.forEach(n -> b.writeUtf(n, 48)); b.writeVarInt(p.moved.size());
        p.moved.forEach(i -> i.encode(b)); b.writeVarInt(p.missing.size());
        p.missing.forEach(i -> i.encode(b)); b.writeVarInt(p.blocked.size());
        p.blocked.forEach(b::writeVarInt); b.writeEnum(p.filterMode); b.writeVarInt(p.filterRules.size());
        p.filterRules.forEach(r -> b.writeUtf(r, 160)); b.writeVarInt(p.personalPresets.size());
        p.personalPresets.forEach(r -> b.writeUtf(r, 48)); b.writeVarInt(p.rights); b.writeVarInt(p.defaultRights);
        b.writeVarInt(p.roles.size());
        p.roles.forEach((name, mask) -> { b.writeUtf(name, 32); b.writeVarInt(mask); });
    }, b -> {
        // Each count read via length() uses the same ceiling as the constructor, e.g. at most 41
        // blocked slots. A corrupt count such as 100000 becomes a DecoderException instead of a
        // long loop.
        UUID view = b.readUUID(); UUID request = b.readUUID(); UUID source = b.readUUID(); UUID session = b.readUUID();
        long highest = b.readLong(); long revision = b.readLong(); boolean editable = b.readBoolean();
        String message = b.readUtf(512); List<String> names = new ArrayList<>();
        for (int n = length(b, 32); n > 0; n--) names.add(b.readUtf(48));
        List<ItemAmount> moved = new ArrayList<>();
        List<ItemAmount> missing = new ArrayList<>();
        for (int n = length(b, 128); n > 0; n--) moved.add(ItemAmount.decode(b));
        for (int n = length(b, 128); n > 0; n--) missing.add(ItemAmount.decode(b));
        List<Integer> blocked = new ArrayList<>();
        for (int n = length(b, 41); n > 0; n--) blocked.add(b.readVarInt());
        // readEnum works by ordinal, so DepositFilter.Mode must declare its constants in the same
        // order on both ends.
        DepositFilter.Mode mode = b.readEnum(DepositFilter.Mode.class);
        List<String> rules = new ArrayList<>();
        for (int n = length(b, 128); n > 0; n--) rules.add(b.readUtf(160));
        List<String> personal = new ArrayList<>();
        for (int n = length(b, 32); n > 0; n--) personal.add(b.readUtf(48));
        int rights = b.readVarInt(); int defaults = b.readVarInt();
        Map<String, Integer> roles = new LinkedHashMap<>();
        // Roles are collected in arrival order, but the compact constructor's Map.copyOf does not
        // promise to keep that order.
        for (int n = length(b, 64); n > 0; n--) roles.put(b.readUtf(32), b.readVarInt());
        return new WorkshopReplyPayload(view, request, source, session, highest, revision, editable, message,
                names, moved, missing, blocked, mode, rules, personal, rights, defaults, roles);
    });
    /**
     * Defaults to a no-op, so payloads that arrive before setClientReceiver is called are dropped.
     * The field is static, so one receiver serves every instance.
     */
    private static Consumer<WorkshopReplyPayload> clientReceiver = ignored -> {};

    /**
     * Overload without a role summary; roles become an empty map.
     */
    public WorkshopReplyPayload(UUID view, UUID request, UUID source, UUID session,
                                long highest, long revision, boolean editable,
                                String message, List<String> presets, List<ItemAmount> moved,
                                List<ItemAmount> missing, List<Integer> blocked,
                                DepositFilter.Mode filterMode, List<String> filterRules,
                                List<String> personalPresets, int rights, int defaultRights) {
        this(view, request, source, session, highest, revision, editable, message, presets,
                moved, missing, blocked,
                filterMode, filterRules, personalPresets, rights, defaultRights, Map.of());
    }

    /**
     * Derives rights from editable: SharingRights.ALL when editable, otherwise USE. Default rights
     * are always USE here.
     */
    public WorkshopReplyPayload(UUID view, UUID request, UUID source, UUID session,
                                long highest, long revision, boolean editable,
                                String message, List<String> presets, List<ItemAmount> moved,
                                List<ItemAmount> missing, List<Integer> blocked,
                                DepositFilter.Mode filterMode, List<String> filterRules,
                                List<String> personalPresets) {
        this(view, request, source, session, highest, revision, editable, message, presets,
                moved, missing, blocked,
                filterMode, filterRules, personalPresets,
                editable ? SharingRights.ALL : SharingRights.USE,
                SharingRights.USE);
    }
    /**
     * Overload for replies without filter data: filter mode ALL and no rules, then no personal
     * presets through the 15-argument form.
     */
    public WorkshopReplyPayload(UUID view, UUID request, UUID source, UUID session,
                                long highest, long revision, boolean editable,
                                String message, List<String> presets, List<ItemAmount> moved,
                                List<ItemAmount> missing, List<Integer> blocked) {
        this(view, request, source, session, highest, revision, editable, message,
                presets, moved, missing, blocked, DepositFilter.Mode.ALL, List.of());
    }

    /**
     * Adds an empty personal preset list and continues to the overload that derives rights from
     * editable.
     */
    public WorkshopReplyPayload(UUID view, UUID request, UUID source, UUID session,
                                long highest, long revision, boolean editable,
                                String message, List<String> presets, List<ItemAmount> moved,
                                List<ItemAmount> missing, List<Integer> blocked,
                                DepositFilter.Mode filterMode, List<String> filterRules) {
        this(view, request, source, session, highest, revision, editable, message,
                presets, moved, missing, blocked, filterMode, filterRules, List.of());
    }
    /**
     * Runs on every construction path, decoding included, so received payloads are held to the
     * same limits as sent ones. Collections are swapped for immutable copies before checking, so
     * later changes to the caller's lists cannot affect the record; the copy methods also reject
     * null elements.
     */
    public WorkshopReplyPayload {
        roles = Map.copyOf(roles);
        if (roles.size() > 64 || roles.values().stream()
                .anyMatch(n -> n < 0 || n > SharingRights.ALL))
            throw new IllegalArgumentException("Invalid role summary");
        roles.keySet().forEach(SharingRights::validateRole);
        // rights may reach SharingRights.ALL, but defaultRights may only go up to
        // SharingRights.USE.
        if (rights < 0 || rights > SharingRights.ALL
                || defaultRights < 0 || defaultRights > SharingRights.USE)
            throw new IllegalArgumentException("Invalid rights summary");
        personalPresets = List.copyOf(personalPresets);
        // Unlike shared preset names, personal preset names must also be non-blank.
        if (personalPresets.size() > 32
                || personalPresets.stream().anyMatch(n -> n.isBlank() || n.length() > 48))
            throw new IllegalArgumentException("Personal preset summary too large");
        filterRules = List.copyOf(filterRules);
        Objects.requireNonNull(filterMode);
        if (filterRules.size() > 128
                || filterRules.stream().anyMatch(r -> r.length() > 160))
            throw new IllegalArgumentException("Filter summary too large");
        presets = List.copyOf(presets); moved = List.copyOf(moved);
        missing = List.copyOf(missing); blocked = List.copyOf(blocked);
        if (message.length() > 512 || presets.size() > 32 || moved.size() > 128
                || missing.size() > 128 || blocked.size() > 41
                || presets.stream().anyMatch(n -> n.length() > 48)) {
            throw new IllegalArgumentException("Workshop reply too large");
        }
    }
    /**
     * readVarInt can return a negative int, so both bounds are checked before the value is used as
     * a loop count.
     */
    private static int length(RegistryFriendlyByteBuf b, int max) {
        int n = b.readVarInt();
        if (n < 0 || n > max) throw new DecoderException("Workshop list too large");
        return n;
    }
    public static void setClientReceiver(Consumer<WorkshopReplyPayload> receiver) {
        clientReceiver = Objects.requireNonNull(receiver);
    }
    public String id() { return "workshop_reply"; }
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    public void handle(ModPacketContext context) {
        // Acts only when the context's player is not a ServerPlayer, so a server that receives
        // this payload ignores it.
        if (!(context.player() instanceof ServerPlayer)) clientReceiver.accept(this);
    }
    /**
     * One item line in a reply: registry id, display label and count, limited to 256 and 96
     * characters and a count of zero or more.
     */
    public record ItemAmount(String id, String label, int count) {
        public ItemAmount {
            if (id.length() > 256 || label.length() > 96 || count < 0) {
                throw new IllegalArgumentException("Invalid item summary");
            }
        }
        public static ItemAmount of(ItemKey key, int count) {
            String label = key.toStack(1).getHoverName().getString();
            // Labels longer than 96 chars are cut to 96, or to 95 when char 95 is a high
            // surrogate, so a surrogate pair is never split. For example, a 100-char label whose
            // index 95 starts an emoji becomes 95 chars.
            if (label.length() > 96) {
                label = label.substring(0, Character.isHighSurrogate(label.charAt(95))
                        ? 95 : 96);
            }
            // The id is the item's registry key as a string, which keeps it within the 256-char
            // cap the constructor checks.
            return new ItemAmount(BuiltInRegistries.ITEM.getKey(key.item()).toString(), label, count);
        }
        private void encode(RegistryFriendlyByteBuf b) {
            b.writeUtf(id, 256); b.writeUtf(label, 96); b.writeVarInt(count);
        }
        private static ItemAmount decode(RegistryFriendlyByteBuf b) {
            return new ItemAmount(b.readUtf(256), b.readUtf(96), b.readVarInt());
        }
    }
}
