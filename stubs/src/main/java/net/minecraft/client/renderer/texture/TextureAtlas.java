// Stand-in for Minecraft's TextureAtlas: the GUI sprites, each a PNG under
// assets/<namespace>/textures/gui/sprites/ on the class path; an unknown id gives the missing sprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureAtlas {
    private final ResourceManager resources;
    private final Object missing = new Object();

    TextureAtlas(ResourceManager resources) { this.resources = resources; }

    public Object getSprite(Identifier sprite) {
        return resources.getResource(Identifier.fromNamespaceAndPath(sprite.getNamespace(), "textures/gui/sprites/" + sprite.getPath() + ".png"))
                .<Object>map(r -> sprite).orElse(missing);
    }

    public Object missingSprite() { return missing; }
}
