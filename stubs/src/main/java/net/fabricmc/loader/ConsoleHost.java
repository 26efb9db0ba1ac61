// Stand-in for Fabric Loader and a Minecraft server with one connected client, as in
// single-player: the console example that plays the host. Run it with a world folder; it reads
// fabric.mod.json, calls the entrypoints, starts the server, logs in the operator Dev and reads
// commands from standard input. With --paper it is a Paper server instead: it enables the plugin
// plugin.yml names, and its players have vanilla clients.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.network.payloads.toServer.ManageEndInvPayload;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.launch.ConsoleLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.phys.BlockHitResult;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConsoleHost {
    private final MinecraftServer server;
    /** A Paper server: the plugin of plugin.yml instead of the Fabric entrypoints, and vanilla clients. */
    private final boolean paper;
    /** The loader calls each entrypoint once per process, however many servers start in it. */
    private static final List<Object> ENTRYPOINTS = new ArrayList<>();

    public ConsoleHost(Path world) throws Exception {
        this(world, false);
    }

    public ConsoleHost(Path world, boolean paper) throws Exception {
        this.paper = paper;
        if (paper) {
            FabricLoader.getInstance().gameDir(world);
            server = new MinecraftServer(world);
            CraftServer craft = new CraftServer(server);
            server.server = craft;
            Bukkit.setServer(craft);
            server.start();
            // plugin.yml's name and main class; the plugin is enabled once the server has started.
            Map<String, String> yml = new HashMap<>();
            try (InputStream in = ConsoleHost.class.getResourceAsStream("/plugin.yml")) {
                if (in == null) throw new IllegalStateException("plugin.yml not on the classpath");
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
                    if (line.contains(":")) yml.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(yml.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(yml.get("name"), craft);
            craft.getPluginManager().enablePlugin(plugin);
            server.login("Dev", true, false);
            return;
        }
        synchronized (ENTRYPOINTS) {
            if (ENTRYPOINTS.isEmpty()) {
                JsonObject mod = readModJson();
                FabricLoader.getInstance().found(mod.get("id").getAsString());
                mod.getAsJsonObject("depends").keySet().forEach(FabricLoader.getInstance()::found);
                for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    Object entry = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                    ENTRYPOINTS.add(entry);
                    ((ModInitializer) entry).onInitialize();
                }
            }
        }
        FabricLoader.getInstance().gameDir(world);
        ServerGamePacketListenerImpl.clientMaker = ConsoleClient::make;
        server = new MinecraftServer(world);
        server.start();
        server.login("Dev", true);
    }

    public static JsonObject readModJson() throws Exception {
        try (InputStream in = ConsoleHost.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json not on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public MinecraftServer server() { return server; }
    public List<Object> entrypoints() { return ENTRYPOINTS; }

    /**
     * Runs one console line; false once the line was quit. A line it cannot read says why. The
     * clients then handle what the server sent them.
     */
    public boolean run(String line) {
        try {
            return runLine(line.trim());
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            server.output().accept("Cannot read '" + line.trim() + "': " + e.getMessage());
            return true;
        } finally {
            runClients();
        }
    }

    private void runClients() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.connection.client != null) p.connection.client.runAllTasks();
    }

    private boolean runLine(String line) {
        String as = "Dev";
        boolean vanilla = false;
        if (line.startsWith("as ")) {
            String[] parts = line.split(" ", 3);
            as = parts[1];
            line = parts.length > 2 ? parts[2] : "";
            // "as <name> vanilla ..." logs the player in with a vanilla client.
            vanilla = line.equals("vanilla") || line.startsWith("vanilla ");
            if (vanilla) line = line.substring(7).trim();
        }
        ServerPlayer player = server.getPlayerList().getPlayerByName(as);
        if (player == null) player = server.login(as, false, !vanilla && !paper);
        Minecraft.setInstance(player.connection.client);
        if ((line.startsWith("manage ") || line.startsWith("send ") && !paper) && !player.connection.moddedClient) {
            server.output().accept(as + "'s client is vanilla: it sends no payloads of the mod");
        } else if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(player), line);
        } else if (line.equals("tick") || line.startsWith("tick ")) {
            int n = line.length() > 5 ? Integer.parseInt(line.substring(5).trim()) : 1;
            for (int i = 0; i < n; i++) {
                server.tickServer();
                runClients();
                for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.connection.client != null) ConsoleClient.tick(p.connection.client);
            }
        } else if (line.startsWith("slot ")) {
            // A click as the client sends it: slot [button] [shift]; the server checks it and syncs.
            String[] a = line.split(" +");
            int slot = Integer.parseInt(a[1]);
            int button = a.length > 2 && !a[2].equals("shift") ? Integer.parseInt(a[2]) : 0;
            AbstractContainerMenu menu = player.containerMenu;
            if ((slot < 0 || slot >= menu.slots.size()) && slot != AbstractContainerMenu.SLOT_CLICKED_OUTSIDE || !menu.stillValid(player)) {
                server.output().accept("Cannot click slot " + slot + " of the open menu");
            } else {
                menu.clicked(slot, button, line.endsWith(" shift") ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, player);
                player.containerMenu.broadcastChanges();
            }
        } else if (line.startsWith("button ")) {
            // A button of the open screen, as the client sends its click: the menu acts and syncs.
            AbstractContainerMenu menu = player.containerMenu;
            if (menu.stillValid(player) && menu.clickMenuButton(player, Integer.parseInt(line.substring(7).trim()))) menu.broadcastChanges();
        } else if (line.equals("use")) {
            player.useHeldItem();
        } else if (line.startsWith("use ")) {
            // The held item used on the block at x y z.
            String[] a = line.split(" +");
            player.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]))));
        } else if (line.startsWith("attack ")) {
            // The first entity of the named kind (armor_stand, item_frame) takes a hit from the player.
            String kind = line.substring(7).trim();
            ServerPlayer attacker = player;
            server.overworld().getAllEntities().stream()
                    .filter(e -> e.getName().getString().toLowerCase(Locale.ROOT).replace(' ', '_').equals(kind)).findFirst()
                    .ifPresentOrElse(e -> e.hurtServer(server.overworld(), DamageSource.playerAttack(attacker), 1),
                            () -> server.output().accept("No " + kind + " to attack"));
        } else if (line.startsWith("place ")) {
            // The recipe book's placement for the open menu: place <recipe id> [max].
            String[] a = line.split(" +");
            player.connection.handlePlaceRecipe(new ServerboundPlaceRecipePacket(player.containerMenu.containerId,
                    ResourceKey.create(Registries.RECIPE, Identifier.parse(a[1])), a.length > 2 && a[2].equals("max")));
        } else if (line.startsWith("manage ")) {
            // The Workshop list of the mod's client: manage list | inspect <storage> | select <storage>.
            String[] a = line.split(" +");
            EndInvManager.Action action = EndInvManager.Action.valueOf(a[1].toUpperCase(Locale.ROOT));
            ModInfo.getPacketDistributor().sendToServer(a.length > 2
                    ? ManageEndInvPayload.of(action, UUID.fromString(a[2])) : ManageEndInvPayload.of(action));
        } else if (line.startsWith("send ")) {
            // The bytes of a packet from the client, as a modified one could send: send <payload id> <hex and "text">.
            String[] a = line.split(" ", 3);
            CustomPacketPayload.Type<?> type = new CustomPacketPayload.Type<>(Identifier.parse(a[1]));
            if (!ModInfo.getPacketDistributor().serverAccepts(type)) server.output().accept("The server does not take " + type.id() + "; not sent");
            else {
                // Hex bytes, and "text" written as the game writes a string.
                ByteBuf bytes = Unpooled.buffer();
                Matcher token = Pattern.compile("\"([^\"]*)\"|[^\\s\"]+").matcher(a.length > 2 ? a[2] : "");
                while (token.find()) {
                    if (token.group(1) != null) new FriendlyByteBuf(bytes).writeUtf(token.group(1), Short.MAX_VALUE);
                    else bytes.writeBytes(HexFormat.of().parseHex(token.group().replace("-", "")));
                }
                // A Paper server hears the mod's client on the payload's plugin channel.
                if (paper) Bukkit.getServer().getMessenger().dispatchIncomingMessage(player.getBukkitEntity(), type.id().toString(), ByteBufUtil.getBytes(bytes));
                else ServerPlayNetworking.receive(player, type, bytes);
            }
        } else if (ConsoleClient.run(player.connection.client, line, server.output())) {
            return true;
        } else if (line.equals("quit")) {
            server.stop();
            return false;
        } else if (!line.isEmpty()) {
            server.output().accept("Unknown console verb: " + line);
        }
        return true;
    }

    public static void main(String[] args) throws Throwable {
        if (args.length < 1) {
            System.err.println("Usage: ConsoleHost [--paper] <world folder>");
            System.exit(2);
        }
        boolean paper = args[0].equals("--paper");
        // Started from the class path, the Fabric host re-enters itself through the weaving class
        // loader; Paper weaves no mixins.
        if (!paper && !ConsoleLauncher.woven(ConsoleHost.class)) {
            ConsoleLauncher.main(args);
            return;
        }
        ConsoleHost host = new ConsoleHost(Path.of(args[args.length - 1]), paper);
        System.out.println("Server started; Dev is logged in. Type /commands, 'as <name> /command', 'slot <n> [button] [shift]', 'button <n>', 'use [x y z]', 'attack <entity>', 'place <recipe> [max]', 'manage list|inspect <id>|select <id>', 'send <payload id> <hex>', 'tick [n]' or 'quit'.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            if (!host.run(line)) return;
        }
        host.run("quit");
    }
}
