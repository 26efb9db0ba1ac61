// Stand-in for Minecraft's Options: the client options the mod reads.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** The resource packs in use, by id. */
    public final List<String> resourcePacks = new ArrayList<>();
}
