// Stand-in for Minecraft's Minecraft: the client of one player, as the console plays it. It has the
// player and level, the GUI with the open screen, a font, options, a window, the resources on the
// class path, textures and the GUI atlas; no rendering happens.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    /** The client the console plays at the moment; null while it plays none. */
    private static Minecraft instance;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    private final Window window = new Window();
    private final Queue<Runnable> pending = new ArrayDeque<>();
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final AtlasManager atlasManager = new AtlasManager(resourceManager);

    /** A client whose options are read from the game folder; its window is at the GUI scale they ask for. */
    public Minecraft(Path gameDirectory) {
        options = new Options(gameDirectory);
        execute(() -> window.setGuiScale(window.calculateScale(options.guiScale().get(), isEnforceUnicode())));
    }

    public static Minecraft getInstance() { return instance; }

    /** The host picks which client answers {@link #getInstance()}. */
    public static void setInstance(Minecraft minecraft) { instance = minecraft; }

    public Window getWindow() { return window; }

    /** The console's font is never the unicode one. */
    public boolean isEnforceUnicode() { return false; }

    /** The GUI scale worked out anew from the options, and the open screen laid out at it. */
    public void resizeGui() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), isEnforceUnicode()));
        if (gui.screen() != null) gui.screen().init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public AtlasManager getAtlasManager() { return atlasManager; }
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    /** What the server sent, to run on this client's thread when it next gets to it. */
    public void tell(Runnable task) { pending.add(task); }

    /** Runs what was sent, in order, as the client does between frames. */
    public void runAllTasks() {
        for (Runnable task; (task = pending.poll()) != null; ) execute(task);
    }

    /** Runs the action on this client, as its thread would: with this client current meanwhile. */
    public void execute(Runnable action) {
        Minecraft previous = instance;
        instance = this;
        try {
            action.run();
        } finally {
            instance = previous;
        }
    }
}
