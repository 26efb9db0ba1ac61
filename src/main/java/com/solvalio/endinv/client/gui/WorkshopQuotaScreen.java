/*
 * Edits one source's withdrawal quota on the client: a window length, a default limit, per-role
 * limits, per-member limits, and members typed in by name that are held only on this side until
 * saved. The constructor asks the server for the current quota, and receive routes each matching
 * reply into apply, which either adopts the server's quota or keeps local edits. Each edit
 * replaces `working` with the result of one of its with-methods or changes `added`, then marks the
 * screen dirty and refills the limit box. Only one request is in flight at a time: `pending`
 * blocks further sends and disables editing until a reply lands, while tick resends the same
 * request. Rows are rebuilt from `reply`, `working` and `added` on every call, so `selected` and
 * `scroll` are plain indices that are re-clamped against the current list.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.workshop.WithdrawalQuota;
import com.solvalio.endinv.workshop.WorkshopOperations;
import com.solvalio.endinv.workshop.WorkshopQuotaPayload;
import com.solvalio.endinv.workshop.WorkshopQuotaRequestPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Withdrawal quota editor for one source: a default limit, a limit per role, and one per member,
 * over a rolling window.
 *
 * Changes are held locally until Save sends them in one request; Revert discards them and re-reads
 * the quota from the server.
 */
public class WorkshopQuotaScreen extends Screen {
    /**
     * Pixel height of one list row. The list holds (listBottom - listTop) / ROW rows; for a
     * 236-high panel that is (236 - 144) / 12 = 7 rows.
     */
    private static final int ROW = 12;

    private static final int COLOR_PANEL = 0xC0101010;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_DIM = 0xFFA0A0A0;
    private static final int COLOR_WARN = 0xFFFFAA55;
    private static final int COLOR_BAD = 0xFFFF6060;
    private static final int COLOR_GOOD = 0xFF80E080;

    private final Screen parent;
    private final UUID source;
    /** Whether the server understands the exchange at all. */
    private final boolean supported;
    /**
     * Null until the first answer. While null, editing stays disabled, the list shows only the
     * default row, and the header shows the loading text. It also supplies the role list, member
     * names and the viewer's own allowance.
     */
    @Nullable private WorkshopQuotaPayload reply;
    /** What we last asked, replayed on a timer until the server answers. */
    @Nullable private WorkshopQuotaRequestPayload lastRequest;

    /** One editable rule. ADDED rows exist only client side until saved. */
    public enum Kind { DEFAULT, ROLE, MEMBER, ADDED }

    /**
     * key is empty for DEFAULT, the role name for ROLE, a UUID string for MEMBER (parsed back with
     * UUID.fromString wherever it is read), and the typed name for ADDED.
     */
    public record Row(Kind kind, String key) {
    }

    /** What the server last sent (or UNLIMITED when it sent no quota). */
    private WithdrawalQuota stored = WithdrawalQuota.UNLIMITED;
    /** The locally edited quota, not yet saved. */
    private WithdrawalQuota working = WithdrawalQuota.UNLIMITED;
    /** Pending additions keyed by the name typed. */
    private final Map<String, Integer> added = new LinkedHashMap<>();
    /**
     * Set by send and cleared only by apply. While it is set, send refuses, editable() is false
     * and tick keeps resending.
     */
    private boolean pending;
    /**
     * Set by changed() even when a value is re-entered unchanged; cleared when apply adopts the
     * server's quota and by reload.
     */
    private boolean dirty;
    /**
     * Index into rowList(); the same index can point at a different row after the list grows or
     * shrinks, so every path that changes the list clamps it.
     */
    private int selected;
    /**
     * Index of the first visible row; input may push it past the end, and renderList clamps it
     * before drawing.
     */
    private int scroll;
    /**
     * Ticks since the last send or resend; reset by both.
     */
    private int waitTicks;
    private String note = "";
    private int noteColor = COLOR_DIM;

    /**
     * Panel and list bounds in screen pixels, computed in init and read by rendering and mouse
     * handling.
     */
    private int left, top, panelW, panelH, listTop, listBottom;
    private EditBox windowBox;
    private EditBox limitBox;
    private EditBox memberBox;
    private Button setWindow;
    private Button setLimit;
    private Button noLimit;
    private Button add;
    private Button save;
    private Button revert;

    public WorkshopQuotaScreen(Screen parent, UUID source) {
        super(Component.translatable("endinv.quota.title"));
        this.parent = parent;
        this.source = source;
        // Checked once. If the server does not accept the request type, nothing is ever sent,
        // reply stays null and every edit control stays inactive.
        this.supported = ModInfo.getPacketDistributor().serverAccepts(WorkshopQuotaRequestPayload.TYPE);
        // An empty edit makes this a plain read of the current quota.
        if (supported) send(Optional.empty());
    }

    // ------------------------------------------------------------------
    // Network
    // ------------------------------------------------------------------

    public static void receive(WorkshopQuotaPayload payload) {
        // Static entry for every incoming quota payload; it does nothing unless the screen now
        // open is one of these.
        if (!(Minecraft.getInstance().gui.screen() instanceof WorkshopQuotaScreen screen)) return;
        // Ignore replies for another source, ones this screen never asked for, and a second answer
        // to a resent request that arrives while nothing is pending.
        if (!screen.source.equals(payload.source()) || screen.lastRequest == null || !screen.pending) return;
        screen.apply(payload);
    }

    @Nullable
    public WorkshopQuotaPayload lastReply() {
        return reply;
    }

    public boolean waiting() {
        return pending;
    }

    public boolean dirty() {
        return dirty;
    }

    public WithdrawalQuota working() {
        return working;
    }

    /**
     * Returns a copy, so callers cannot change the pending additions through it.
     */
    public Map<String, Integer> addedMembers() {
        return Map.copyOf(added);
    }

    public List<Row> rows() {
        return rowList();
    }

    public int selectedRow() {
        return selected;
    }

    public void select(int row) {
        // Example: with 5 rows, select(9) gives 4 and select(-1) gives 0. The DEFAULT row is
        // always present, so the upper bound is never below 0.
        selected = Mth.clamp(row, 0, Math.max(0, rowList().size() - 1));
        syncLimit();
        updateButtons();
    }

    /**
     * These only change box text; nothing reaches `working` until the matching apply or add step
     * runs. Before init the boxes are null and the call is dropped.
     */
    public void typeLimit(String text) {
        if (limitBox != null) limitBox.setValue(text);
    }

    public void typeMember(String text) {
        if (memberBox != null) memberBox.setValue(text);
    }

    public void typeWindow(String text) {
        if (windowBox != null) windowBox.setValue(text);
    }

    public String note() {
        return note;
    }

    private void apply(WorkshopQuotaPayload payload) {
        reply = payload;
        pending = false;
        // Adopt the server's quota after a completed or stale save, or when nothing is being edited;
        // otherwise keep the local edits.
        boolean confirmsSave = payload.status() == WorkshopOperations.Status.COMPLETE
                || payload.status() == WorkshopOperations.Status.STALE_REVISION;
        // A dirty screen that gets any other status keeps `working` and `added`, but `reply` is
        // still replaced, so role rows and member names follow the new reply.
        if (confirmsSave || !dirty) {
            stored = payload.quota().orElse(WithdrawalQuota.UNLIMITED);
            working = stored;
            added.clear();
            dirty = false;
        }
        note = payload.message();
        // Only COMPLETE is shown as success; every other status, including STALE_REVISION, is
        // shown as a warning.
        noteColor = payload.status() == WorkshopOperations.Status.COMPLETE ? COLOR_GOOD : COLOR_WARN;
        // Adopting the server's quota can remove member and added rows, so the selection is
        // re-clamped.
        selected = Mth.clamp(selected, 0, Math.max(0, rowList().size() - 1));
        // Shows working's window, which is the edited value when edits were kept; any unapplied
        // text in the box is overwritten.
        if (windowBox != null) windowBox.setValue(Integer.toString(working.windowMinutes()));
        syncLimit();
        updateButtons();
    }

    private void send(Optional<WorkshopQuotaRequestPayload.Edit> edit) {
        // A call made while a request is pending is dropped, not queued.
        if (!supported || pending) return;
        pending = true;
        waitTicks = 0;
        // Kept so tick can resend the identical payload; receive also ignores replies while it is
        // null.
        lastRequest = new WorkshopQuotaRequestPayload(source, edit);
        ModInfo.getPacketDistributor().sendToServer(lastRequest);
        updateButtons();
    }

    /** Resends the last request every 40 ticks while no reply has arrived. */
    @Override
    public void tick() {
        super.tick();
        // Because of short-circuiting, the counter advances only while a request is outstanding,
        // so the first resend comes 40 ticks after the send.
        if (pending && lastRequest != null && ++waitTicks >= 40) {
            waitTicks = 0;
            ModInfo.getPacketDistributor().sendToServer(lastRequest);
        }
    }

    private boolean editable() {
        // Needs a reply that grants edit rights and no request in flight, so every edit action is
        // refused while waiting.
        return reply != null && reply.editable() && !pending;
    }

    // ------------------------------------------------------------------
    // Rows
    // ------------------------------------------------------------------

    private List<Row> rowList() {
        List<Row> rows = new ArrayList<>();
        // DEFAULT always comes first, so the list is never empty and index 0 is always valid.
        rows.add(new Row(Kind.DEFAULT, ""));
        if (reply == null) return rows;
        // Every role the reply lists gets a row, whether or not `working` sets a limit for it; one
        // without a limit shows as none.
        for (String role : reply.roles()) rows.add(new Row(Kind.ROLE, role));
        // Member rows come only from members that have an entry in the working quota.
        List<UUID> members = new ArrayList<>(working.members().keySet());
        // Order by the name the operator reads, not the opaque id.
        members.sort(Comparator.comparing(this::memberName, String.CASE_INSENSITIVE_ORDER));
        for (UUID id : members) rows.add(new Row(Kind.MEMBER, id.toString()));
        // Pending additions come last, in the order they were typed, because `added` is a
        // LinkedHashMap.
        for (String name : added.keySet()) rows.add(new Row(Kind.ADDED, name));
        return rows;
    }

    private String memberName(UUID id) {
        // Falls back to the UUID string when the reply has no name for it, so sorting and matching
        // still have a value.
        return reply == null ? id.toString() : reply.names().getOrDefault(id, id.toString());
    }

    /** {@code -1} while the row has no limit of its own. */
    private int limitOf(Row row) {
        return switch (row.kind()) {
            // The default can itself be NONE, which shows as no limit.
            case DEFAULT -> working.defaults();
            case ROLE -> working.roles().getOrDefault(row.key(), WithdrawalQuota.NONE);
            case MEMBER -> working.members().getOrDefault(UUID.fromString(row.key()), WithdrawalQuota.NONE);
            case ADDED -> added.getOrDefault(row.key(), WithdrawalQuota.NONE);
        };
    }

    private String label(Row row) {
        return switch (row.kind()) {
            case DEFAULT -> Component.translatable("endinv.quota.row.default").getString();
            case ROLE -> Component.translatable("endinv.quota.row.role", row.key()).getString();
            case MEMBER -> Component.translatable("endinv.quota.row.member",
                    memberName(UUID.fromString(row.key()))).getString();
            case ADDED -> Component.translatable("endinv.quota.row.added", row.key()).getString();
        };
    }

    private static String describe(int limit) {
        // Turns a limit into the right-hand text of a row: the none text for NONE, otherwise an
        // item count.
        return limit == WithdrawalQuota.NONE ? Component.translatable("endinv.quota.none").getString()
                : Component.translatable("endinv.quota.items", limit).getString();
    }

    // ------------------------------------------------------------------
    // Layout
    // ------------------------------------------------------------------

    @Override
    protected void init() {
        // The panel is capped at 320 by 236 and shrinks to keep 4 px on each side; for example, a
        // width of 300 gives panelW 292 and left 4.
        panelW = Math.min(width - 8, 320);
        panelH = Math.min(height - 8, 236);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        int inner = panelW - 12;
        // The list fills the band between the header controls and the three bottom control rows.
        listTop = top + 66;
        listBottom = top + panelH - 78;

        // The box starts 4 px after the label's text width; render draws that label at left + 6.
        windowBox = new EditBox(font, left + 6 + font.width(Component.translatable("endinv.quota.window").getString()) + 4,
                top + 32, 48, 18, Component.translatable("endinv.quota.window"));
        windowBox.setMaxLength(5);
        windowBox.setValue(Integer.toString(working.windowMinutes()));
        addRenderableWidget(windowBox);
        // The button sits after the 48 px box, a 4 px gap and the minutes label. Render draws that
        // label at windowBox.getX() + 52, the same offset.
        setWindow = button(Component.translatable("endinv.quota.set_window").getString(),
                windowBox.getX() + 52 + font.width(Component.translatable("endinv.quota.minutes").getString()) + 4,
                top + 31, 60, this::applyWindow, "endinv.quota.set_window.tip");

        // The bottom rows sit 74, 50 and 26 px above the panel's bottom edge, each with 20 px
        // buttons.
        int y = top + panelH - 74;
        limitBox = new EditBox(font, left + 6, y + 1, 70, 18, Component.translatable("endinv.quota.limit"));
        limitBox.setMaxLength(7);
        limitBox.setHint(Component.translatable("endinv.quota.limit"));
        addRenderableWidget(limitBox);
        // The Set and No-limit buttons split the width left over after the 74 px limit box. For
        // inner 308: bw is 117, Set starts at left + 80, and No limit starts at left + 199 with
        // width 115, ending at left + 314.
        int bw = (inner - 74) / 2;
        setLimit = button(Component.translatable("endinv.quota.set").getString(), left + 80, y, bw,
                this::applyLimit, "endinv.quota.set.tip");
        noLimit = button(Component.translatable("endinv.quota.no_limit").getString(), left + 82 + bw, y,
                inner - 76 - bw, this::clearLimit, "endinv.quota.no_limit.tip");

        y = top + panelH - 50;
        memberBox = new EditBox(font, left + 6, y + 1, inner - 104, 18, Component.translatable("endinv.quota.member"));
        memberBox.setMaxLength(48);
        memberBox.setHint(Component.translatable("endinv.quota.member"));
        addRenderableWidget(memberBox);
        add = button(Component.translatable("endinv.quota.add").getString(), left + panelW - 104, y, 98,
                this::addMember, "endinv.quota.add.tip");

        // For inner 308: third is 101, so Save is at left + 6, Revert at left + 109, and Done at
        // left + 212 with width 102. Done takes the rounding remainder.
        int third = (inner - 4) / 3;
        y = top + panelH - 26;
        save = button(Component.translatable("endinv.quota.save").getString(), left + 6, y, third,
                this::saveLimits, "endinv.quota.save.tip");
        revert = button(Component.translatable("endinv.quota.revert").getString(), left + 8 + third, y, third,
                this::reload, "endinv.quota.revert.tip");
        // Done is built directly rather than through button(), so it has no tooltip and
        // updateButtons never disables it.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + 10 + 2 * third, y, inner - 4 - 2 * third, 20).build());
        // Fresh boxes are filled from `working` and the selected row, so they match the current
        // state rather than earlier typing.
        syncLimit();
        updateButtons();
    }

    /**
     * Wraps a Runnable in a button 20 px high with a translated tooltip and registers it as a
     * renderable widget.
     */
    private Button button(String label, int x, int y, int w, Runnable action, String tip) {
        Button b = Button.builder(Component.literal(label), btn -> action.run())
                .bounds(x, y, w, 20).build();
        b.setTooltip(Tooltip.create(Component.translatable(tip)));
        return addRenderableWidget(b);
    }

    private void updateButtons() {
        // Before init the widgets do not exist; calls from the constructor path or an early apply
        // return here.
        if (save == null) return;
        boolean edit = editable();
        for (EditBox w : List.of(windowBox, limitBox, memberBox)) {
            // Controls are hidden only once a reply says the viewer cannot edit; before any reply
            // they are shown but inactive.
            w.visible = reply == null || reply.editable();
            w.active = edit;
        }
        for (Button b : List.of(setWindow, setLimit, noLimit, add)) {
            b.visible = reply == null || reply.editable();
            b.active = edit;
        }
        save.visible = revert.visible = reply == null || reply.editable();
        save.active = edit && dirty;
        // Revert does not need edit rights, only support, no request in flight, and unsaved
        // changes.
        revert.active = supported && !pending && dirty;
    }

    /** Keep the limit box on the row the operator selected. */
    private void syncLimit() {
        List<Row> rows = rowList();
        // Guards calls made before init and an out-of-range selection.
        if (limitBox == null || selected >= rows.size()) return;
        int limit = limitOf(rows.get(selected));
        // NONE is shown as an empty box, so pressing Set on an unlimited row without typing a
        // number is refused as a bad limit.
        limitBox.setValue(limit == WithdrawalQuota.NONE ? "" : Integer.toString(limit));
    }

    /** The typed limit, or {@code empty} after saying why it was refused. */
    private OptionalInt parsedLimit() {
        try {
            int n = Integer.parseInt(limitBox.getValue().trim());
            // The accepted range is 0 to MAX_LIMIT inclusive; an empty box, non-digits and
            // overflow all fail the parse and are refused the same way.
            if (n < 0 || n > WithdrawalQuota.MAX_LIMIT) throw new NumberFormatException();
            return OptionalInt.of(n);
        } catch (NumberFormatException ignored) {
            bad(Component.translatable("endinv.quota.bad_limit", WithdrawalQuota.MAX_LIMIT).getString());
            return OptionalInt.empty();
        }
    }

    /**
     * Shows a refusal in COLOR_BAD until the next note replaces it.
     */
    private void bad(String text) {
        note = text;
        noteColor = COLOR_BAD;
    }

    /**
     * Writes a limit into the row's home. For ADDED, NONE removes the pending addition, so that
     * row disappears from the list.
     */
    private void setRow(Row row, int limit) {
        switch (row.kind()) {
            case DEFAULT -> working = working.withDefaults(limit);
            case ROLE -> working = working.withRole(row.key(), limit);
            case MEMBER -> working = working.withMember(UUID.fromString(row.key()), limit);
            case ADDED -> {
                if (limit == WithdrawalQuota.NONE) added.remove(row.key());
                else added.put(row.key(), limit);
            }
        }
        // Marks the screen dirty even if the new limit equals the old one.
        changed();
    }

    private void applyLimit() {
        if (!editable()) return;
        List<Row> rows = rowList();
        // Guards a stale index from before the list last changed.
        if (selected >= rows.size()) return;
        OptionalInt limit = parsedLimit();
        if (limit.isEmpty()) return;
        setRow(rows.get(selected), limit.getAsInt());
    }

    private void clearLimit() {
        if (!editable()) return;
        List<Row> rows = rowList();
        if (selected >= rows.size()) return;
        setRow(rows.get(selected), WithdrawalQuota.NONE);
        // Clearing an added row shrinks the list. Example: 6 rows with the last one selected;
        // clearing it leaves 5 rows, so selected goes from 5 to 4.
        selected = Mth.clamp(selected, 0, rowList().size() - 1);
        // Refills the box for the row now selected after the clamp.
        syncLimit();
    }

    private void applyWindow() {
        if (!editable()) return;
        try {
            int minutes = Integer.parseInt(windowBox.getValue().trim());
            // The window must be 1 to MAX_WINDOW; re-entering the current value does not mark the
            // screen dirty.
            if (minutes < 1 || minutes > WithdrawalQuota.MAX_WINDOW) throw new NumberFormatException();
            if (minutes != working.windowMinutes()) {
                working = working.withWindow(minutes);
                changed();
            }
        } catch (NumberFormatException ignored) {
            bad(Component.translatable("endinv.quota.bad_window", WithdrawalQuota.MAX_WINDOW).getString());
        }
    }

    /**
     * The new member's limit is read from the limit box, so both boxes are used.
     */
    private void addMember() {
        if (!editable()) return;
        String name = memberBox.getValue().trim();
        if (name.isEmpty()) {
            bad(Component.translatable("endinv.quota.need_name").getString());
            return;
        }
        // Refuse a name already in the list, matched by shown name or id.
        boolean known = added.containsKey(name)
                || working.members().keySet().stream()
                        .anyMatch(i -> memberName(i).equalsIgnoreCase(name) || i.toString().equalsIgnoreCase(name));
        if (known) {
            bad(Component.translatable("endinv.quota.already", name).getString());
            return;
        }
        // At most MAX_ADDED pending additions can be held.
        if (added.size() >= WorkshopQuotaRequestPayload.MAX_ADDED) {
            bad(Component.translatable("endinv.quota.too_many").getString());
            return;
        }
        // The limit is checked last, so a missing, duplicate or excess name is reported before a
        // bad number.
        OptionalInt limit = parsedLimit();
        if (limit.isEmpty()) return;
        added.put(name, limit.getAsInt());
        memberBox.setValue("");
        // The new addition is the last row. Scroll moves just enough to show it; for example, with
        // 10 rows and 7 visible, selected is 9 and scroll becomes at least 3.
        selected = rowList().size() - 1;
        int visible = Math.max(1, (listBottom - listTop) / ROW);
        scroll = Math.max(scroll, selected - visible + 1);
        changed();
    }

    private void saveLimits() {
        if (!editable() || !dirty) return;
        // Sends the quota the edits started from together with the edited one and the pending
        // additions. apply then adopts whatever quota the server returns if the status is COMPLETE
        // or STALE_REVISION.
        send(Optional.of(new WorkshopQuotaRequestPayload.Edit(stored, working, added)));
    }

    private void reload() {
        if (pending) return;
        // Clearing dirty before sending makes apply adopt the reply's quota whatever its status,
        // through its not-dirty branch.
        dirty = false;
        added.clear();
        // Re-read from the server rather than copying `stored`.
        send(Optional.empty());
    }

    private void changed() {
        dirty = true;
        // Replaces any earlier refusal or server message with the unsaved warning.
        note = Component.translatable("endinv.quota.unsaved").getString();
        noteColor = COLOR_WARN;
        syncLimit();
        updateButtons();
    }

    // ------------------------------------------------------------------
    // Rendering
    // ------------------------------------------------------------------

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(left, top, left + panelW, top + panelH, COLOR_PANEL);
        // Draws the panel and title first; widgets are drawn over them by the super call at the
        // end.
        g.centeredText(font, title, left + panelW / 2, top + 6, COLOR_TEXT);

        int inner = panelW - 12;
        // The viewer's own remaining allowance.
        String mine;
        if (!supported) {
            mine = Component.translatable("endinv.quota.unsupported").getString();
        } else if (reply == null) {
            mine = Component.translatable("endinv.manager.loading").getString();
        } else if (reply.limit() == WithdrawalQuota.NONE) {
            mine = Component.translatable("endinv.quota.mine_none").getString();
        } else {
            // Remaining is floored at 0; for example, limit 64 with 70 used shows 0.
            int remaining = Math.max(0, reply.limit() - reply.used());
            mine = Component.translatable("endinv.quota.mine", remaining, reply.limit(),
                    Math.max(1L, (reply.ticksLeft() + 1199L) / 1200L)).getString();
        }
        g.text(font, font.plainSubstrByWidth(mine, inner), left + 6, top + 19,
                reply != null && reply.limit() != WithdrawalQuota.NONE && reply.used() >= reply.limit() ? COLOR_BAD : COLOR_DIM);

        // Read-only viewers see no window label and no list, and the note moves up to y + 48.
        if (reply != null && !reply.editable()) {
            g.text(font, font.plainSubstrByWidth(Component.translatable("endinv.quota.read_only").getString(), inner),
                    left + 6, top + 34, COLOR_DIM);
            g.text(font, font.plainSubstrByWidth(note, inner), left + 6, top + 48, noteColor);
        } else {
            g.text(font, Component.translatable("endinv.quota.window").getString(), left + 6, top + 37, COLOR_TEXT);
            g.text(font, Component.translatable("endinv.quota.minutes").getString(), windowBox.getX() + 52, top + 37, COLOR_TEXT);
            g.text(font, font.plainSubstrByWidth(note, inner), left + 6, top + 54, noteColor);
            renderList(g, mouseX, mouseY);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void renderList(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int listX = left + 6;
        int listW = panelW - 12;
        // A translucent backing for the whole list area, drawn before the rows.
        g.fill(listX - 1, listTop - 1, listX + listW + 1, listBottom + 1, 0x60000000);
        List<Row> rows = rowList();
        int visible = Math.max(1, (listBottom - listTop) / ROW);
        // This is the clamp that bounds scroll values left by wheel, key and add actions.
        scroll = Mth.clamp(scroll, 0, Math.max(0, rows.size() - visible));
        for (int i = scroll; i < rows.size() && i < scroll + visible; i++) {
            Row row = rows.get(i);
            int y = listTop + (i - scroll) * ROW;
            boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + ROW;
            // The selection highlight takes precedence over the hover highlight.
            if (i == selected) g.fill(listX, y, listX + listW, y + ROW, 0x80406080);
            else if (hovered) g.fill(listX, y, listX + listW, y + ROW, 0x40FFFFFF);

            int limit = limitOf(row);
            String value = describe(limit);
            int valueW = font.width(value);
            // The label is cut to leave room for the value plus 12 px; the value is right-aligned
            // 3 px from the edge. Pending additions are tinted COLOR_WARN.
            g.text(font, font.plainSubstrByWidth(label(row), listW - valueW - 12), listX + 3, y + 2,
                    row.kind() == Kind.ADDED ? COLOR_WARN : COLOR_TEXT);
            g.text(font, value, listX + listW - valueW - 3, y + 2, limit == WithdrawalQuota.NONE ? COLOR_DIM : COLOR_TEXT);
            if (hovered) {
                g.setTooltipForNextFrame(
                        Component.translatable("endinv.quota.row_tip." + row.kind().name().toLowerCase(Locale.ROOT)),
                        mouseX, mouseY);
            }
        }
    }

    // ------------------------------------------------------------------
    // Input
    // ------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only editable viewers can pick rows. The row is the click's y offset divided by ROW,
        // plus scroll; for example, listTop 100 and y 130 give scroll + 2.
        if (reply != null && reply.editable() && event.x() >= left + 6 && event.x() < left + panelW - 6
                && event.y() >= listTop && event.y() < listBottom) {
            int row = scroll + (int) ((event.y() - listTop) / ROW);
            if (row < rowList().size()) {
                select(row);
                return true;
            }
        }
        // Clicks outside the list, or below the last row, go to the widgets.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseY >= listTop && mouseY < listBottom) {
            // Moves one row per wheel event using only the sign of the vertical delta; only the
            // lower bound is enforced here.
            scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While a box has focus, the selection-moving and clearing keys are left to the box.
        boolean typing = getFocused() instanceof EditBox;
        int key = event.key();
        // Key 40 confirms the focused box.
        if (key == 40 && getFocused() == limitBox) {
            // Each box applies only its own field.
            applyLimit();
            return true;
        }
        if (key == 40 && getFocused() == memberBox) {
            addMember();
            return true;
        }
        if (key == 40 && getFocused() == windowBox) {
            applyWindow();
            return true;
        }
        // Control + key 22 saves.
        if (key == 22 && WorkshopKitEditorScreen.control(event)) {
            saveLimits();
            return true;
        }
        // Keys 82 and 81 move the selection up and down.
        if (!typing && reply != null && reply.editable()
                && (key == 82 || key == 81)) {
            // After moving, scroll follows the selection. Example: with 7 visible rows and scroll
            // 0, moving to row 7 sets scroll to 1.
            select(selected + (key == 82 ? -1 : 1));
            int visible = Math.max(1, (listBottom - listTop) / ROW);
            if (selected < scroll) scroll = selected;
            else if (selected >= scroll + visible) scroll = selected - visible + 1;
            return true;
        }
        if (!typing && key == 76) {
            // Clears the selected row's limit; clearLimit itself refuses when editing is not
            // allowed.
            clearLimit();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Returns to the parent screen. A reply that arrives later is ignored by receive because
        // this screen is no longer open.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
