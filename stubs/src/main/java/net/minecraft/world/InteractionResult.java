// Stand-in for Minecraft's InteractionResult: whether a use was handled (and vanilla skipped), or
// passed on to the next handler and vanilla.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
