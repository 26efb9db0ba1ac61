/*
 * A client screen that pages through workshop audit history fetched from the server and shows one
 * entry's detail beside the list. The constructor clears the shared static cache and asks for the
 * newest page. The server's answer arrives through the static receive method, which caches it and
 * rebuilds the open screen when the page's cursor and storage filter match that screen's own.
 * Every read goes through page(), so a reply for another cursor or filter counts as still loading.
 * The Older button pushes the current cursor onto a stack and the Newer button pops it. init lays
 * out the panel and buttons, and rendering draws a header, a scrolling list and a detail pane with
 * item grids.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.workshop.WorkshopAudit;
import com.solvalio.endinv.workshop.WorkshopHistoryPayload;
import com.solvalio.endinv.workshop.WorkshopHistoryRequestPayload;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkshopHistoryScreen extends Screen {
    /**
     * ROW_HEIGHT is the list row pitch in pixels and fits two text lines, drawn at y+2 and y+12;
     * CELL is the grid slot pitch, a 16-pixel item plus a 1-pixel border on each side.
     */
    private static final int ROW_HEIGHT = 22, CELL = 18;
    private static final int COLOR_PANEL = 0xC0101010, COLOR_ROW_SELECTED = 0x80406080;
    private static final int COLOR_ROW_HOVER = 0x40FFFFFF, COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_DIM = 0xFFA0A0A0, COLOR_WARN = 0xFFFFAA55, COLOR_BAD = 0xFFFF6060;
    private static final DateTimeFormatter CLOCK =
            DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    /**
     * Shared between receive and the open screen. It is cleared on construction so that a page
     * cached by an earlier screen with the same cursor and filter is not shown.
     */
    @Nullable private static WorkshopHistoryPayload lastPage;

    private final Screen parent;
    private final Optional<UUID> storage;
    private final Function<UUID, @Nullable String> storageLabel;
    /**
     * Starts true whenever a storage is given; the scope button flips it, and filter() reads it.
     */
    private boolean filtered;
    /**
     * A stack of cursors for the pages left through Older; Newer pops the most recent one.
     */
    private final List<Long> newer = new ArrayList<>();
    /**
     * Cursor of the page being shown; the constructor and the Newest button request 0.
     */
    private long before;
    private int selected, listScroll;
    /**
     * Recomputed by init on every rebuild; rendering and hit tests read these values.
     */
    private int left, top, panelW, panelH, listW, rightX, rightW, listTop, listBottom;
    /**
     * When false no request is ever sent, so page() stays null and the header shows the
     * unsupported message.
     */
    private boolean supported;

    public WorkshopHistoryScreen(Screen parent, Optional<UUID> storage,
                                 Function<UUID, @Nullable String> storageLabel) {
        super(Component.translatable("endinv.history.title"));
        this.parent = parent;
        this.storage = storage;
        this.storageLabel = storageLabel;
        this.filtered = storage.isPresent();
        lastPage = null;
        // Must be set before request(0), because request checks it before sending.
        supported = ModInfo.getPacketDistributor().serverAccepts(WorkshopHistoryRequestPayload.TYPE);
        request(0);
    }

    /**
     * The page is cached even when no matching screen is open; only a match triggers a rebuild.
     */
    public static void receive(WorkshopHistoryPayload page) {
        lastPage = page;
        if (Minecraft.getInstance().gui.screen() instanceof WorkshopHistoryScreen screen
                && page.before() == screen.before && page.filter().equals(screen.filter())) {
            // Keeps the selection inside the new row list, e.g. 3 rows with selected 5 gives 2,
            // and no rows gives 0.
            screen.selected = Mth.clamp(screen.selected, 0, Math.max(0, page.rows().size() - 1));
            // Reruns init so the Older button's active state reflects the new nextBefore.
            screen.rebuildWidgets();
        }
    }

    @Nullable public static WorkshopHistoryPayload lastPage() { return lastPage; }

    /**
     * Both request and page() use this, so toggling scope makes the cached page mismatch until the
     * new reply arrives.
     */
    private Optional<UUID> filter() { return filtered ? storage : Optional.empty(); }

    /**
     * Sets the cursor and clears the view state before sending, so the reply's match check in
     * receive compares against the new cursor.
     */
    private void request(long cursor) {
        before = cursor;
        selected = 0;        // a new page has new rows: a retained selection would name different ones
        listScroll = 0;
        if (supported) ModInfo.getPacketDistributor().sendToServer(
                new WorkshopHistoryRequestPayload(cursor, filter()));
    }

    @Nullable private WorkshopHistoryPayload page() {
        WorkshopHistoryPayload page = lastPage;
        // A non-matching page is treated as absent, which the header shows as loading.
        return page != null && page.before() == before && page.filter().equals(filter()) ? page : null;
    }

    @Nullable private WorkshopHistoryPayload.Row row() {
        WorkshopHistoryPayload page = page();
        // Null when no matching page exists or the index falls outside its rows.
        return page != null && selected >= 0 && selected < page.rows().size()
                ? page.rows().get(selected) : null;
    }

    @Override
    protected void init() {
        // Example with width 400: panelW is min(384, 470), which is 384; listW is min(170, 153),
        // which is 153; rightW is 384 - 153 - 18, which is 213.
        panelW = Math.min(width - 16, 470);
        panelH = Math.min(height - 16, 280);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        listW = Math.min(170, panelW * 2 / 5);
        rightX = left + listW + 12;
        rightW = panelW - listW - 18;
        listTop = top + 32;
        listBottom = top + panelH - 30;

        WorkshopHistoryPayload page = page();
        int y = top + panelH - 24;
        // Four equal buttons share what is left after the 76-pixel Done button; with panelW 384,
        // (384 - 90) / 4 is 73, clamped to 70, and with 300 it is 52.
        int w = Math.max(40, Math.min(70, (panelW - 12 - 78) / 4));
        Button newest = Button.builder(Component.translatable("endinv.history.newest"), b -> {
            newer.clear(); request(0); rebuildWidgets();
        }).bounds(left + 6, y, w, 20).build();
        // Disabled when the cursor is already 0, since that is the page Newest would request.
        newest.active = before != 0;
        addRenderableWidget(newest);
        Button newerButton = Button.builder(Component.translatable("endinv.history.newer"), b -> {
            // The button is only active when the stack is non-empty, so removeLast is not reached
            // on an empty list.
            request(newer.removeLast()); rebuildWidgets();
        }).bounds(left + 8 + w, y, w, 20).build();
        newerButton.active = !newer.isEmpty();
        addRenderableWidget(newerButton);
        Button older = Button.builder(Component.translatable("endinv.history.older"), b -> {
            WorkshopHistoryPayload p = page();
            // A nextBefore of 0 or less means there is no older page to request.
            if (p == null || p.nextBefore() <= 0) return;
            // Pushed before request so that Newer can return to this page.
            newer.add(before);
            request(p.nextBefore());
            rebuildWidgets();
        }).bounds(left + 10 + 2 * w, y, w, 20).build();
        older.active = page != null && page.nextBefore() > 0;
        addRenderableWidget(older);
        // The scope toggle exists only for a screen opened on a storage.
        if (storage.isPresent()) {
            Button scope = Button.builder(Component.translatable(filtered
                    ? "endinv.history.scope.storage" : "endinv.history.scope.all"), b -> {
                filtered = !filtered;
                // Stacked cursors belong to the old filter, so navigation restarts at the newest
                // page.
                newer.clear();
                request(0);
                rebuildWidgets();
            }).bounds(left + 12 + 3 * w, y, w, 20).build();
            scope.setTooltip(Tooltip.create(Component.translatable("endinv.history.scope.tip")));
            addRenderableWidget(scope);
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + panelW - 82, y, 76, 20).build());
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(left, top, left + panelW, top + panelH, COLOR_PANEL);
        g.centeredText(font, title, left + panelW / 2, top + 6, COLOR_TEXT);
        WorkshopHistoryPayload page = page();
        String header;
        int headerColor = COLOR_DIM;
        // Header priority: unsupported server, then loading, then a server message (warning colour
        // if the page is still available, error colour otherwise), then the retained range.
        if (!supported) {
            header = Component.translatable("endinv.history.unsupported").getString();
            headerColor = COLOR_WARN;
        } else if (page == null) {
            header = Component.translatable("endinv.manager.loading").getString();
        } else if (!page.message().isEmpty()) {
            header = page.message();
            headerColor = page.available() ? COLOR_WARN : COLOR_BAD;
        } else {  // retained range plus any retention gap, so an empty slice reads as such
            header = Component.translatable("endinv.history.retained",
                    page.oldest(), page.highest(), WorkshopAudit.CAPACITY).getString()
                    + (page.retentionGap() ? " " + Component.translatable("endinv.history.gap").getString() : "");
        }
        g.text(font, font.plainSubstrByWidth(header, panelW - 12), left + 6, top + 18,
                page != null && page.retentionGap() && page.message().isEmpty() ? COLOR_WARN : headerColor);

        renderList(g, page, mouseX, mouseY);
        renderDetail(g, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void renderList(GuiGraphicsExtractor g, @Nullable WorkshopHistoryPayload page,
                            int mouseX, int mouseY) {
        int x = left + 6;
        // The list background is drawn even while loading, so the layout does not jump.
        g.fill(x - 1, listTop - 1, x + listW + 1, listBottom + 1, 0x60000000);
        if (page == null) return;  // the header text already explains the outcome
        if (page.rows().isEmpty()) {
            // A message means the header already explains why there are no rows.
            if (page.message().isEmpty())
                g.text(font, Component.translatable("endinv.history.none"), x + 4, listTop + 4, COLOR_DIM);
            return;
        }
        // The scissor clips rows that are partly scrolled out of the window.
        g.enableScissor(x, listTop, x + listW, listBottom);
        int y = listTop - listScroll;
        for (int i = 0; i < page.rows().size(); i++) {
            WorkshopHistoryPayload.Row row = page.rows().get(i);
            // Rows entirely outside the window are skipped, but y still advances so later rows
            // keep their positions.
            if (y + ROW_HEIGHT > listTop && y < listBottom) {
                boolean hovered = mouseX >= x && mouseX < x + listW && mouseY >= y
                        && mouseY < y + ROW_HEIGHT && mouseY >= listTop && mouseY < listBottom;
                // The selected highlight takes precedence over hover.
                if (i == selected) g.fill(x, y, x + listW, y + ROW_HEIGHT, COLOR_ROW_SELECTED);
                else if (hovered) g.fill(x, y, x + listW, y + ROW_HEIGHT, COLOR_ROW_HOVER);
                g.text(font, font.plainSubstrByWidth("#" + row.id() + " " + row.actor()
                        + " · " + action(row), listW - 6), x + 3, y + 2, ok(row) ? COLOR_TEXT : COLOR_WARN);
                g.text(font, font.plainSubstrByWidth(CLOCK.format(Instant.ofEpochMilli(row.timeMs()))
                        + " · " + route(row), listW - 6), x + 3, y + 12, COLOR_DIM);
            }
            y += ROW_HEIGHT;
        }
        g.disableScissor();
    }

    private void renderDetail(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        WorkshopHistoryPayload.Row row = row();
        if (row == null) return;
        int y = listTop;
        g.text(font, font.plainSubstrByWidth("#" + row.id() + "  "
                + TIME.format(Instant.ofEpochMilli(row.timeMs())), rightW), rightX, y, COLOR_TEXT);
        g.text(font, font.plainSubstrByWidth(row.actor() + " · " + action(row)
                + " · " + row.status(), rightW), rightX, y + 10, ok(row) ? COLOR_TEXT : COLOR_WARN);
        g.text(font, font.plainSubstrByWidth(route(row), rightW), rightX, y + 20, COLOR_DIM);
        // Three header lines of 10 pixels each; the optional job and message lines each add
        // another 10.
        y += 30;
        if (row.job().isPresent()) {
            g.text(font, font.plainSubstrByWidth(Component.translatable("endinv.history.job",
                    shortId(row.job().get())).getString(), rightW), rightX, y, COLOR_DIM);
            y += 10;
        }
        if (!row.message().isEmpty()) {
            g.text(font, font.plainSubstrByWidth(row.message(), rightW), rightX, y, COLOR_DIM);
            y += 10;
        }
        y += 4;
        int bottom = listBottom;
        int movedRows = rowsFor(row.moved().size());
        int missingRows = rowsFor(row.missing().size());
        // Reserves 24 pixels for two captions or 12 for one; e.g. 150 pixels left with missing
        // items gives (150 - 24) / 18, which is 7 rows.
        int available = Math.max(1, (bottom - y - (missingRows > 0 ? 24 : 12)) / CELL);
        // Missing gets up to a third of the rows (at least 1), and moved takes the rest but no
        // more than it needs. With 7 available, movedRows 10 and missingRows 5, moved gets 7 - 2 =
        // 5; with movedRows 2 it gets 2, leaving more room for missing.
        int shownMoved = row.missing().isEmpty() ? available
                : Math.max(1, Math.min(movedRows, available - Math.min(missingRows, Math.max(1, available / 3))));
        y = grid(g, Component.translatable(row.flow() == WorkshopAudit.Flow.STORAGE_REMOVED
                ? "endinv.history.removed" : "endinv.history.moved", row.movedKinds()).getString(),
                row.moved(), row.movedKinds(), y, shownMoved, mouseX, mouseY);
        // The missing grid is drawn only if its caption and one row still fit.
        if (!row.missing().isEmpty() && y + 12 + CELL <= bottom)
            grid(g, Component.translatable("endinv.history.missing", row.missingKinds()).getString(),
                    row.missing(), row.missingKinds(), y, Math.max(1, (bottom - y - 12) / CELL), mouseX, mouseY);
    }

    private int rowsFor(int items) {
        int cols = Math.max(1, rightW / CELL);
        // Ceiling division by the column count; with rightW 213 there are 11 columns, so 23 items
        // need 3 rows and 0 items need 0.
        return (items + cols - 1) / cols;
    }

    /** Captions name the true kind count; a shorter preview appends "(first N)". */
    private int grid(GuiGraphicsExtractor g, String label, List<ItemStackLike> items, int kinds,
                     int y, int maxRows, int mouseX, int mouseY) {
        int cols = Math.max(1, rightW / CELL);
        String shown = items.size() < kinds ? label + " "
                + Component.translatable("endinv.history.first", items.size()).getString() : label;
        g.text(font, font.plainSubstrByWidth(shown, rightW), rightX, y, COLOR_DIM);
        y += 11;
        // At least one row, so an empty list still shows an empty box; maxRows caps it.
        int rows = Math.min(maxRows, Math.max(1, rowsFor(items.size())));
        g.fill(rightX - 1, y - 1, rightX + cols * CELL + 1, y + rows * CELL + 1, 0x60000000);
        // Items past the last allowed row are not drawn at all, and the caption does not mention
        // this cut.
        for (int i = 0; i < items.size() && i / cols < rows; i++) {
            ItemStackLike like = items.get(i);
            // A one-item stack is rendered; the real count is drawn separately through compact.
            ItemStack stack = like.toKey().toStack(1);
            int cx = rightX + i % cols * CELL + 1;
            int cy = y + i / cols * CELL + 1;
            g.item(stack, cx, cy);
            g.itemDecorations(font, stack, cx, cy, compact(like.count()));
            // The hover area covers the whole cell including its border.
            if (mouseX >= cx - 1 && mouseX < cx - 1 + CELL && mouseY >= cy - 1 && mouseY < cy - 1 + CELL) {
                g.fill(cx, cy, cx + 16, cy + 16, COLOR_ROW_HOVER);
                List<Component> tip = new ArrayList<>(AbstractContainerScreen.getTooltipFromItem(
                        Minecraft.getInstance(), stack));
                tip.add(Component.literal("× " + like.count()));  // exact count; the slot shows it compacted
                g.setComponentTooltipForNextFrame(font, tip, mouseX, mouseY);
            }
        }
        // The returned y sits 4 pixels below the grid, and renderDetail places the missing grid
        // there.
        return y + rows * CELL + 4;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        WorkshopHistoryPayload page = page();
        int x = left + 6;
        if (page != null && event.x() >= x && event.x() < x + listW
                && event.y() >= listTop && event.y() < listBottom) {
            // E.g. a click 50 pixels below listTop with listScroll 22 gives (50 + 22) / 22, which
            // is index 3.
            int idx = (int) ((event.y() - listTop + listScroll) / ROW_HEIGHT);
            if (idx >= 0 && idx < page.rows().size()) {
                selected = idx;
                return true;
            }
        }
        // Clicks outside the list fall through to the buttons.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        WorkshopHistoryPayload page = page();
        if (page != null && mouseX >= left + 6 && mouseX < left + 6 + listW
                && mouseY >= listTop && mouseY < listBottom) {
            // One notch moves one row; a positive scrollY lowers the offset, and the clamp keeps
            // it within 0 to maxScroll.
            listScroll = Mth.clamp(listScroll - (int) (scrollY * ROW_HEIGHT), 0, maxScroll(page));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        WorkshopHistoryPayload page = page();
        // Key 82 steps the selection up one row and key 81 steps it down, clamped to the first and
        // last row.
        if (page != null && !page.rows().isEmpty() && (event.key() == 82 || event.key() == 81)) {
            selected = Mth.clamp(selected + (event.key() == 82 ? -1 : 1), 0, page.rows().size() - 1);
            int rowTop = selected * ROW_HEIGHT;  // keep the selected row inside the scroll window
            int height = listBottom - listTop;
            // Scrolls up to the row's top or down to its bottom edge, whichever brings it into
            // view.
            if (rowTop < listScroll) listScroll = rowTop;
            else if (rowTop + ROW_HEIGHT > listScroll + height)
                listScroll = Math.min(maxScroll(page), rowTop + ROW_HEIGHT - height);
            return true;
        }
        return super.keyPressed(event);
    }

    private int maxScroll(WorkshopHistoryPayload page) {
        // E.g. 20 rows use 440 pixels; in a 218-pixel window that gives 222, and lists that fit
        // give 0.
        return Math.max(0, page.rows().size() * ROW_HEIGHT - (listBottom - listTop));
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }

    private static boolean ok(WorkshopHistoryPayload.Row row) { return row.status().equals("COMPLETE"); }

    private static String action(WorkshopHistoryPayload.Row row) {
        // The key comes from the lowercased action; without a translation, underscores become
        // spaces, so A_B shows as "a b".
        String key = "endinv.history.action." + row.action().toLowerCase(Locale.ROOT);
        return Component.translatableWithFallback(key, row.action().toLowerCase(Locale.ROOT).replace('_', ' ')).getString();
    }

    /**
     * Which end is the actor depends on the flow; both storage names are looked up even when the
     * flow uses only one or none.
     */
    private String route(WorkshopHistoryPayload.Row row) {
        String from = storageName(row.from());
        String to = storageName(row.to());
        return switch (row.flow()) {
            case PLAYER_TO_STORAGE -> row.actor() + " → " + to;
            case STORAGE_TO_PLAYER -> from + " → " + row.actor();
            case STORAGE_TO_STORAGE -> from + " → " + to;
            case STORAGE_REMOVED -> Component.translatable("endinv.history.route.removed", from).getString();
            case STORAGE_TO_ESCROW -> Component.translatable("endinv.history.route.reserved", from).getString();
            case ESCROW_TO_STORAGE -> Component.translatable("endinv.history.route.returned", to).getString();
            case POLICY -> Component.translatable("endinv.history.route.settings", from).getString();
        };
    }

    private String storageName(UUID id) {
        String label = storageLabel.apply(id);
        // Falls back to the shortened id when the label function returns null.
        return label != null ? label : shortId(id);
    }

    /**
     * The first 8 characters of the canonical UUID string, which is its first hex group.
     */
    private static String shortId(UUID id) { return id.toString().substring(0, 8); }

    private static String compact(long n) {
        // Truncates rather than rounds: 1999 shows as 1k and 2,500,000 as 2M.
        if (n < 1000) return Long.toString(n);
        if (n < 1_000_000) return n / 1000 + "k";
        return n / 1_000_000 + "M";
    }
}
