/*
 * Builds copies of progress sprites in which pixels that equal the background beneath them become
 * transparent, registers each copy as a dynamic texture and caches the outcome per key. get builds
 * at most once per key; failures are cached as empty too, so a missing sprite is not reread until
 * clear releases every texture and empties the cache. The requested size is not part of the key,
 * so the first caller's size decides the texture for all later calls with the same key.
 */
package com.solvalio.endinv.client.gui.workshop;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * Progress sprites masked against their background. Pixels of the sprite that
 * exactly match the background at the same spot, or are fully transparent,
 * become transparent; the rest is kept, optionally recolored for the theme.
 */
public final class MaskedProgressSprites {
	private MaskedProgressSprites() {}

	/**
	 * scale is how many texture pixels stand for one requested unit.
	 */
	public record Masked(Identifier texture, int scale) {}
	private record Key(Identifier sprite, Identifier background, int bgX, int bgY,
	                   int tint, int accent, boolean recolor) {}

	private static final Map<Key, Optional<Masked>> BUILT = new HashMap<>();
	/**
	 * Grows with every build and is not reset by clear, so generated ids never repeat.
	 */
	private static int next;

	/** Release every generated texture and forget the cache. */
	public static void clear() {
		TextureManager textures = Minecraft.getInstance().getTextureManager();
		BUILT.values().forEach(m -> m.ifPresent(s -> textures.release(s.texture())));
		BUILT.clear();
	}

	public static Optional<Masked> get(Identifier sprite, int requestedWidth, int requestedHeight,
	                                   Identifier background, int bgX, int bgY,
	                                   int themeTint, int recipeAccent, boolean themeOwnedSprite) {
		return BUILT.computeIfAbsent(new Key(sprite, background, bgX, bgY,
				themeTint, recipeAccent, themeOwnedSprite), key -> build(key, requestedWidth, requestedHeight));
	}

	private static Optional<Masked> build(Key key, int requestedWidth, int requestedHeight) {
		// The sprite id maps to textures/gui/sprites/<path>.png in its namespace; the background
		// id is used as a full resource path.
		Identifier spritePath = Identifier.fromNamespaceAndPath(
				key.sprite().getNamespace(), "textures/gui/sprites/" + key.sprite().getPath() + ".png");
		try (NativeImage spr = read(spritePath); NativeImage bg = read(key.background())) {
			// A 48-pixel-wide sprite requested at 24 gives scale 2; bgScale treats the background
			// as 256 units wide, so a 512-pixel background gives 2.
			int scale = Math.max(1, spr.getWidth() / requestedWidth);
			int bgScale = Math.max(1, bg.getWidth() / 256);
			int width = requestedWidth * scale;
			// Rows and columns past the sprite's own size are never written.
			int height = Math.min(spr.getHeight(), requestedHeight * scale);
			NativeImage out = new NativeImage(width, requestedHeight * scale, true);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < Math.min(width, spr.getWidth()); x++) {
					int p = spr.getPixel(x, y);
					// Maps a sprite pixel to the background: bgX 10, bgScale 2, scale 1 and x 3
					// sample column 26.
					int sampleX = key.bgX() * bgScale + x * bgScale / scale;
					int sampleY = key.bgY() * bgScale + y * bgScale / scale;
					// Samples outside the background are never hollow.
					boolean hollow = sampleX < bg.getWidth() && sampleY < bg.getHeight()
						&& bg.getPixel(sampleX, sampleY) == p;
					out.setPixel(x, y, hollow || p >>> 24 == 0 ? 0
						: key.recolor() ? recolor(p, key.tint(), key.accent()) : p);
				}
			}
			Identifier id = Identifier.fromNamespaceAndPath("emma_endinv",
					"dynamic/masked_progress_" + next++);
			Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(id::toString, out));
			return Optional.of(new Masked(id, scale));
		} catch (IOException | RuntimeException unreadable) {
			return Optional.empty();
		}
	}

	private static NativeImage read(Identifier path) throws IOException {
		// A missing resource is turned into an IOException so build handles it with read errors.
		Resource resource = Minecraft.getInstance().getResourceManager().getResource(path)
				.orElseThrow(() -> new IOException("missing " + path));
		try (InputStream in = resource.open()) {
			return NativeImage.read(in);
		}
	}

	/**
	 * Colored pixels are kept. Pure white becomes the accent color; other grays
	 * are multiplied by the tint.
	 */
	static int recolor(int argb, int tint, int accent) {
		int a = argb >>> 24;
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		// Only grays, where red, green and blue are equal, are recolored.
		if (r != g || g != b) return argb;
		if (r == 255) return (a << 24) | (accent & 0xFFFFFF);
		int tr = (tint >> 16) & 0xFF;
		int tg = (tint >> 8) & 0xFF;
		int tb = tint & 0xFF;
		// Each channel is scaled by the tint: gray 128 with a tint channel of 0x80 gives 128 * 128
		// / 255 = 64.
		return (a << 24) | ((r * tr / 255) << 16) | ((g * tg / 255) << 8) | (b * tb / 255);
	}
}
