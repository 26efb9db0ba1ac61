// Stand-in for Minecraft's Options: the client options the mod reads.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** The resource packs in use, by id. */
    public final List<String> resourcePacks = new ArrayList<>();
    /** The GUI scale asked for, 0 for the largest that fits; the console's window is at 2. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(2);

    public OptionInstance<Integer> guiScale() { return guiScale; }
}
