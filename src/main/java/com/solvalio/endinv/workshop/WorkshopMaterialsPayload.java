/*
 * Carries the server's answer to a materials request to the client. The static of method builds it
 * from a request and a WorkshopOperations view, trimming the message, names, items and rows to the
 * caps the compact constructor enforces. STREAM_CODEC writes the fields in a fixed order and reads
 * them back in the same order, checking each count against its cap before reading any elements. On
 * arrival, handle passes the payload to clientReceiver only when the receiving player is not a
 * server player.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.util.ItemStackLike;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * The materials reply in one packet: status and message, the names of the searched
 * sources, the list's items and one resolved row per ingredient, all computed
 * server-side. Names, items and rows are capped.
 */
public record WorkshopMaterialsPayload(UUID source, String name, WorkshopOperations.Status status,
                                       String message, boolean found, boolean editable,
                                       List<String> names, List<ItemStackLike> items,
                                       List<Row> rows, int sourcesChecked,
                                       boolean sourcesTruncated, int trackedVisible) implements ModPacketPayload {

    /**
     * The path here matches the string returned by id().
     */
    public static final CustomPacketPayload.Type<WorkshopMaterialsPayload> TYPE = new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("workshop_materials"));
    /** Most source names in one reply. */
    public static final int MAX_NAMES = 32;
    /** Most list items, and most rows, in one reply. */
    public static final int MAX_ITEMS = 128;

    /**
     * Encoder and decoder must stay field-for-field in the same order; a change to one side needs
     * the same change to the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopMaterialsPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeUUID(p.source);
                // The 48-character limit here must match readUtf(48) in the decoder below.
                b.writeUtf(p.name, 48);
                b.writeEnum(p.status);
                b.writeUtf(p.message, 256);
                b.writeBoolean(p.found);
                b.writeBoolean(p.editable);
                // Each list goes out as a VarInt count followed by its elements, which is the form
                // length() checks on read.
                b.writeVarInt(p.names.size());
                p.names.forEach(n -> b.writeUtf(n, 48));
                writeItems(b, p.items);
                b.writeVarInt(p.rows.size());
                for (Row r : p.rows) {
                    ItemStackLike.STREAM_CODEC.encode(b, r.item());
                    b.writeVarInt(r.here());
                    b.writeVarInt(r.elsewhere());
                    b.writeVarInt(r.tracked());
                    b.writeVarInt(r.trackedNested());
                    b.writeVarInt(r.missing());
                }
                // These three trailing fields are read last by the decoder, as the final
                // constructor arguments.
                b.writeVarInt(p.sourcesChecked);
                b.writeBoolean(p.sourcesTruncated);
                b.writeVarInt(p.trackedVisible);
            },
            b -> {
                UUID source = b.readUUID();
                String name = b.readUtf(48);
                WorkshopOperations.Status status = b.readEnum(WorkshopOperations.Status.class);
                String message = b.readUtf(256);
                boolean found = b.readBoolean();
                boolean editable = b.readBoolean();
                List<String> names = new ArrayList<>();
                // The count is checked against MAX_NAMES before any name is read.
                for (int n = length(b, MAX_NAMES); n > 0; n--) names.add(b.readUtf(48));
                List<ItemStackLike> items = readItems(b);
                List<Row> rows = new ArrayList<>();
                for (int n = length(b, MAX_ITEMS); n > 0; n--) {
                    // Java evaluates constructor arguments left to right, so the item and then
                    // here, elsewhere, tracked, trackedNested and missing are read in the order
                    // they were written.
                    rows.add(new Row(ItemStackLike.STREAM_CODEC.decode(b), b.readVarInt(), b.readVarInt(),
                            b.readVarInt(), b.readVarInt(), b.readVarInt()));
                }
                // The last three arguments are read after all rows, again left to right:
                // sourcesChecked, sourcesTruncated, trackedVisible.
                return new WorkshopMaterialsPayload(source, name, status, message, found, editable,
                        names, items, rows, b.readVarInt(), b.readBoolean(), b.readVarInt());
            }
    );

    /** One ingredient, resolved: the needed item and the counts found for it. */
    public record Row(ItemStackLike item, int here, int elsewhere, int tracked,
                      int trackedNested, int missing) {
    }

    /**
     * Copies the three lists into unmodifiable snapshots and throws IllegalArgumentException for a
     * reply over the caps; a null list or element fails inside List.copyOf.
     */
    public WorkshopMaterialsPayload {
        Objects.requireNonNull(source);
        Objects.requireNonNull(status);
        names = List.copyOf(names);
        items = List.copyOf(items);
        rows = List.copyOf(rows);
        if (message.length() > 256 || names.size() > MAX_NAMES
                || items.size() > MAX_ITEMS || rows.size() > MAX_ITEMS)
            throw new IllegalArgumentException("Materials reply too large");
    }

    /** True when a list was found and no row is missing anything. */
    public boolean ready() {
        // With found true and no rows, allMatch on an empty stream gives true, so a found but
        // empty list counts as ready; a reply with found false is never ready.
        return found && rows.stream().allMatch(r -> r.missing() == 0);
    }

    /**
     * Trims every capped part before construction so the constructor's size check does not throw.
     * For example, a 300-character message keeps its first 256 characters, and a preview with 200
     * rows keeps its first 128.
     */
    static WorkshopMaterialsPayload of(WorkshopMaterialsRequestPayload request,
                                       WorkshopOperations.MaterialsView view) {
        String message = view.message().length() > 256
                ? view.message().substring(0, 256) : view.message();
        // Without a preview, rows are empty and the three source figures fall back to 0, false and
        // 0; found reflects only whether the view holds a list.
        Optional<MaterialSources.Combined> preview = view.preview();
        List<Row> rows = preview.map(p -> p.rows().stream().limit(MAX_ITEMS).map(r -> new Row(
                ItemStackLike.asKey(r.item(), r.needed()),
                r.usableHere(), r.usableElsewhere(),
                r.trackedCount(), r.trackedNested(), r.missing()
        )).toList()).orElse(List.of());
        return new WorkshopMaterialsPayload(
                request.source(), request.name(),
                view.status(), message, view.list().isPresent(), view.editable(),
                view.names().stream().limit(MAX_NAMES).toList(),
                view.list().orElse(List.of()).stream().limit(MAX_ITEMS).toList(),
                rows,
                preview.map(MaterialSources.Combined::sourcesChecked).orElse(0),
                preview.map(MaterialSources.Combined::sourcesTruncated).orElse(false),
                preview.map(MaterialSources.Combined::trackedVisible).orElse(0)
        );
    }

    /**
     * Also used by WorkshopMaterialsRequestPayload for its two edit lists.
     */
    static void writeItems(RegistryFriendlyByteBuf b, List<ItemStackLike> items) {
        b.writeVarInt(items.size());
        items.forEach(i -> ItemStackLike.STREAM_CODEC.encode(b, i));
    }

    static List<ItemStackLike> readItems(RegistryFriendlyByteBuf b) {
        // The count is validated before the ArrayList is sized, so the preallocated capacity never
        // exceeds MAX_ITEMS.
        int n = length(b, MAX_ITEMS);
        List<ItemStackLike> items = new ArrayList<>(n);
        for (int i = 0; i < n; i++) items.add(ItemStackLike.STREAM_CODEC.decode(b));
        return items;
    }

    private static int length(RegistryFriendlyByteBuf b, int max) {
        int n = b.readVarInt();
        // A VarInt can decode to a negative number, so both bounds are checked; either failure
        // aborts decoding with DecoderException.
        if (n < 0 || n > max) throw new DecoderException("Materials list too large");
        return n;
    }

    @Override
    public String id() {
        return "workshop_materials";
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        // Only the client side acts on this payload; a server player receiving it is ignored.
        if (!(context.player() instanceof ServerPlayer)) clientReceiver.accept(this);
    }

    /**
     * Defaults to a no-op until the client installs a receiver; volatile so a receiver assigned on
     * one thread is seen by the thread running handle.
     */
    public static volatile Consumer<WorkshopMaterialsPayload> clientReceiver = ignored -> {
    };
}
