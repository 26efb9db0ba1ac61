/*
 * Chooses the GUI scale for screens that need extra room around them. needsSpace decides which
 * screens qualify, and fit asks GuiScalePolicy for a scale that fits, shrinking it further when an
 * attached recipe book is open. opening and refreshAttachmentScale compare that result with the
 * window's current scale and change it only when it differs. Confirmation dialogs opened over a
 * qualifying screen go into a shared weak set so they keep the same scale.
 */
package com.solvalio.endinv.client.gui.workshop;

import com.solvalio.endinv.client.gui.AttachingScreen;
import com.solvalio.endinv.client.gui.EndInvManagerScreen;
import com.solvalio.endinv.client.gui.EndInvMembersScreen;
import com.solvalio.endinv.client.gui.EndInvSettingScreen;
import com.solvalio.endinv.client.gui.EndlessInventoryScreen;
import com.solvalio.endinv.client.gui.StorageTrackerScreen;
import com.solvalio.endinv.client.gui.TrackedVisibilityScreen;
import com.solvalio.endinv.client.gui.WorkshopSourcesScreen;
import com.solvalio.endinv.client.gui.WorkshopToolsScreen;
import com.solvalio.endinv.mixin.AbstractContainerScreenAccessor;
import com.mojang.blaze3d.platform.Window;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;

public final class WorkshopGuiScale {
    /**
     * Entries are not removed here; the weak keys let a dialog leave the set once the screen is
     * otherwise unreachable.
     */
    private static final Set<Screen> dialogs = Collections.newSetFromMap(new WeakHashMap<>());

    private WorkshopGuiScale() {}

    /**
     * A container screen only qualifies while a player exists and AttachingScreen accepts it, and
     * dialogs recorded by opening qualify whatever their type.
     */
    public static boolean needsSpace(Screen screen) {
        return dialogs.contains(screen)
                || screen instanceof EndlessInventoryScreen
                || screen instanceof EndInvSettingScreen
                || screen instanceof EndInvManagerScreen
                || screen instanceof EndInvMembersScreen
                || screen instanceof WorkshopToolsScreen
                || screen instanceof WorkshopSourcesScreen
                || screen instanceof TrackedVisibilityScreen
                || screen instanceof StorageTrackerScreen
                || (screen instanceof AbstractContainerScreen<?> container
                    && Minecraft.getInstance().player != null
                    && AttachingScreen.isAttachable(container));
    }

    /**
     * requested is the scale the vanilla setting would give. The recipe-book adjustment is skipped
     * for EndlessInventoryScreen and whenever the book for this menu's type is closed, in which
     * case the plain policy result is returned.
     */
    public static int fit(Screen screen, int requested, int screenWidth, int screenHeight) {
        int scale = GuiScalePolicy.fit(requested, screenWidth, screenHeight);
        Minecraft minecraft = Minecraft.getInstance();
        if (screen instanceof AbstractRecipeBookScreen<?> recipe
                && !(screen instanceof EndlessInventoryScreen)
                && minecraft.player != null
                && minecraft.player.getRecipeBook().isOpen(
                    recipe.getMenu().getRecipeBookType())) {
            return GuiScalePolicy.fitAttachedRecipeBook(scale, screenWidth, screenHeight,
                ((AbstractContainerScreenAccessor) recipe).endinv$getImageWidth());
        }
        return scale;
    }

    /**
     * Re-evaluates the scale for the screen currently shown. It returns false without touching the
     * window when the screen is not current, is not a container, is an EndlessInventoryScreen, or
     * the computed scale already matches; a true result means resizeGui has run.
     */
    public static boolean refreshAttachmentScale(Screen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.screen() != screen
                || !(screen instanceof AbstractContainerScreen<?>)
                || screen instanceof EndlessInventoryScreen) return false;
        Window window = minecraft.getWindow();
        int requested = GuiScalePolicy.vanilla(minecraft.options.guiScale().get(), minecraft.isEnforceUnicode(),
            window.getWidth(), window.getHeight());
        int scale = needsSpace(screen)
            ? fit(screen, requested, window.getWidth(), window.getHeight()) : requested;
        if (scale == window.getGuiScale()) return false;
        minecraft.resizeGui();
        return true;
    }

    /**
     * Leaving a qualifying screen for an ordinary one still passes the early return and restores
     * the requested vanilla scale.
     */
    public static void opening(Screen next) {
        Minecraft minecraft = Minecraft.getInstance();
        // The dialog is recorded before the check below, so a ConfirmScreen opened over a
        // qualifying screen itself counts as needing space.
        if (next instanceof ConfirmScreen && minecraft.gui != null && needsSpace(minecraft.gui.screen())) {
            dialogs.add(next);
        }
        if (!needsSpace(next) && (minecraft.gui == null || !needsSpace(minecraft.gui.screen()))) return;
        Window window = minecraft.getWindow();
        int requested = GuiScalePolicy.vanilla(minecraft.options.guiScale().get(), minecraft.isEnforceUnicode(),
            window.getWidth(), window.getHeight());
        int scale = needsSpace(next)
            ? fit(next, requested, window.getWidth(), window.getHeight()) : requested;
        if (scale != window.getGuiScale()) {
            // Setting the scale directly changes the scaled coordinate space, so the mouse
            // position is resynced to match.
            window.setGuiScale(scale);
            minecraft.mouseHandler.resyncMousePosition();
        }
    }
}
