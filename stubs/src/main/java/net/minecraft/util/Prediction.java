// Stand-in for Minecraft's Prediction: whether the client predicted an inventory change.
package net.minecraft.util;

public enum Prediction { SERVER_ONLY, CLIENT_PREDICTED }
