// Stand-in for Minecraft's Entity: an id, a level, a position (nothing moves by itself here) and
// Fabric's attachments (the persistent ones are saved with its data).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements AttachmentTarget {
    private static final String ATTACHMENTS = "attachments";
    private final UUID uuid;
    private final RandomSource random;
    private Level level;
    private boolean removed;
    private Vec3 position = Vec3.ZERO;
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
        this.random = RandomSource.create(uuid.getLeastSignificantBits());
    }

    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public abstract Component getName();
    public String getPlainTextName() { return getName().getString(); }
    public Vec3 position() { return position; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(position.x()), (int) Math.floor(position.y()), (int) Math.floor(position.z())); }

    /** Damage on the server; true when it took it. An entity that cannot be hurt here takes none. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /** Drops the stack as an item entity where this entity stands. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        ItemEntity drop = new ItemEntity(level, position.x(), position.y(), position.z(), stack);
        level.addFreshEntity(drop);
        return drop;
    }
    /** Seeded from the entity's UUID, so a run repeats. */
    public RandomSource getRandom() { return random; }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }

    @Override
    public <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value != null) return value;
        if (type.initializer() == null) throw new IllegalArgumentException("Attachment type " + type.identifier() + " has no initializer");
        value = type.initializer().get();
        setAttached(type, value);
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
    }

    /** Writes the persistent attachments under "attachments", keyed by their type's id. */
    public void addAdditionalSaveData(ValueOutput output) {
        ValueOutput saved = output.child(ATTACHMENTS);
        attachments.forEach((type, value) -> store(saved, type, value));
    }

    @SuppressWarnings("unchecked")
    private static <A> void store(ValueOutput output, AttachmentType<A> type, Object value) {
        if (type.isPersistent()) output.store(type.identifier().toString(), type.persistenceCodec(), (A) value);
    }

    /** Reads back the attachments whose ids name registered persistent types; others are skipped. */
    public void readAdditionalSaveData(ValueInput input) {
        ValueInput saved = input.childOrEmpty(ATTACHMENTS);
        for (String id : saved.keySet()) {
            Identifier key = Identifier.tryParse(id);
            AttachmentType<?> type = key == null ? null : AttachmentRegistry.get(key);
            if (type != null && type.isPersistent()) saved.read(id, type.persistenceCodec()).ifPresent(v -> attachments.put(type, v));
        }
    }
}
