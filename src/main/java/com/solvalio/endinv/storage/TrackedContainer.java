package com.solvalio.endinv.storage;

import com.solvalio.endinv.util.ItemStackLike;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A tracked container as it was last seen: where it stands, whose it is, who may see it and a
 * snapshot of its contents, direct and inside containers within it (shulker boxes). The snapshot
 * is a report only: its items count as not available wherever it is shown.
 *
 * @param updated when the snapshot was taken, in wall-clock milliseconds; 0 or less when unknown
 */
public record TrackedContainer(ResourceKey<Level> dimension, BlockPos pos, UUID owner, String ownerName,
                               String displayName, Visibility visibility, List<ItemStackLike> items,
                               List<ItemStackLike> nested, long updated) {
    /** The most kinds a snapshot list carries to a client. */
    public static final int MAX_KINDS = 1024;
    public static final Codec<TrackedContainer> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceKey.<Level>codec(Registries.DIMENSION).fieldOf("dimension").forGetter(TrackedContainer::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(TrackedContainer::pos),
            UUIDUtil.CODEC.fieldOf("owner").forGetter(TrackedContainer::owner),
            Codec.STRING.fieldOf("owner_name").forGetter(TrackedContainer::ownerName),
            Codec.STRING.fieldOf("name").forGetter(TrackedContainer::displayName),
            Codec.STRING.xmap(Visibility::valueOf, Enum::name).fieldOf("visibility").forGetter(TrackedContainer::visibility),
            ItemStackLike.CODEC.listOf().fieldOf("items").forGetter(TrackedContainer::items),
            ItemStackLike.CODEC.listOf().fieldOf("nested").forGetter(TrackedContainer::nested),
            Codec.LONG.fieldOf("updated").forGetter(TrackedContainer::updated)
    ).apply(i, TrackedContainer::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, TrackedContainer> STREAM_CODEC = StreamCodec.of((b, c) -> {
        b.writeUtf(c.dimension.identifier().toString(), 256);
        b.writeBlockPos(c.pos);
        b.writeUUID(c.owner);
        b.writeUtf(c.ownerName, 64);
        b.writeUtf(c.displayName, 256);
        b.writeEnum(c.visibility);
        for (List<ItemStackLike> list : List.of(c.items, c.nested)) {
            b.writeVarInt(list.size());
            list.forEach(s -> ItemStackLike.STREAM_CODEC.encode(b, s));
        }
        b.writeLong(c.updated);
    }, b -> new TrackedContainer(ResourceKey.create(Registries.DIMENSION, Identifier.parse(b.readUtf(256))), b.readBlockPos(),
            b.readUUID(), b.readUtf(64), b.readUtf(256), b.readEnum(Visibility.class), readKinds(b), readKinds(b), b.readLong()));

    public TrackedContainer {
        // Snapshots are shared between readers, so their lists must not change under them.
        items = List.copyOf(items);
        nested = List.copyOf(nested);
        if (items.size() > MAX_KINDS || nested.size() > MAX_KINDS) throw new IllegalArgumentException("Snapshot too large");
    }

    /** Who besides the owner may see the container: nobody, the owner's team, everyone. */
    public enum Visibility { OWNER, TEAM, PUBLIC }

    /** The container's identity in the index: its dimension and position. */
    public StorageIndex.Key key() {
        return new StorageIndex.Key(dimension, pos);
    }

    /** The count is checked before any kind is read, so an oversized count fails as a DecoderException. */
    private static List<ItemStackLike> readKinds(RegistryFriendlyByteBuf b) {
        int n = b.readVarInt();
        if (n < 0 || n > MAX_KINDS) throw new DecoderException("Snapshot too large");
        List<ItemStackLike> kinds = new ArrayList<>();
        for (int i = 0; i < n; i++) kinds.add(ItemStackLike.STREAM_CODEC.decode(b));
        return kinds;
    }
}
