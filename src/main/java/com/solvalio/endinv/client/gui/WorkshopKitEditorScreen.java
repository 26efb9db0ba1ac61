/*
 * Edits a stored kit on the client as a map from server slot code to item and count, drawn as an
 * armour/offhand column on the left, three main rows and the hotbar below them. The constructor
 * asks the server for the kit when the server accepts the request type, and the static receive
 * passes matching replies to apply, which refreshes the grid, baseline, note and buttons. Mouse,
 * keyboard and button actions change the local map through place and moveTo, and each successful
 * change calls changed to mark unsaved edits. saveKit sends the whole map through send, which
 * allows one outstanding request; tick resends it until a reply clears pending.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.workshop.WorkshopKitPayload;
import com.solvalio.endinv.workshop.WorkshopKitRequestPayload;
import com.solvalio.endinv.workshop.WorkshopOperations;
import com.solvalio.endinv.workshop.WorkshopPolicy;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Grid editor for a server-stored kit: the 9×3 main grid, the hotbar row and
 * an armour/offhand column, addressed by server slot codes.
 *
 * <p>All editing happens locally in {@link #working}; nothing is sent until
 * Save, which builds the whole replacement grid as one {@link
 * WorkshopKitRequestPayload.Edit} against the last stored kit.
 *
 * <p>A completed or stale-revision reply, or any reply while there are no
 * unsaved edits, replaces grid and baseline; other replies keep the local
 * edits. Reverting re-requests the stored kit.
 */
public class WorkshopKitEditorScreen extends Screen {

    /**
     * Pixel size of one square cell; slot positions, hit-testing, arrow-key probing and the
     * selection outline all derive from it, so changing it rescales the whole grid.
     */
    private static final int CELL = 18;

    /**
     * COLOR_WARN marks unsaved edits and every reply status other than complete, COLOR_GOOD only a
     * complete reply, and COLOR_BAD a refused placement or move.
     */
    private static final int COLOR_PANEL = 0xC0101010;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_DIM = 0xFFA0A0A0;
    private static final int COLOR_WARN = 0xFFFFAA55;
    private static final int COLOR_BAD = 0xFFFF6060;
    private static final int COLOR_GOOD = 0xFF80E080;

    /** Server slots 39..36 are head..feet; 40 offhand. */
    private static final int[] ARMOR = {39, 38, 37, 36};
    /**
     * slotY and slotName test this code before their armour range checks, because it is also at
     * least 36.
     */
    private static final int OFFHAND = Inventory.SLOT_OFFHAND;

    /**
     * Indexed by 39 minus the slot code, so slot 39 picks the helmet sprite and slot 36 the boots.
     */
    private static final Identifier[] ARMOR_SPRITES = {
            Identifier.withDefaultNamespace("container/slot/helmet"),
            Identifier.withDefaultNamespace("container/slot/chestplate"),
            Identifier.withDefaultNamespace("container/slot/leggings"),
            Identifier.withDefaultNamespace("container/slot/boots")
    };
    private static final Identifier SHIELD_SPRITE = Identifier.withDefaultNamespace("container/slot/shield");

    /**
     * One grid cell; counts set through changeCount are clamped to 1 up to the item's stack cap.
     */
    private record Entry(ItemKey item, int count) {
    }

    /**
     * The screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * source, name and personal identify the kit: every request carries all three and receive
     * matches all three against each reply.
     */
    private final UUID source;
    private final String name;
    private final boolean personal;
    /**
     * Fixed at construction; when false, send never sends, so reply stays null, the subtitle shows
     * the unsupported text and no editing button becomes active.
     */
    private final boolean supported;

    /** The edit grid: server slot → item, ordered for stable slot listing. */
    private final Map<Integer, Entry> working = new TreeMap<>();
    /**
     * Baseline sent as the expected old kit with each edit; it is replaced only when apply also
     * replaces the grid, so it stays the kit the local edits started from.
     */
    private WorkshopPolicy.Loadout stored = new WorkshopPolicy.Loadout(List.of());
    /**
     * Null until the first reply arrives, which keeps editable() false and shows the loading
     * subtitle.
     */
    @Nullable private WorkshopKitPayload reply;
    /**
     * True from send until apply; receive ignores replies while it is false, and editable() is
     * false while it is true, so no edits land while a request is out.
     */
    private boolean pending;
    /**
     * Set by changed and cleared only when apply replaces the grid; it gates save and revert and
     * hides the availability marks.
     */
    private boolean dirty;
    /**
     * The exact payload tick resends while a reply is outstanding.
     */
    @Nullable private WorkshopKitRequestPayload lastRequest;
    private int waitTicks;
    /**
     * Text of the status line at the panel bottom, set from reply messages, refusals and the
     * unsaved-edit mark.
     */
    private String note = "";
    private int noteColor = COLOR_DIM;
    /** Server slot codes (0..40) — the same coding the kit wire uses. */
    private int selected = 0;

    // Layout, computed in init.
    private int left;
    private int top;
    private int panelW;
    private int panelH;
    /**
     * gridX is the left edge of the armour column; gridY is the top of the first main row and of
     * the helmet cell.
     */
    private int gridX;
    private int gridY;

    /**
     * Kept so updateButtons can toggle them; all are null until init creates them.
     */
    private Button minus;
    private Button plus;
    private Button copy;
    private Button clear;
    private Button save;
    private Button revert;

    public WorkshopKitEditorScreen(Screen parent, UUID source, String name, boolean personal) {
        super(Component.translatable("endinv.kit_editor.title", name));
        this.parent = parent;
        this.source = source;
        this.name = name;
        this.personal = personal;
        // The first request goes out during construction, before init, so that call's
        // updateButtons returns early and the buttons get their state in init.
        this.supported = ModInfo.getPacketDistributor()
                .serverAccepts(WorkshopKitRequestPayload.TYPE);
        if (supported) {
            // An empty edit only fetches the stored kit, and the reply fills the grid because
            // dirty is still false.
            send(Optional.empty());
        }
    }

    // ── Wire ─────────────────────────────────────────────────────────────────

    /** Applies a kit reply if this editor is open for the same kit and waiting for one; a second
     *  answer to a resent request is dropped. */
    public static void receive(WorkshopKitPayload payload) {
        // The current screen must be this editor for the same kit, so a reply that arrives after
        // the user has left the editor is ignored.
        if (Minecraft.getInstance().gui.screen() instanceof WorkshopKitEditorScreen screen
                && screen.source.equals(payload.source()) && screen.name.equals(payload.name())
                && screen.personal == payload.personal() && screen.pending) {
            screen.apply(payload);
        }
    }

    public @Nullable WorkshopKitPayload lastReply() {
        return reply;
    }

    public boolean waiting() {
        return pending;
    }

    public boolean dirty() {
        return dirty;
    }

    /** The working grid as a wire-shaped slot map. */
    public Map<Integer, ItemStackLike> layout() {
        Map<Integer, ItemStackLike> out = new TreeMap<>();
        working.forEach((slot, e) -> out.put(slot, ItemStackLike.asKey(e.item(), e.count())));
        return out;
    }

    public int selectedSlot() {
        return selected;
    }

    /** Selects a cell by server slot code. */
    public void select(int slot) {
        // Codes outside 0..40 are ignored, which keeps selected inside the range that slotX and
        // slotY lay out.
        if (slot >= 0 && slot <= 40) {
            this.selected = slot;
            updateButtons();
        }
    }

    public String note() {
        return note;
    }

    private void apply(WorkshopKitPayload payload) {
        reply = payload;
        pending = false;
        // Example: a refused save while dirty keeps the local grid and the old baseline, so the
        // user can adjust and save again; a stale-revision reply drops the edits and takes the
        // server's kit as the new baseline.
        if (payload.status() == WorkshopOperations.Status.COMPLETE
                || payload.status() == WorkshopOperations.Status.STALE_REVISION
                || !dirty) {
            stored = payload.kit();
            working.clear();
            // Each slot target becomes an entry under its slot code; if the kit repeats a code,
            // the later target wins.
            payload.kit().slots().forEach(t -> working.put(t.slot(), new Entry(t.item(), t.count())));
            dirty = false;
        }
        note = payload.message();
        noteColor = payload.status() == WorkshopOperations.Status.COMPLETE ? COLOR_GOOD : COLOR_WARN;
        updateButtons();
    }

    /** Requests the kit, optionally with an edit; only one request is in flight at a time. */
    private void send(Optional<WorkshopKitRequestPayload.Edit> edit) {
        // A call while a request is outstanding does nothing, so an edit is never sent on top of
        // an unanswered request.
        if (!supported || pending) {
            return;
        }
        // pending is set before the payload goes out, so editable() turns false and the resend
        // clock restarts at zero.
        pending = true;
        waitTicks = 0;
        lastRequest = new WorkshopKitRequestPayload(source, name, personal, edit);
        ModInfo.getPacketDistributor().sendToServer(lastRequest);
        // Disables every editing button until the reply arrives.
        updateButtons();
    }

    @Override
    public void tick() {
        super.tick();
        // Resend the outstanding request every 40 ticks until a reply arrives.
        if (pending && lastRequest != null && ++waitTicks >= 40) {
            waitTicks = 0;
            ModInfo.getPacketDistributor().sendToServer(lastRequest);
        }
    }

    /**
     * Every action and most buttons check this, so edits need a reply that grants editing and no
     * request in flight.
     */
    private boolean editable() {
        return reply != null && reply.editable() && !pending;
    }

    // ── Layout & widgets ─────────────────────────────────────────────────────

    @Override
    protected void init() {
        // The panel is at most 236 by 214 pixels and shrinks to leave 4 pixels on each side in
        // small windows.
        panelW = Math.min(width - 8, 236);
        panelH = Math.min(height - 8, 214);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        // The grid is ten cells plus a 6-pixel gap (armour column, gap, nine columns), so with
        // panelW 236 it starts (236 - 186) / 2 = 25 pixels in from the panel edge.
        gridX = left + (panelW - 10 * CELL - 6) / 2;
        gridY = top + 30;

        // The first button row sits below the offhand row plus a 30-pixel band that holds the
        // caption and hint lines drawn at infoY.
        int rowY = gridY + 4 * CELL + 6 + CELL + 30;
        // Example: panelW 236 gives quarter 54, placing the four buttons at left+6, +62, +118 and
        // +174, and third 73, placing the lower row at +6, +81 and +156.
        int quarter = (panelW - 20) / 4;
        int third = (panelW - 16) / 3;
        minus = button("endinv.kit_editor.less", left + 6, rowY, quarter, () -> changeCount(-1));
        plus = button("endinv.kit_editor.more", left + 8 + quarter, rowY, quarter, () -> changeCount(1));
        copy = button("endinv.kit_editor.copy", left + 10 + 2 * quarter,
                rowY, quarter, this::copyCarried);
        clear = button("endinv.kit_editor.clear", left + 12 + 3 * quarter, rowY, quarter, this::clearSelected);

        save = button("endinv.kit_editor.save", left + 6, rowY + 24,
                third, this::saveKit);
        revert = button("endinv.kit_editor.revert", left + 8 + third,
                rowY + 24, third, () -> send(Optional.empty()));
        // Done is not stored, so updateButtons never disables it.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + 10 + 2 * third, rowY + 24, third, 20)
                .build());
        updateButtons();
    }

    private Button button(String key, int x, int y, int w, Runnable action) {
        // The tooltip key is the label key plus ".tip", and registering the button as a renderable
        // widget also makes it receive clicks.
        Button b = Button.builder(Component.translatable(key), btn -> action.run())
                .bounds(x, y, w, 20)
                .build();
        b.setTooltip(Tooltip.create(
                Component.translatable(key + ".tip")));
        return addRenderableWidget(b);
    }

    private void updateButtons() {
        // save is the last button created in init, so a null save means no buttons exist yet.
        if (save == null) {
            return;
        }
        boolean edit = editable();
        Entry e = working.get(selected);
        boolean armor = selected >= 36 && selected < 40;
        // minus needs a count above 1, so it never takes a cell to zero; emptying a cell is done
        // by clear.
        minus.active = edit && e != null && e.count() > 1;
        // Armour is count-locked; other items step up to the item's stack cap.
        plus.active = edit && e != null && !armor && e.count() < e.item().toStack(1).getMaxStackSize();
        // copy looks at the player's own inventory item under the same slot code and is active
        // only when that item is not empty.
        copy.active = edit && minecraft != null && minecraft.player != null
                && !minecraft.player.getInventory().getItem(selected).isEmpty();
        clear.active = edit && e != null;
        save.active = edit && dirty && !working.isEmpty();
        // Unlike the editing buttons, revert does not need an editable reply, only unsaved edits
        // and no request in flight.
        revert.active = supported && !pending && dirty;
    }

    // ── Actions ──────────────────────────────────────────────────────────────

    private void changeCount(int delta) {
        Entry e = working.get(selected);
        if (!editable() || e == null) {
            return;
        }
        // Example: 64 of an item whose stack cap is 64, plus 1, clamps to 64, and 1 minus 1 stays
        // at 1; place still validates the result.
        int count = Math.clamp(e.count() + delta, 1, e.item().toStack(1).getMaxStackSize());
        if (place(selected, new Entry(e.item(), count))) {
            changed();
        }
    }

    private void copyCarried() {
        if (!editable() || minecraft.player == null) {
            return;
        }
        // Takes the item and full count from the player's inventory at the selected code, so the
        // kit cell copies the matching player slot.
        ItemStack carried = minecraft.player.getInventory().getItem(selected);
        if (carried.isEmpty()) {
            return;
        }
        if (place(selected, new Entry(ItemKey.asKey(carried), carried.getCount()))) {
            changed();
        }
    }

    private void clearSelected() {
        // changed runs only when the slot actually held an entry, so clearing an empty cell does
        // not mark the kit dirty.
        if (editable() && working.remove(selected) != null) {
            changed();
        }
    }

    private void saveKit() {
        if (!editable() || !dirty || working.isEmpty()) {
            return;
        }
        // Every working slot goes into the replacement loadout, paired with stored as the expected
        // old kit; send then sets pending, which blocks further edits until the reply.
        List<WorkshopPolicy.SlotTarget> slots = new ArrayList<>();
        working.forEach((slot, e) -> slots.add(new WorkshopPolicy.SlotTarget(slot, e.item(), e.count())));
        send(Optional.of(new WorkshopKitRequestPayload.Edit(stored, new WorkshopPolicy.Loadout(slots))));
    }

    /** Put an entry at a slot, rejecting (legibly) anything a slot target refuses. */
    private boolean place(int slot, Entry entry) {
        // The slot target is built only to run its checks and is then thrown away; on refusal
        // working is left unchanged and false makes the caller skip changed.
        try {
            new WorkshopPolicy.SlotTarget(slot, entry.item(), entry.count());
        } catch (IllegalArgumentException e) {
            note = Component.translatable("endinv.kit_editor.no_fit").getString();
            noteColor = COLOR_BAD;
            return false;
        }
        working.put(slot, entry);
        return true;
    }

    private void moveTo(int target) {
        Entry from = working.get(selected);
        Entry to = working.get(target);
        if (from == null || target == selected) {
            return;
        }
        // Both directions are checked before anything is written, so a refused swap leaves both
        // cells as they were.
        try {
            new WorkshopPolicy.SlotTarget(target, from.item(), from.count());
            if (to != null) {
                new WorkshopPolicy.SlotTarget(selected, to.item(), to.count()); // swap direction must fit too
            }
        } catch (IllegalArgumentException e) {
            note = Component.translatable("endinv.kit_editor.no_fit").getString();
            noteColor = COLOR_BAD;
            return;
        }
        // Moving onto an empty cell empties the source; moving onto a filled cell swaps the two
        // entries, and the selection follows the moved item.
        working.put(target, from);
        if (to != null) {
            working.put(selected, to);
        } else {
            working.remove(selected);
        }
        selected = target;
        changed();
    }

    private void changed() {
        dirty = true;
        note = Component.translatable("endinv.kit_editor.unsaved").getString();
        noteColor = COLOR_WARN;
        // Refreshes the buttons so save and revert reflect the new dirty state.
        updateButtons();
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    private int slotX(int slot) {
        if (slot >= 36) {
            return gridX; // armour and offhand column on the left
        }
        // Example: slot 13 is in column 4, so its x is gridX + 24 + 72.
        int col = slot % 9;
        return gridX + 18 + 6 + col * CELL; // gap after the armour column
    }

    private int slotY(int slot) {
        if (slot == OFFHAND) {
            return gridY + 4 * CELL + 6;
        }
        // Armour codes 39 down to 36 fill rows 0 to 3 of the left column; the hotbar sits 6 pixels
        // below main row 2, and the offhand one row lower still.
        if (slot >= 36) {
            return gridY + (39 - slot) * CELL; // head at the top of the column
        }
        if (slot < 9) {
            return gridY + 3 * CELL + 6;
        }
        // Main slots 9..35 map to rows 0..2; for example slot 13 is in row 0 and slot 35 in row 2.
        return gridY + (slot / 9 - 1) * CELL;
    }

    private int slotAt(double x, double y) {
        // Returns the first cell that contains the point, or -1; the cells do not overlap, so scan
        // order does not change the answer.
        for (int slot = 0; slot <= 40; slot++) {
            int sx = slotX(slot);
            int sy = slotY(slot);
            if (x >= sx && x < sx + CELL && y >= sy && y < sy + CELL) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(left, top, left + panelW, top + panelH, COLOR_PANEL);
        g.centeredText(font, title, left + panelW / 2, top + 6, COLOR_TEXT);
        String scope = Component.translatable(personal
                ? "endinv.kit_editor.personal" : "endinv.kit_editor.shared").getString();
        // The unsupported and loading texts take precedence; once a reply exists, the subtitle
        // shows the scope, with the read-only text added when editing is not granted.
        String sub = !supported ? Component.translatable("endinv.kit_editor.unsupported").getString()
                : reply == null ? Component.translatable("endinv.manager.loading").getString()
                : !reply.editable() ? scope + " · "
                        + Component.translatable("endinv.kit_editor.read_only").getString()
                : scope;
        g.centeredText(font, font.plainSubstrByWidth(sub, panelW - 12), left + panelW / 2, top + 17,
                reply != null && !reply.editable() ? COLOR_WARN : COLOR_DIM);

        // Availability marks mirror the last reply only while there are no
        // unsaved edits.
        Set<ItemKey> missing = new HashSet<>();
        Set<Integer> blocked = new HashSet<>();
        // Replies list shortages by item key and blocked cells by slot code, so a missing item
        // tints every cell that holds it.
        if (reply != null && !dirty) {
            reply.missing().forEach(m -> missing.add(m.toKey()));
            blocked.addAll(reply.blockedSlots());
        }

        int hovered = slotAt(mouseX, mouseY);
        for (int slot = 0; slot <= 40; slot++) {
            int x = slotX(slot);
            int y = slotY(slot);
            // Three fills draw a bevelled slot: a dark frame, a light inner edge, then a grey face
            // inset by one pixel.
            g.fill(x, y, x + CELL, y + CELL, 0xFF373737);
            g.fill(x + 1, y + 1, x + CELL, y + CELL, 0xFFFFFFFF);
            g.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1, 0xFF8B8B8B);
            Entry e = working.get(slot);
            if (e == null) {
                if (slot >= 36 && slot < 40) {
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, ARMOR_SPRITES[39 - slot], x + 1, y + 1, 16, 16);
                } else if (slot == OFFHAND) {
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, SHIELD_SPRITE, x + 1, y + 1, 16, 16);
                }
            } else {
                // A missing item takes precedence over a blocked slot, so each cell shows at most
                // one tint.
                if (missing.contains(e.item())) {
                    g.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1, 0xA0C03030);
                } else if (blocked.contains(slot)) {
                    g.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1, 0xA0C08020);
                }
                // The stack is rebuilt from the key each frame only for drawing; working keeps
                // just the key and count.
                ItemStack stack = e.item().toStack(e.count());
                g.item(stack, x + 1, y + 1);
                g.itemDecorations(font, stack, x + 1, y + 1);
            }
            if (slot == hovered) {
                g.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1, 0x40FFFFFF);
            }
            if (slot == selected) {
                outline(g, x, y, 0xFFFFFFFF);
            }
        }

        // Selected-slot caption + status line.
        int infoY = gridY + 4 * CELL + 6 + CELL + 4;
        Entry sel = working.get(selected);
        String info = slotName(selected) + ": "
                + (sel == null ? Component.translatable("endinv.kit_editor.empty").getString()
                : sel.item().toStack(1).getHoverName().getString() + " × " + sel.count());
        g.text(font, font.plainSubstrByWidth(info, panelW - 12), left + 6, infoY, COLOR_TEXT);
        g.text(font, font.plainSubstrByWidth(
                Component.translatable("endinv.kit_editor.hint").getString(), panelW - 12),
                left + 6, infoY + 11, COLOR_DIM);
        g.text(font, font.plainSubstrByWidth(note, panelW - 12), left + 6, top + panelH - 12, noteColor);

        // Widgets are drawn after the grid and text, and the tooltip is queued afterwards, so it
        // is drawn over the buttons.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        if (hovered >= 0) {
            Entry e = working.get(hovered);
            List<Component> tip = new ArrayList<>();
            if (e != null) {
                tip.addAll(AbstractContainerScreen.getTooltipFromItem(
                        Minecraft.getInstance(), e.item().toStack(e.count())));
                tip.add(Component.literal("× " + e.count()));
                if (missing.contains(e.item())) {
                    tip.add(Component.translatable("endinv.kit_editor.missing").withColor(COLOR_BAD));
                }
                if (blocked.contains(hovered)) {
                    tip.add(Component.translatable("endinv.kit_editor.blocked").withColor(COLOR_WARN));
                }
            } else {
                tip.add(Component.translatable("endinv.kit_editor.empty"));
            }
            tip.add(Component.literal(slotName(hovered)).withColor(COLOR_DIM));
            g.setComponentTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
    }

    private static void outline(GuiGraphicsExtractor g, int x, int y, int color) {
        // Four one-pixel fills, one per edge, inside the cell's 18-pixel square.
        g.fill(x, y, x + CELL, y + 1, color);
        g.fill(x, y + CELL - 1, x + CELL, y + CELL, color);
        g.fill(x, y, x + 1, y + CELL, color);
        g.fill(x + CELL - 1, y, x + CELL, y + CELL, color);
    }

    private static String slotName(int slot) {
        if (slot == OFFHAND) {
            return Component.translatable("endinv.kit_editor.slot.offhand").getString();
        }
        if (slot >= 36) {
            return Component.translatable("endinv.kit_editor.slot.armor." + (39 - slot)).getString();
        }
        if (slot < 9) {
            return Component.translatable("endinv.kit_editor.slot.hotbar", slot + 1).getString();
        }
        // Example: slot 22 names main row 2, column 5; hotbar codes are shown from 1, and armour
        // keys use 39 minus the code, so 0 means head.
        return Component.translatable("endinv.kit_editor.slot.main", slot / 9, slot % 9 + 1).getString();
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click on any cell is consumed; without a move condition it only changes the selection,
        // even when editing is not allowed.
        int slot = slotAt(event.x(), event.y());
        if (slot >= 0) {
            if (slot != selected && editable() && working.containsKey(selected)
                    && event.button() == 3) { // right-click a cell moves the selection there
                moveTo(slot);
            } else if (slot != selected && editable() && working.containsKey(selected)
                    && shift(event)) { // shift-click a cell is move too
                moveTo(slot);
            } else {
                selected = slot;
            }
            updateButtons();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Arrow keys are handled first; neighbour never returns a negative value, so an arrow key
        // is always consumed even when the selection stays put.
        int next = switch (event.key()) {
            case 79 -> neighbour(1, 0); // right arrow
            case 80 -> neighbour(-1, 0); // left arrow
            case 81 -> neighbour(0, 1); // down arrow
            case 82 -> neighbour(0, -1); // up arrow
            default -> -1;
        };
        if (next >= 0) {
            // With shift held and an editable kit, the selected item travels with the cursor;
            // otherwise only the selection moves.
            if (shift(event) && editable() && working.containsKey(selected)) {
                moveTo(next);
            } else {
                selected = next;
            }
            updateButtons();
            return true;
        }
        switch (event.key()) {
            case 6 -> { // C
                copyCarried();
                return true;
            }
            case 42, 76 -> { // backspace, delete
                clearSelected();
                return true;
            }
            case 45 -> { // minus
                changeCount(-1);
                return true;
            }
            case 46, 87 -> { // equals, keypad plus
                changeCount(1);
                return true;
            }
            // Without control, this case falls out of the switch and the key goes to the base
            // screen.
            case 22 -> { // S
                if (control(event)) {
                    saveKit();
                    return true;
                }
            }
            default -> {
            }
        }
        return super.keyPressed(event);
    }

    /** Nearest cell in a direction, walking from the selection. */
    private int neighbour(int dx, int dy) {
        // Starts one cell stride from the centre of the selected cell; for example, right from
        // slot 37 (y gridY+36..54) probes x gridX+27, y gridY+45 and lands on main slot 27.
        int cx = slotX(selected) + CELL / 2 + dx * CELL;
        int cy = slotY(selected) + CELL / 2 + dy * CELL;
        // Probe a few stride lengths so a gap between regions doesn't snap to nothing.
        for (int step = 0; step < 3; step++) {
            int s = slotAt(cx, cy);
            if (s >= 0) {
                return s;
            }
            // Each further probe moves 6 pixels, a third of a cell, so the search can reach 12
            // pixels past one stride before giving up and keeping the selection.
            cx += dx * (CELL / 3);
            cy += dy * (CELL / 3);
        }
        return selected;
    }

    static boolean shift(InputWithModifiers event) {
        // The event's modifier flag, or either shift key held.
        return event.hasShiftDown() || InputConstants.isKeyDown(225)
                || InputConstants.isKeyDown(229);
    }

    /**
     * Same test as shift but for the control modifier; only the save shortcut uses it.
     */
    static boolean control(InputWithModifiers event) {
        return event.hasControlDown() || InputConstants.isKeyDown(224)
                || InputConstants.isKeyDown(228);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the editor.
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened the editor; any unsaved edits in working are discarded
        // with this screen.
        minecraft.gui.setScreen(parent);
    }
}
