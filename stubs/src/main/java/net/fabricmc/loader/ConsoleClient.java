// The console example's client side, a stand-in for Fabric Loader's client start and the game's
// client: a client with the mod for each player given one (the "client" entrypoints of
// fabric.mod.json run before the first), and the verbs that read the open screen and give it input.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.server.level.ServerPlayer;

final class ConsoleClient {
    private static final List<Object> ENTRYPOINTS = new ArrayList<>();
    /** Where the mouse was last clicked, which a read of the screen hovers. */
    private static int mouseX, mouseY;

    private ConsoleClient() { }

    /** The mod's client for the player, logged in to its server player. */
    static Minecraft make(ServerPlayer player) {
        synchronized (ENTRYPOINTS) {
            if (ENTRYPOINTS.isEmpty()) {
                try {
                    JsonObject entrypoints = ConsoleHost.readModJson().getAsJsonObject("entrypoints");
                    if (entrypoints.has("client")) for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                        Object entry = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                        ENTRYPOINTS.add(entry);
                        ((ClientModInitializer) entry).onInitializeClient();
                    }
                    ConsoleViewers.load(entrypoints);
                } catch (Exception e) {
                    throw new IllegalStateException("The client entrypoints could not start", e);
                }
            }
        }
        Minecraft client = new Minecraft(FabricLoader.getInstance().getGameDir());
        ClientPacketListener connection = new ClientPacketListener(player);
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client, client.level, player.getPlainTextName(), player.getUUID(), connection);
        client.gameMode = new MultiPlayerGameMode(connection);
        client.execute(() -> connection.handleLogin(new ClientboundLoginPacket(0)));
        return client;
    }

    static void tick(Minecraft client) {
        Screen screen = client.gui.screen();
        if (screen != null) client.execute(screen::tick);
    }

    /**
     * A screen verb for the client's open screen: screen (print what it draws), click x y [button]
     * [shift] (button 1 left, 3 right), key code, type text, close, transfer jei|rei recipe (a viewer's
     * transfer button pressed). False when the line is no screen verb.
     */
    static boolean run(Minecraft client, String line, Consumer<String> out) {
        String[] a = line.split(" +");
        if (!List.of("screen", "click", "key", "type", "close", "transfer").contains(a[0])) return false;
        Screen screen = client == null ? null : client.gui.screen();
        if (screen == null) {
            out.accept("No screen is open");
            return true;
        }
        client.execute(() -> {
            switch (a[0]) {
                case "screen" -> {
                    GuiGraphicsExtractor g = new GuiGraphicsExtractor();
                    screen.extractRenderState(g, mouseX, mouseY, 0);
                    out.accept("[" + client.player.getPlainTextName() + " screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
                    g.drawn.forEach(text -> out.accept("  " + text));
                    ConsoleViewers.describe(screen, mouseX, mouseY).forEach(text -> out.accept("  " + text));
                }
                case "click" -> {
                    mouseX = Integer.parseInt(a[1]);
                    mouseY = Integer.parseInt(a[2]);
                    // The game draws a frame between any two inputs.
                    screen.extractRenderState(new GuiGraphicsExtractor(), mouseX, mouseY, 0);
                    int button = a.length > 3 && !a[3].equals("shift") ? Integer.parseInt(a[3]) : 1;
                    screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button, line.endsWith(" shift") ? 1 : 0), false);
                }
                case "key" -> screen.keyPressed(new KeyEvent(Integer.parseInt(a[1]), 0, 0));
                case "type" -> line.substring(5).chars().forEach(c -> screen.charTyped((char) c));
                case "transfer" -> ConsoleViewers.transfer(client, a[1], a[2], out);
                default -> screen.onClose();
            }
        });
        return true;
    }
}
