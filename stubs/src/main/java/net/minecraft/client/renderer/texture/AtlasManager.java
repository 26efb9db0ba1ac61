// Stand-in for Minecraft's AtlasManager: the texture atlases by id; here only the GUI atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class AtlasManager {
    private final TextureAtlas gui;

    public AtlasManager(ResourceManager resources) { gui = new TextureAtlas(resources); }

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        if (!id.equals(AtlasIds.GUI)) throw new IllegalArgumentException("No atlas " + id);
        return gui;
    }
}
