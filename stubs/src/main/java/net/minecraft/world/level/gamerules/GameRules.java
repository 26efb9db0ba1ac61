// Stand-in for Minecraft's GameRules: the rules the mod reads. There is no /gamerule here, so each
// rule keeps its default.
package net.minecraft.world.level.gamerules;

public final class GameRules {
    /** Only recipes a player has unlocked may be crafted. */
    public static final GameRule<Boolean> LIMITED_CRAFTING = new GameRule<>("limited_crafting", false);

    public <T> T get(GameRule<T> rule) { return rule.defaultValue(); }

    public record GameRule<T>(String name, T defaultValue) { }
}
