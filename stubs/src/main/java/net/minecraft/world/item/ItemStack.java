// Stand-in for Minecraft's ItemStack: an item, a count and the components set on it.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Keeps components in a plain map with no item defaults, so get returns null for any type not set
 * on the stack, and stack size and durability come from the Item's fields, unlike Minecraft, where
 * both are item components. OPTIONAL_CODEC reads a missing count as 0 and so as the empty stack,
 * where Minecraft's defaults it to 1; the stream codec sends the id and the components as JSON
 * text, not as registry ids and binary components. getDisplayName gives plain bracketed text
 * without Minecraft's styling or hover.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** Id, count and components; the empty stack is air with count 0. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 0).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, (item, count, patch) -> count <= 0 ? EMPTY : new ItemStack(item, count, patch)));

    /** The count, then for a non-empty stack its id and its components as JSON text. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.getCount());
                if (stack.isEmpty()) return;
                buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), 256);
                buf.writeUtf(DataComponentPatch.CODEC.encodeStart(JsonOps.INSTANCE, stack.getComponentsPatch()).getOrThrow().toString(), 262144);
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(buf.readUtf(256)));
                return new ItemStack(item, count, DataComponentPatch.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf(262144))).getOrThrow());
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Item item, int count, DataComponentPatch patch) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
        components.putAll(patch.values());
    }

    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    /** A stack counted down to 0 keeps its item, so a stored kind at 0 can still be shown. */
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return Math.max(0, count); }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    public boolean is(Item other) { return getItem() == other; }

    public int getMaxStackSize() { return isDamageableItem() ? 1 : item.getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1; }
    public boolean isDamageableItem() { return item.getMaxDamage() > 0; }
    public int getMaxDamage() { return item.getMaxDamage(); }
    public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (this == EMPTY || item == Items.AIR) return EMPTY;
        return new ItemStack(item, n, getComponentsPatch());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (this == EMPTY) return old;
        if (value == null) components.remove(type); else components.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<T> type) {
        T old = get(type);
        if (this != EMPTY) components.remove(type);
        return old;
    }

    public DataComponentPatch getComponentsPatch() { return new DataComponentPatch(components); }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : item.getName();
    }

    public Component getDisplayName() {
        return Component.literal("[" + getHoverName().getString() + "]");
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
