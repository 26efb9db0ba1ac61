/*
 * Lets the player cycle the Workshop theme with a single button. Each press reads the configured
 * choice, moves to the next entry of the list that choices() builds, writes it back to the client
 * config and relabels the button. The button is built inactive when ThemeRegistry says the server
 * allows no override, and the screen then draws a locked notice under it.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.client.gui.workshop.ThemeChoice;
import com.solvalio.endinv.client.gui.workshop.ThemeDefinition;
import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;
import com.solvalio.endinv.client.gui.workshop.ThemedPanels;
import com.solvalio.endinv.client.gui.workshop.WorkshopLayout;
import com.solvalio.endinv.client.option.ClientConfigs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The client's settings: the Workshop theme, which is the server's unless the player picks another
 * (automatic, or a loaded theme) and the server allows it. Kept in the client config file.
 */
public final class EndInvSettingScreen extends Screen {
    private final Screen parent;
    /**
     * Kept so init can set its active flag after the builder returns it.
     */
    private Button theme;
    private int left;
    private int top;

    public EndInvSettingScreen(Screen parent) {
        super(Component.translatable("endinv.settings.title"));
        this.parent = parent;
    }

    /** The server's theme, automatic, then every loaded theme. */
    private static List<String> choices() {
        // This order is the cycle order: the server choice, then automatic, then the loaded themes
        // in the order ThemeRegistry.all gives them.
        List<String> choices = new ArrayList<>(List.of(ThemeChoice.SERVER, ThemeChoice.AUTO));
        ThemeRegistry.all().forEach(definition -> choices.add(definition.id()));
        return choices;
    }

    private static Component label(String choice) {
        // Any value other than the two fixed choices is treated as a theme id and looked up in the
        // registry.
        Component name = switch (choice) {
            case ThemeChoice.SERVER -> Component.translatable("endinv.settings.theme.server");
            case ThemeChoice.AUTO -> Component.translatable("endinv.settings.theme.auto");
            default -> {
                ThemeDefinition definition = ThemeRegistry.get(choice);
                yield Component.translatable(definition.name());
            }
        };
        return Component.translatable("endinv.settings.theme", name);
    }

    @Override
    protected void init() {
        left = (width - 300) / 2;
        top = (height - 120) / 2;
        theme = addRenderableWidget(Button.builder(label(ClientConfigs.WORKSHOP_THEME.get()), b -> {
            List<String> choices = choices();
            // indexOf gives -1 for a value missing from the list, so (-1 + 1) % n = 0 restarts the
            // cycle at the server choice; the last entry wraps the same way, e.g. index 3 of 4
            // gives (3 + 1) % 4 = 0.
            String next = choices.get((choices.indexOf(ClientConfigs.WORKSHOP_THEME.get()) + 1) % choices.size());
            ClientConfigs.WORKSHOP_THEME.set(next);
            b.setMessage(label(next));
        }).bounds(left + 8, top + 30, 284, 20).build());
        // Read only when the screen is laid out; the locked notice checks again every frame.
        theme.active = ThemeRegistry.serverAllowsOverride();
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(left + 8, top + 92, 284, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        ThemedPanels.dialog(g, ThemeRegistry.current(), new WorkshopLayout.Rect(left, top, 300, 120));
        g.centeredText(font, title, left + 150, top + 10, 0xFF303030);
        // Drawn at top + 56, just under the theme button, which spans top + 30 to top + 50.
        if (!ThemeRegistry.serverAllowsOverride()) g.text(font, Component.translatable("endinv.settings.theme.locked"), left + 8, top + 56, 0xFF303030);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }
}
