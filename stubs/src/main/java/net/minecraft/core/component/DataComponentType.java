// Stand-in for Minecraft's DataComponentType: the key of one item component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) { this.name = name; }

    public String name() { return name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
