// Stand-in for Minecraft's server: one overworld, a player list, the command dispatcher and the
// tick loop, whose real durations it measures; it fires Fabric's lifecycle and tick events as the
// host does.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.level.storage.PlayerDataStorage;

import org.bukkit.craftbukkit.CraftServer;

public class MinecraftServer {
    /** Paper's Bukkit side of the server; null unless the host runs plugins. */
    public CraftServer server;
    /** Ticks between autosaves, five minutes as in the game. */
    public static final int AUTOSAVE_INTERVAL = 6000;
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private Commands commands;
    private RecipeManager recipeManager;
    private final Scoreboard scoreboard = new Scoreboard();
    private final Thread thread = Thread.currentThread();
    private int tickCount;
    /** Milliseconds a tick took, smoothed over the last ticks. */
    private float smoothedTickTime;
    private Consumer<String> output = System.out::println;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this);
        this.playerList = new PlayerList(new PlayerDataStorage(worldDir.resolve("playerdata"), null));
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        commands = new Commands();
        recipeManager = RecipeManager.fromClassPath();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Logs a player in with the mod's client; the UUID comes from the name, as on an offline-mode server. */
    public ServerPlayer login(String name, boolean operator) {
        return login(name, operator, true);
    }

    /** Logs a player in with the mod's client or a vanilla one. */
    public ServerPlayer login(String name, boolean operator, boolean moddedClient) {
        ServerPlayer player = new ServerPlayer(this, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        if (operator) playerList.op(player.getUUID());
        playerList.placeNewPlayer(player, moddedClient);
        return player;
    }

    public CommandSourceStack createCommandSourceStack(ServerPlayer player) {
        return new CommandSourceStack(this, player, playerList.isOp(player.getUUID()) ? 4 : 0);
    }

    public void tickServer() {
        long start = System.nanoTime();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        tickCount++;
        if (tickCount % AUTOSAVE_INTERVAL == 0) saveEverything();
        overworld.tickTime();
        for (ServerPlayer p : playerList.getPlayers()) p.containerMenu.broadcastChanges();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        if (server != null) server.tick();
        // Each tick weighs a fifth, so one slow tick shows without swinging the value alone.
        smoothedTickTime = smoothedTickTime * 0.8f + (System.nanoTime() - start) / 1_000_000f * 0.2f;
    }

    public void stop() {
        if (server != null) server.getPluginManager().disablePlugins();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        saveEverything();
        for (ServerPlayer p : java.util.List.copyOf(playerList.getPlayers())) playerList.remove(p);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Saves every online player's data and the world's saved data. */
    public boolean saveEverything() {
        playerList.saveAll();
        overworld.getDataStorage().saveAndJoin();
        return true;
    }

    public Path getWorldPath() { return worldDir; }
    public ServerLevel overworld() { return overworld; }
    /** The level of the dimension; the overworld is the only one here. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return overworld.dimension().equals(dimension) ? overworld : null; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public int getTickCount() { return tickCount; }
    public ServerTickRateManager tickRateManager() { return tickRateManager; }
    /**
     * How long a tick took in milliseconds, smoothed over the last ticks. The console runs ticks on
     * demand, so only their work counts, not the wait between them.
     */
    public float getCurrentSmoothedTickTime() { return smoothedTickTime; }
    /** The console runs the server on the thread that made it. */
    public boolean isSameThread() { return Thread.currentThread() == thread; }
    public Consumer<String> output() { return output; }
    public void setOutput(Consumer<String> output) { this.output = output; }
}
