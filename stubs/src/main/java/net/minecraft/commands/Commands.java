// Stand-in for Minecraft's Commands: the server's dispatcher with the vanilla /give (an item may carry
// components, item[name=value,...]), /setblock (a chest, crafting table, furnace or air), /summon (an armor stand holding an
// item, or an item frame showing one), /xp add <n> levels and /team add|join, and the builder
// helpers the mod uses.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.CraftingTableBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class Commands {
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only the running player gets the items here; Minecraft's /give names its target players
        // before the item.
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2))
                .then(argument("item", StringArgumentType.word()).executes(c -> give(c, 1))
                        .then(argument("count", IntegerArgumentType.integer(1, 6400))
                                .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"))))));
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(2))
                .then(argument("x", IntegerArgumentType.integer()).then(argument("y", IntegerArgumentType.integer())
                        .then(argument("z", IntegerArgumentType.integer()).then(argument("block", StringArgumentType.word()).executes(Commands::setblock))))));
        // The trailing item word is this stub's own; Minecraft's /summon takes optional entity
        // data as SNBT there.
        dispatcher.register(literal("summon").requires(s -> s.hasPermission(2)).then(argument("entity", StringArgumentType.word())
                .then(argument("x", IntegerArgumentType.integer()).then(argument("y", IntegerArgumentType.integer())
                        .then(argument("z", IntegerArgumentType.integer()).executes(c -> summon(c, ItemStack.EMPTY))
                                .then(argument("item", StringArgumentType.word()).executes(c -> summon(c, new ItemStack(item(StringArgumentType.getString(c, "item")))))))))));
        // No targets, and levels is required; Minecraft's /xp add names its target players and
        // adds points when no unit is given.
        dispatcher.register(literal("xp").requires(s -> s.hasPermission(2)).then(literal("add")
                .then(argument("amount", IntegerArgumentType.integer(0)).then(literal("levels").executes(Commands::addLevels)))));
        // A single member word here; Minecraft's /team join takes a selector or several names for
        // its members.
        dispatcher.register(literal("team").requires(s -> s.hasPermission(2))
                .then(literal("add").then(argument("team", StringArgumentType.word()).executes(Commands::addTeam)))
                .then(literal("join").then(argument("team", StringArgumentType.word()).executes(c -> joinTeam(c, c.getSource().getPlayer().getPlainTextName()))
                        .then(argument("member", StringArgumentType.word()).executes(c -> joinTeam(c, StringArgumentType.getString(c, "member")))))));
        // Always INTEGRATED here; Fabric API passes DEDICATED when a dedicated server builds its
        // commands.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext(), CommandSelection.INTEGRATED);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a typed line; parse errors and errors thrown by a command go back as failures. */
    public void performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        String text = StringArgumentType.getString(c, "item");
        int bracket = text.indexOf('[');
        DataComponentPatch components = DataComponentPatch.EMPTY;
        if (bracket >= 0 && text.endsWith("]")) {
            // The values are SNBT, which Gson reads leniently as JSON once "=" is ":".
            var parsed = DataComponentPatch.CODEC.parse(JsonOps.INSTANCE,
                    JsonParser.parseString("{" + text.substring(bracket + 1, text.length() - 1).replace('=', ':') + "}"));
            if (parsed.isError()) throw new CommandSyntaxException("Malformed components: " + parsed.error().orElseThrow().message(), null);
            components = parsed.getOrThrow();
            text = text.substring(0, bracket);
        }
        Item item = item(text);
        ServerPlayer player = c.getSource().getPlayer();
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here", null);
        int left = count;
        while (left > 0) {
            ItemStack stack = new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize()), components);
            left -= stack.getCount();
            // What does not fit is not dropped here, whereas Minecraft's /give drops the rest at
            // the player.
            player.getInventory().add(stack);
        }
        Component name = new ItemStack(item).getDisplayName();
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " ").append(name).append(" to " + player.getPlainTextName()), true);
        return count;
    }

    private static int setblock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
        String block = StringArgumentType.getString(c, "block");
        // Only four blocks, each placed as its block entity alone; Minecraft's /setblock accepts
        // any block state and a replace, keep or destroy mode.
        switch (block.replaceFirst("^minecraft:", "")) {
            case "chest" -> c.getSource().getLevel().setBlockEntity(pos, new ChestBlockEntity());
            case "crafting_table" -> c.getSource().getLevel().setBlockEntity(pos, new CraftingTableBlockEntity());
            case "furnace" -> c.getSource().getLevel().setBlockEntity(pos, new FurnaceBlockEntity());
            case "air" -> c.getSource().getLevel().setBlockEntity(pos, null);
            default -> throw new CommandSyntaxException("Unknown block '" + block + "'", null);
        }
        c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.x() + ", " + pos.y() + ", " + pos.z()), true);
        return 1;
    }

    private static int addLevels(CommandContext<CommandSourceStack> c) {
        ServerPlayer player = c.getSource().getPlayer();
        int amount = IntegerArgumentType.getInteger(c, "amount");
        player.experienceLevel += amount;
        c.getSource().sendSuccess(() -> Component.literal("Gave " + amount + " experience levels to " + player.getPlainTextName()), true);
        return 1;
    }

    private static int addTeam(CommandContext<CommandSourceStack> c) {
        String name = StringArgumentType.getString(c, "team");
        c.getSource().getServer().getScoreboard().addPlayerTeam(name);
        c.getSource().sendSuccess(() -> Component.literal("Created team [" + name + "]"), true);
        return 1;
    }

    private static int joinTeam(CommandContext<CommandSourceStack> c, String member) throws CommandSyntaxException {
        Scoreboard scoreboard = c.getSource().getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(StringArgumentType.getString(c, "team"));
        if (team == null) throw new CommandSyntaxException("Unknown team '" + StringArgumentType.getString(c, "team") + "'", null);
        scoreboard.addPlayerToTeam(member, team);
        c.getSource().sendSuccess(() -> Component.literal("Added " + member + " to team [" + team.getName() + "]"), true);
        return 1;
    }

    private static Item item(String text) throws CommandSyntaxException {
        Identifier id = Identifier.tryParse(text);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + text + "'", null);
        return item;
    }

    /** An armor stand holding the item, or an item frame showing it. */
    private static int summon(CommandContext<CommandSourceStack> c, ItemStack item) throws CommandSyntaxException {
        ServerLevel level = c.getSource().getLevel();
        Entity entity = switch (StringArgumentType.getString(c, "entity").replaceFirst("^minecraft:", "")) {
            case "armor_stand" -> { ArmorStand stand = new ArmorStand(level); stand.setItemInHand(item); yield stand; }
            case "item_frame" -> { ItemFrame frame = new ItemFrame(level); frame.setItem(item); yield frame; }
            default -> throw new CommandSyntaxException("Unknown entity '" + StringArgumentType.getString(c, "entity") + "'", null);
        };
        entity.setPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
        level.addFreshEntity(entity);
        c.getSource().sendSuccess(() -> Component.literal("Summoned new ").append(entity.getName()), true);
        return 1;
    }
}
