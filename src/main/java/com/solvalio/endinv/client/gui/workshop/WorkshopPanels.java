/*
 * Draws the workshop screen's backgrounds with plain rectangle fills: bevelled frames, slot wells
 * behind the player's inventory slots, and a grid of wells behind the storage page. renderBg reads
 * the owning screen's layout on every call, so the panel, dock and inventory frames follow
 * whatever layout that screen reports. The page renderer reads the page origin and the row and
 * column counts from the framework each time it draws, so it stays in step with the grid.
 */
package com.solvalio.endinv.client.gui.workshop;

import com.solvalio.endinv.client.gui.EndlessInventoryScreen;
import com.solvalio.endinv.client.gui.ScreenFramework;
import com.solvalio.endinv.client.gui.bg.FromResource;
import com.solvalio.endinv.client.gui.bg.IRectangleParam;
import com.solvalio.endinv.client.gui.bg.SFBgRenderer;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.Slot;

public final class WorkshopPanels extends FromResource.MenuMode {
    private final EndlessInventoryScreen owner;

    public WorkshopPanels(ScreenFramework framework, IRectangleParam tabs, EndlessInventoryScreen owner) {
        super(framework, tabs);
        this.owner = owner;
    }

    /**
     * Each fill paints over the previous one, so the order makes the bevel: a dark outer edge, a
     * grey ring, a 2-pixel white highlight along the top and left, then the light interior inset
     * by 3.
     */
    public static void vanillaFrame(GuiGraphicsExtractor g, WorkshopLayout.Rect r) {
        g.fill(r.x(), r.y(), r.right(), r.bottom(), 0xFF373737);
        g.fill(r.x() + 1, r.y() + 1, r.right() - 1, r.bottom() - 1, 0xFF555555);
        g.fill(r.x() + 1, r.y() + 1, r.right() - 2, r.y() + 3, 0xFFFFFFFF);
        g.fill(r.x() + 1, r.y() + 1, r.x() + 3, r.bottom() - 2, 0xFFFFFFFF);
        g.fill(r.x() + 3, r.y() + 3, r.right() - 3, r.bottom() - 3, 0xFFC6C6C6);
    }

    /**
     * Nested fills inset by 0, 1, 3 and 5 pixels leave four bands, each one overwriting the centre
     * of the one before.
     */
    public static void frame(GuiGraphicsExtractor g, WorkshopLayout.Rect r) {
        g.fill(r.x(), r.y(), r.right(), r.bottom(), 0xFF302C37);
        g.fill(r.x() + 1, r.y() + 1, r.right() - 1, r.bottom() - 1, 0xFF807987);
        g.fill(r.x() + 3, r.y() + 3, r.right() - 3, r.bottom() - 3, 0xFF665945);
        g.fill(r.x() + 5, r.y() + 5, r.right() - 5, r.bottom() - 5, 0xFFD6C7A6);
        // Four L-shaped corner brackets sit just inside the outer edge; with r.right() - 7 as the
        // start, the 6-pixel arm ends at r.right() - 1.
        for (int x : new int[] {r.x() + 1, r.right() - 7})
            for (int y : new int[] {r.y() + 1, r.bottom() - 7}) {
                g.fill(x, y, x + 6, y + 2, 0xFFB9A173);
                g.fill(x, y, x + 2, y + 6, 0xFFB9A173);
            }
    }

    /**
     * An 18x18 dark outline, a light strip on the right and bottom edges, and a 16x16 well at the
     * item position.
     */
    private static void slot(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF4C4850);
        g.fill(x, y, x + 17, y + 17, 0xFFF1E3C3);
        g.fill(x, y, x + 16, y + 16, 0xFF999488);
    }

    @Override
    public void renderBg(GuiGraphicsExtractor g, float delta, int mouseX, int mouseY) {
        WorkshopLayout layout = owner.workshopLayout();
        frame(g, layout.panel());
        if (layout.docked())
            frame(g, layout.stationDock());
        WorkshopLayout.Rect panel = layout.panel();
        WorkshopLayout.Rect inventory = layout.playerInventory();
        // The inventory frame is a fixed 170 pixels wide, starts 3 pixels inside the panel, and
        // spans the inventory rectangle's height.
        frame(g, new WorkshopLayout.Rect(panel.x() + 3, inventory.y(), 170, inventory.height()));
        // This 68x11 band in the interior colour paints over the top-left border and corner
        // bracket of that frame.
        g.fill(panel.x() + 7, inventory.y() + 1, panel.x() + 75, inventory.y() + 12, 0xFFD6C7A6);
        // Slot positions are relative to the panel origin, and only slots backed by the player's
        // own inventory get a well.
        for (Slot slot : frameWork.menu.slots) {
            if (slot.container == frameWork.getPlayer().getInventory())
                slot(g, panel.x() + slot.x, panel.y() + slot.y);
        }
    }

    @Override
    public Optional<SFBgRenderer.PageBgRender> getDefaultPageBgRenderer() {
        return Optional.<SFBgRenderer.PageBgRender>of((g, delta, mouseX, mouseY) -> {
            int left = frameWork.getPageX();
            int top = frameWork.getPageY();
            // The band is 18 pixels per row plus one; with 3 rows it runs from top + 17 to top +
            // 72, just past the last well's outline at top + 71.
            g.fill(left + 5, top + 17, left + 171, top + 18 + frameWork.rows() * 18, 0xFF514B58);
            for (int row = 0; row < frameWork.rows(); row++)
                for (int column = 0; column < frameWork.columns(); column++)
                    slot(g, left + 8 + column * 18, top + 18 + row * 18);
        });
    }
}
