package com.solvalio.endinv.client.gui.workshop;

import com.solvalio.endinv.client.gui.EndlessInventoryScreen;
import com.solvalio.endinv.client.gui.ScreenFramework;
import com.solvalio.endinv.client.gui.bg.FromResource;
import com.solvalio.endinv.client.gui.bg.IRectangleParam;
import com.solvalio.endinv.client.gui.bg.SFBgRenderer;

import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;

/**
 * The menu mode that draws a theme's artwork.
 *
 * <p>Each part uses the theme's sprite when the GUI atlas has it and falls back to hand-drawn code
 * otherwise.
 */
public final class ThemedPanels extends FromResource.MenuMode {

    private final EndlessInventoryScreen owner;

    public ThemedPanels(ScreenFramework framework, IRectangleParam tabs, EndlessInventoryScreen owner) {
        super(framework, tabs);
        this.owner = owner;
    }

    /**
     * Whether the GUI atlas has a sprite by this id. A missing sprite warns once; a null or
     * unparsable id is simply absent, never a throw.
     */
    public static boolean hasSprite(String id) {
        if (id == null) return false;
        Identifier sprite = Identifier.tryParse(id);
        if (sprite == null) return false;
        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.GUI);
        // The atlas hands back its missing sprite rather than null for an unknown id, so presence
        // is tested against that object.
        boolean present = atlas.getSprite(sprite) != atlas.missingSprite();
        if (!present) ThemeRegistry.warnOnce("Workshop theme sprite " + id + " is missing; drawing that part in code");
        return present;
    }

    /**
     * Blits the theme's sprite for {@code role} when present; {@code false} means the caller draws
     * that part in code.
     */
    public static boolean sprite(GuiGraphicsExtractor g, ThemeDefinition theme, String role, int x, int y, int w, int h) {
        String id = theme.sprite(role);
        // A non-positive size short-circuits before the lookup, so no missing-sprite warning is
        // logged for it.
        if (w <= 0 || h <= 0 || !hasSprite(id)) return false;
        // parse cannot fail here, because hasSprite already accepted the id through tryParse.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.parse(id), x, y, w, h);
        return true;
    }

    // --- Hand-drawn pieces (the always-available fallback art) ---

    /** A beveled panel: outline, shadow plane, highlight edges, face. */
    public static void bevel(GuiGraphicsExtractor g, ThemeDefinition.Palette p, WorkshopLayout.Rect r) {
        // Each fill paints over the previous one. The light edges stop 2 pixels short of the right
        // and bottom, so the shadow shows there. The face is inset 3, so a 20x20 rect has a 14x14
        // face.
        g.fill(r.x(), r.y(), r.right(), r.bottom(), p.outline());
        g.fill(r.x() + 1, r.y() + 1, r.right() - 1, r.bottom() - 1, p.panelShadow());
        g.fill(r.x() + 1, r.y() + 1, r.right() - 2, r.y() + 3, p.panelLight());
        g.fill(r.x() + 1, r.y() + 1, r.x() + 3, r.bottom() - 2, p.panelLight());
        g.fill(r.x() + 3, r.y() + 3, r.right() - 3, r.bottom() - 3, p.panel());
    }

    /** The window — theme panel sprite when present, the palette bevel otherwise. */
    public static void panel(GuiGraphicsExtractor g, ThemeDefinition theme, WorkshopLayout.Rect r) {
        // Trim is drawn only over the code bevel, never over a sprite.
        if (!sprite(g, theme, "panel", r.x(), r.y(), r.width(), r.height())) {
            bevel(g, theme.palette(), r);
            trim(g, theme, r);
        }
    }

    /** Item slot top — theme slot sprite when present, the palette well otherwise. */
    public static void slot(GuiGraphicsExtractor g, ThemeDefinition theme, int x, int y) {
        // The 18x18 area starts one pixel up and left, covering the 16x16 item square plus its
        // border.
        if (sprite(g, theme, "slot", x - 1, y - 1, 18, 18)) return;
        ThemeDefinition.Palette p = theme.palette();
        // The dark fill covers all but the bottom row and right column, leaving a light edge
        // there; the face then covers the inner 16x16.
        g.fill(x - 1, y - 1, x + 17, y + 17, p.slotLight());
        g.fill(x - 1, y - 1, x + 16, y + 16, p.slotDark());
        g.fill(x, y, x + 16, y + 16, p.slot());
    }

    /** Theme-specific frame flourishes drawn over the beveled base. */
    private static void trim(GuiGraphicsExtractor g, ThemeDefinition theme, WorkshopLayout.Rect r) {
        ThemeDefinition.Palette p = theme.palette();
        switch (theme.base()) {
            case CLOCKWORK_FOUNDRY -> {
                // Rivets in the top and bottom bands.
                int rivet = 0xFF6E4A1E, shine = 0xFFF4DA9C;
                // The step is (width - 11) split into max(1, (width - 11) / 24) gaps, but never
                // less than 12. Width 176 gives 165 / 6 = 27; width 20 gives 9, raised to 12. The
                // last rivet starts at right - 7 so its 3-pixel block ends 4 inside the edge.
                for (int x = r.x() + 4; x <= r.right() - 7; x += Math.max(12, (r.width() - 11) / Math.max(1, (r.width() - 11) / 24))) {
                    rivet(g, x, r.y() + 3, rivet, shine);
                    rivet(g, x, r.bottom() - 6, rivet, shine);
                }
            }
            case POCKET_LAB -> {
                // 45-degree chamfered corners.
                for (int i = 0; i < 3; i++) {
                    // Rows i = 0..2 span 3, 2 and 1 pixels, forming a diagonal staircase in each
                    // corner.
                    chamfer(g, r, i, p.outline());
                }
                // Accent focus strips.
                g.fill(r.x() + 5, r.y() + 3, r.right() - 5, r.y() + 4, (p.accent() & 0x00FFFFFF) | 0xB0000000);
                g.fill(r.x() + 5, r.bottom() - 4, r.right() - 5, r.bottom() - 3, (p.accent() & 0x00FFFFFF) | 0x60000000);
            }
            case VOID_SANCTUM -> {
                // Stone holds at the corners, the accent line from the palette.
                int stone = 0xFFDCD8A2, stoneDark = 0xFF9E9A6A;
                // A 4x4 dark block with a 3x3 light block on its upper-left leaves a dark
                // lower-right edge on each corner stone.
                for (int x : new int[] {r.x() + 1, r.right() - 5})
                    for (int y : new int[] {r.y() + 1, r.bottom() - 5}) {
                        g.fill(x, y, x + 4, y + 4, stoneDark);
                        g.fill(x, y, x + 3, y + 3, stone);
                    }
                g.fill(r.x() + 6, r.y() + 3, r.right() - 6, r.y() + 4, (p.accent() & 0x00FFFFFF) | 0x90000000);
            }
            default -> {}
        }
    }

    private static void chamfer(GuiGraphicsExtractor g, WorkshopLayout.Rect r, int i, int c) {
        g.fill(r.x(), r.y() + i, r.x() + 3 - i, r.y() + i + 1, c);
        g.fill(r.right() - 3 + i, r.y() + i, r.right(), r.y() + i + 1, c);
        g.fill(r.x(), r.bottom() - 1 - i, r.x() + 3 - i, r.bottom() - i, c);
        g.fill(r.right() - 3 + i, r.bottom() - 1 - i, r.right(), r.bottom() - i, c);
    }

    private static void rivet(GuiGraphicsExtractor g, int x, int y, int dark, int light) {
        g.fill(x, y, x + 3, y + 3, dark);
        g.fill(x, y, x + 2, y + 2, light);
    }

    /** The theme's decorations, each stretched over its anchored region. */
    public static void decorations(GuiGraphicsExtractor g, ThemeDefinition theme, WorkshopLayout layout) {
        for (ThemeDefinition.Decoration d : theme.decorations()) {
            // parse admits only ANCHORS, so "panel" is the only value the default case should see.
            // The header is the top 18 pixels of the panel.
            WorkshopLayout.Rect area = switch (d.anchor()) {
                case "header" -> new WorkshopLayout.Rect(layout.panel().x(), layout.panel().y(), layout.panel().width(), 18);
                case "inventory" -> layout.playerInventory();
                case "source_row" -> layout.sourceBar();
                case "station_row" -> layout.stationCluster();
                default -> layout.panel();
            };
            if (!hasSprite(d.sprite())) continue;
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.parse(d.sprite()), area.x(), area.y(), area.width(), area.height());
        }
    }

    /**
     * Foundry-only module wells behind the station icon rows. Drawn only for the
     * {@link WorkshopArrangement#TOP_ROW} arrangement, and skipped when a theme covers the rows
     * with a {@code station_row} decoration instead.
     */
    public static void stationBackdrop(GuiGraphicsExtractor g, ThemeDefinition theme, WorkshopLayout layout) {
        if (theme.base() != WorkshopTheme.CLOCKWORK_FOUNDRY
                || layout.arrangement() != WorkshopArrangement.TOP_ROW
                || theme.decorations().stream().anyMatch(d -> d.anchor().equals("station_row"))) return;
        ThemeDefinition.Palette p = theme.palette();
        // Wells across every station row and the recipe toggle's row.
        Set<Integer> rows = new TreeSet<>();
        for (WorkshopLayout.Rect b : layout.stationButtons()) rows.add(b.y());
        rows.add(layout.recipeToggle().y() - 2);
        WorkshopLayout.Rect cluster = layout.stationCluster();
        for (int y : rows) {
            // For row y = 40, the dark band covers 48..52, the accent 49..50 and the highlight
            // line 49.
            int mid = y + 10;
            g.fill(cluster.x(), mid - 2, cluster.right(), mid + 3, 0xFF5A2E12);
            g.fill(cluster.x(), mid - 1, cluster.right(), mid + 1, p.accent());
            g.fill(cluster.x(), mid - 1, cluster.right(), mid, 0xFFE09060);
        }
    }

    /**
     * A dialog window — the classic workshop frame for RPG Workshop without a panel sprite,
     * otherwise the theme panel, with an inset face for every theme but plain vanilla.
     */
    public static void dialog(GuiGraphicsExtractor g, ThemeDefinition theme, WorkshopLayout.Rect r) {
        // Supplying a panel sprite moves an RPG theme off the classic frame and onto the generic
        // path.
        if (theme.base() == WorkshopTheme.RPG_WORKSHOP && theme.sprite("panel") == null) {
            WorkshopPanels.frame(g, r);
            return;
        }
        panel(g, theme, r);
        if (theme.base() != WorkshopTheme.CURRENT_VANILLA || theme.sprite("panel") != null) {
            // The inset uses fixed vanilla grays, not the palette: a 1-pixel border at inset 5 and
            // the face at inset 6.
            g.fill(r.x() + 5, r.y() + 5, r.right() - 5, r.bottom() - 5, 0xFF373737);
            g.fill(r.x() + 6, r.y() + 6, r.right() - 6, r.bottom() - 6, 0xFFC6C6C6);
        }
    }

    // --- The menu mode proper ---

    @Override
    public void renderBg(GuiGraphicsExtractor g, float delta, int mouseX, int mouseY) {
        WorkshopLayout layout = owner.workshopLayout();
        ThemeDefinition theme = owner.workshopThemeDefinition();
        // The station wells are drawn first, beneath the panel.
        stationBackdrop(g, theme, layout);
        panel(g, theme, layout.panel());

        WorkshopLayout.Rect inv = layout.playerInventory();
        // The inventory panel sprite has no code fallback; when it is absent, only the main panel
        // shows. It is inset 3 on each side and 3 short at the bottom.
        sprite(g, theme, "inventory_panel", inv.x() + 3, inv.y(), inv.width() - 6, inv.height() - 3);
        decorations(g, theme, layout);

        int px = layout.panel().x(), py = layout.panel().y();
        for (Slot slot : frameWork.menu.slots) {
            // Only the player's active inventory slots get wells here; the page grid is drawn by
            // the page renderer.
            if (slot.container == frameWork.getPlayer().getInventory() && slot.isActive()) {
                slot(g, theme, px + slot.x, py + slot.y);
            }
        }
    }

    @Override
    public Optional<SFBgRenderer.PageBgRender> getDefaultPageBgRenderer() {
        return Optional.of((g, delta, mouseX, mouseY) -> {
            ThemeDefinition theme = owner.workshopThemeDefinition();
            int px = frameWork.getPageX(), py = frameWork.getPageY();
            for (int r = 0; r < frameWork.rows(); r++) {
                for (int c = 0; c < frameWork.columns(); c++) {
                    // Wells sit on an 18-pixel pitch starting 8 right and 18 down from the page
                    // origin.
                    slot(g, theme, px + 8 + c * 18, py + 18 + r * 18);
                }
            }
        });
    }
}
