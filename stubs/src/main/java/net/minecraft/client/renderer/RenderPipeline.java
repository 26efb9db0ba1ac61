// Stand-in for Blaze3D's render pipeline: how a draw is made; only named here.
package net.minecraft.client.renderer;

public record RenderPipeline(String name) { }
