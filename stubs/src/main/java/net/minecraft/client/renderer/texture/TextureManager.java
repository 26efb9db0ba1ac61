// Stand-in for Minecraft's TextureManager: the textures a client has made, by id; a released one is closed.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) { textures.put(id, texture); }

    public void release(Identifier id) {
        DynamicTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }
}
