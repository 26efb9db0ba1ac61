// Stand-in for Minecraft's DataSlot: one int of menu state (a cost, a progress) sent to the client.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    /** A data slot holding its own value. */
    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override public int get() { return value; }
            @Override public void set(int value) { this.value = value; }
        };
    }
}
