/*
 * Shows the player's endless inventories, split into those they own and those owned by others,
 * plus read-only snapshots of tracked containers, as a three-tab panel with a source list on the
 * left and an item-grid preview on the right. Data arrives asynchronously: the constructor and
 * every 40th tick send a LIST request, plus a tracker index and tag-state request in tracked
 * scope, and receiveList, receiveDetail and receiveTracked store the replies. Each reply then
 * calls reconcileSelection, which rebuilds the filtered rows and cell cache and keeps or replaces
 * the selection. Choosing an inventory sends INSPECT, whose reply feeds rebuildCells. Layout
 * fields set in init are read by rendering, clicks and scrolling, and the static tag state is
 * shared by every instance.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.client.ClientModInfo;
import com.solvalio.endinv.client.gui.workshop.StorageGridGeometry;
import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;
import com.solvalio.endinv.client.gui.workshop.ThemedPanels;
import com.solvalio.endinv.client.gui.workshop.WorkshopLayout;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.manage.EndInvSummary;
import com.solvalio.endinv.network.payloads.toClient.EndInvDetailPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvListPayload;
import com.solvalio.endinv.network.payloads.toServer.ManageEndInvPayload;
import com.solvalio.endinv.storage.StorageIndex;
import com.solvalio.endinv.storage.StorageTag;
import com.solvalio.endinv.storage.StorageTracker;
import com.solvalio.endinv.storage.TrackedContainer;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.util.SearchUtil;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.StorageTagPayload;
import com.solvalio.endinv.workshop.StorageTagRequestPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Unified player-facing view of owned/shared endless inventories and tracked
 * containers, including the storage-tracker tab.
 */
public final class WorkshopSourcesScreen extends Screen {
    /**
     * Picks the active tab; the ordinal also places each tab button left to right in init.
     */
    public enum Scope { PERSONAL, SHARED, TRACKED }
    /**
     * One preview-grid entry; nested is true only for items from container.nested() in tracked
     * scope, which get a tinted slot and a tooltip suffix.
     */
    private record Cell(ItemStackLike item, boolean nested) {}

    private final Screen parent;
    private Scope scope;
    /**
     * Set only by the single-argument constructor and consumed by the first receiveList;
     * switchScope clears it so a later reply cannot undo a manual tab change.
     */
    private boolean chooseCurrent;
    /**
     * listed and trackedLoaded let the placeholders tell "still loading" apart from "nothing to
     * show".
     */
    private boolean listed;
    private boolean trackedLoaded;
    /**
     * Set by removed(); the next init clears every cached list and re-requests data.
     */
    private boolean returning;
    /**
     * inventories and tracked hold the raw server replies, while sourceRows, trackedRows and
     * cellCache are derived views rebuilt only in reconcileSelection and rebuildCells, so
     * rendering never filters per frame.
     */
    private List<EndInvSummary> inventories = List.of();
    private List<TrackedContainer> tracked = List.of();
    private List<EndInvSummary> sourceRows = List.of();
    private List<TrackedContainer> trackedRows = List.of();
    private List<Cell> cellCache = List.of();
    /**
     * Each scope keeps its own selection; detail is the last INSPECT reply and is only used while
     * its inventoryId equals selectedId.
     */
    @Nullable private UUID selectedId;
    @Nullable private StorageIndex.Key selectedTracked;
    @Nullable private EndInvDetailPayload detail;

    private String sourceQuery = "";
    private String itemQuery = "";
    private String status = "";
    /**
     * listScroll counts 26-pixel list rows and gridScroll counts grid rows; both are clamped
     * whenever row counts or layout change.
     */
    private int listScroll;
    private int gridScroll;
    private int refreshTicks;
    /**
     * Layout in GUI pixels, all computed in init from the screen size.
     */
    private int left;
    private int top;
    private int panelW;
    private int panelH;
    private int listW;
    private int rightX;
    private int rightW;
    private int listTop;
    private int contentBottom;
    private int gridTop;
    @Nullable private Button useButton;
    @Nullable private Button manageButton;
    @Nullable private Button copyButton;
    /**
     * Single-count icon stacks keyed by item identity, reused across frames and cleared when the
     * screen reloads after a nested screen.
     */
    private final Map<ItemKey, ItemStack> icons = new HashMap<>();
    /**
     * Static so the latest tag state survives between screen instances; it starts with a zero
     * count and cannot be taken until the server reports otherwise.
     */
    private static StorageTagPayload tagState = new StorageTagPayload(0, false, "");
    private int tagX, tagY;

    /** Caches the tag state and shows its message when this screen is open. */
    public static void receiveTag(StorageTagPayload payload) {
        // The state is cached even when this screen is closed; the status line changes only if
        // this screen is showing and the message is non-empty.
        tagState = payload;
        if (Minecraft.getInstance().gui.screen() instanceof WorkshopSourcesScreen screen) {
            if (!payload.message().isEmpty()) screen.status = payload.message();
            return;
        }
    }

    /** Opens the endless inventory with the storage tag recipe placed. */
    public void openTagRecipe() {
        // The flag is set before switching screens so the endless inventory screen can see it when
        // it is shown.
        EndlessInventoryScreen.placeStorageTagRecipe = true;
        // Returns to the endless inventory if it opened this screen; otherwise it closes the GUI
        // and asks the server to open the menu.
        if (parent instanceof EndlessInventoryScreen) minecraft.gui.setScreen(parent);
        else {
            minecraft.gui.setScreen(null);
            ClientModInfo.sendOpenMenu();
        }
    }

    public static StorageTagPayload tagState() { return tagState; }

    private static void requestTags(StorageTagRequestPayload.Mode mode) {
        // Sends nothing when the server does not accept this payload type.
        if (ModInfo.getPacketDistributor().serverAccepts(StorageTagRequestPayload.TYPE))
            ModInfo.getPacketDistributor().sendToServer(new StorageTagRequestPayload(mode));
    }

    /** Pre-selects the inventory currently in use once the list arrives. */
    public WorkshopSourcesScreen(Screen parent) {
        // Set after the delegated constructor has already sent LIST; the reply is handled later in
        // receiveList, which still sees the flag.
        this(parent, Scope.PERSONAL);
        chooseCurrent = true;
    }

    public WorkshopSourcesScreen(Screen parent, Scope scope) {
        super(Component.translatable("endinv.sources.title"));
        this.parent = parent;
        this.scope = scope;
        send(ManageEndInvPayload.of(EndInvManager.Action.LIST));
        if (scope == Scope.TRACKED) {
            StorageTrackerScreen.requestIndex();
            requestTags(StorageTagRequestPayload.Mode.STATE);
        }
    }

    private static void send(ManageEndInvPayload request) {
        ModInfo.getPacketDistributor().sendToServer(request);
    }

    /** The current inventory is chosen as soon as the first list arrives. */
    public void receiveList(EndInvListPayload payload) {
        // The first entry marked current decides the scope: owned by the caller means PERSONAL,
        // anything else SHARED. With no current entry, scope and selection stay as they were.
        inventories = List.copyOf(payload.entries());
        listed = true;
        if (chooseCurrent) {
            chooseCurrent = false;
            inventories.stream().filter(EndInvSummary::current).findFirst().ifPresent(current -> {
                scope = current.ownedByCaller() ? Scope.PERSONAL : Scope.SHARED;
                selectedId = current.id();
            });
            // Re-runs init so the disabled tab and the Manage label match a scope that may have
            // just changed.
            rebuildWidgets();
        }
        if (!payload.message().isEmpty()) status = payload.message();
        else if (status.equals(tr("endinv.sources.refreshing"))) status = tr("endinv.sources.received");
        // A selected inventory that vanished from the list is dropped together with its preview;
        // reconcileSelection then picks the first visible row.
        if (selectedId != null && inventories.stream().noneMatch(s -> s.id().equals(selectedId))) {
            selectedId = null;
            detail = null;
        }
        reconcileSelection();
        updateButtons();
    }

    /** Discards the detail if the user already moved on. */
    public void receiveDetail(EndInvDetailPayload payload) {
        // Ignores replies for an inventory that is no longer selected, e.g. after the user clicked
        // another row while INSPECT was in flight, or one no longer listed.
        if (!Objects.equals(selectedId, payload.inventoryId())
                || inventories.stream().noneMatch(s -> s.id().equals(payload.inventoryId())))
            return;
        detail = payload;
        if (status.equals(tr("endinv.sources.refreshing"))
                || status.equals(tr("endinv.sources.received"))) status = tr("endinv.sources.preview_received");
        rebuildCells();
        // The new preview may hold fewer items than the old one, so the grid scroll is pulled back
        // into range.
        gridScroll = Math.min(gridScroll, grid().maxScrollRows());
    }

    /** Tracker snapshots preserve the current selection while it is still visible. */
    public void receiveTracked(List<TrackedContainer> entries) {
        tracked = List.copyOf(entries);
        trackedLoaded = true;
        if (status.equals(tr("endinv.sources.refreshing"))
                || status.equals(tr("endinv.sources.received"))) status = tr("endinv.sources.snapshots_received");
        reconcileSelection();
        updateButtons();
    }

    @Override
    public void tick() {
        super.tick();
        // The counter is incremented before the test, so ticks 1 to 39 return early and the 40th
        // resets it and sends the requests.
        if (++refreshTicks < 40) return; // periodic refresh every 40 ticks
        refreshTicks = 0;
        send(ManageEndInvPayload.of(EndInvManager.Action.LIST));
        if (scope == Scope.TRACKED) {
            StorageTrackerScreen.requestIndex();
            requestTags(StorageTagRequestPayload.Mode.STATE);
        }
    }

    private List<EndInvSummary> visibleInventories() {
        return sourceRows;
    }

    private List<EndInvSummary> buildSourceRows() {
        // PERSONAL keeps caller-owned inventories; SHARED and TRACKED both keep the rest, though
        // TRACKED never displays these rows.
        return inventories.stream()
                .filter(s -> s.ownedByCaller() == (scope == Scope.PERSONAL))
                .filter(s -> sourceMatches(sourceName(s) + " " + s.owner() + " " + s.access() + " " + s.id()))
                .toList();
    }

    private List<TrackedContainer> visibleTracked() {
        return trackedRows;
    }

    private List<TrackedContainer> buildTrackedRows() {
        // Nearest containers come first; those in other dimensions get infinite distance and sort
        // last, keeping their incoming order because a sorted ordered stream is stable.
        return tracked.stream()
                .filter(c -> sourceMatches(c.displayName() + " " + c.ownerName() + " "
                        + c.dimension().identifier() + " " + StorageTracker.coords(c.pos())))
                .sorted(Comparator.comparingDouble(this::distance))
                .toList();
    }

    private boolean sourceMatches(String text) {
        // A blank query matches everything; otherwise a case-insensitive substring test against
        // the trimmed query.
        return sourceQuery.isBlank() || text.toLowerCase(Locale.ROOT)
                .contains(sourceQuery.toLowerCase(Locale.ROOT).trim());
    }

    private double distance(TrackedContainer container) {
        // Squared distance to the block centre, enough for ordering; with no player every
        // container compares equal.
        return minecraft.player != null
                && minecraft.player.level().dimension().equals(container.dimension())
                ? minecraft.player.position().distanceToSqr(Vec3.atCenterOf(container.pos()))
                : Double.POSITIVE_INFINITY;
    }

    @Nullable private EndInvSummary selected() {
        // Searches the full list, not the filtered rows; with a null selectedId nothing matches
        // and null is returned.
        return inventories.stream().filter(s -> s.id().equals(selectedId)).findFirst().orElse(null);
    }

    @Nullable private TrackedContainer selectedContainer() {
        return tracked.stream().filter(c -> c.key().equals(selectedTracked)).findFirst().orElse(null);
    }

    /** Filtering/scope changes retain a valid selection whenever one is still visible. */
    private void reconcileSelection() {
        sourceRows = buildSourceRows();
        trackedRows = buildTrackedRows();
        if (scope == Scope.TRACKED) {
            List<TrackedContainer> rows = visibleTracked();
            if (rows.stream().noneMatch(c -> c.key().equals(selectedTracked))) {
                selectedTracked = rows.isEmpty() ? null : rows.getFirst().key();
                gridScroll = 0;
            }
        } else {
            List<EndInvSummary> rows = visibleInventories();
            if (rows.stream().noneMatch(s -> s.id().equals(selectedId))) {
                select(rows.isEmpty() ? null : rows.getFirst());
            } else if (selectedId != null && detail == null) {
                // Selection kept but its preview is missing: request it again.
                send(ManageEndInvPayload.of(EndInvManager.Action.INSPECT, selectedId));
            }
        }
        rebuildCells();
        listScroll = Mth.clamp(listScroll, 0, maxListScroll());
        gridScroll = Mth.clamp(gridScroll, 0, grid().maxScrollRows());
    }

    /**
     * Clears the old preview at once so the grid shows the loading text until receiveDetail
     * answers the INSPECT sent here; null clears the selection without a request.
     */
    private void select(@Nullable EndInvSummary source) {
        selectedId = source == null ? null : source.id();
        detail = null;
        rebuildCells();
        gridScroll = 0;
        if (source != null)
            send(ManageEndInvPayload.of(EndInvManager.Action.INSPECT, source.id()));
        updateButtons();
    }

    private List<Cell> cells() {
        return cellCache;
    }

    /**
     * Tracked scope lists direct items first, then nested ones; other scopes use the detail only
     * when it belongs to the current selection. The item search then filters on the icon stack
     * through SearchUtil.
     */
    private void rebuildCells() {
        List<Cell> result = new ArrayList<>();
        if (scope == Scope.TRACKED) {
            TrackedContainer container = selectedContainer();
            if (container != null) {
                for (ItemStackLike item : container.items()) result.add(new Cell(item, false));
                for (ItemStackLike item : container.nested()) result.add(new Cell(item, true));
            }
        } else if (detail != null && detail.inventoryId().equals(selectedId)) {
            for (ItemStackLike item : detail.items()) result.add(new Cell(item, false));
        }
        if (!itemQuery.isBlank())
            result.removeIf(cell -> !SearchUtil.matchesSearch(icon(cell.item()), itemQuery));
        cellCache = List.copyOf(result);
    }

    /** Cache by item identity; the count is drawn separately. */
    private ItemStack icon(ItemStackLike item) {
        // One count-1 stack per item key, created on first use and reused every frame.
        return icons.computeIfAbsent(item.toKey(), key -> key.toStack(1));
    }

    private StorageGridGeometry grid() {
        // Rebuilt on every call from the current layout, cell count and gridScroll; the width is
        // rightW - 4 so cells stay clear of the scrollbar drawn at rightX + rightW - 3.
        return new StorageGridGeometry(rightX, gridTop, rightW - 4,
                Math.max(0, contentBottom - gridTop), cells().size(), gridScroll);
    }

    private int rowCount() {
        return scope == Scope.TRACKED ? visibleTracked().size() : visibleInventories().size();
    }

    private int maxListScroll() {
        // Visible rows are the list height over 26, at least one. With panelH 360 the list is 360
        // - 52 - 84 = 224 pixels, 8 rows, so 12 rows allow a scroll of 4.
        return Math.max(0, rowCount() - Math.max(1, (contentBottom - listTop) / 26));
    }

    private void switchScope(Scope next) {
        // Changing tabs resets status, scrolls and the source search, and rebuildWidgets recreates
        // the tab and button widgets, so the search box comes back empty.
        scope = next;
        status = "";
        chooseCurrent = false;
        gridScroll = 0;
        listScroll = 0;
        sourceQuery = "";
        // The tracker index is requested only if no snapshot has arrived yet, but tag state is
        // always re-requested.
        if (scope == Scope.TRACKED && !trackedLoaded) StorageTrackerScreen.requestIndex();
        if (scope == Scope.TRACKED) requestTags(StorageTagRequestPayload.Mode.STATE);
        reconcileSelection();
        rebuildWidgets();
    }

    /**
     * Called whenever this screen stops being current, including when the manager or tracker
     * screen is opened from it, so returning forces a reload.
     */
    @Override public void removed() {
        super.removed();
        returning = true;
    }

    @Override
    protected void init() {
        if (returning) { // returned from a nested screen — reload once
            returning = false;
            // Lists are emptied so placeholders show "loading" until fresh replies arrive, instead
            // of stale data from before the nested screen.
            trackedLoaded = false;
            listed = false;
            inventories = List.of();
            tracked = List.of();
            sourceRows = List.of();
            trackedRows = List.of();
            detail = null;
            cellCache = List.of();
            icons.clear();
            send(ManageEndInvPayload.of(EndInvManager.Action.LIST));
            if (scope == Scope.TRACKED) StorageTrackerScreen.requestIndex();
        }
        // The panel is at most 520 by 360 with an 8-pixel margin. For a 400 by 300 screen, panelW
        // is 384 and listW is max(96, min(166, 128)) = 128, so rightX is left + 140 and rightW is
        // 384 - 128 - 18 = 238.
        panelW = Math.min(width - 16, 520);
        panelH = Math.min(height - 16, 360);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        listW = Math.max(96, Math.min(166, panelW / 3));
        rightX = left + listW + 12;
        rightW = panelW - listW - 18;
        listTop = top + 84;
        contentBottom = top + panelH - 52;
        gridTop = top + 134;

        // Three equal tabs across the panel with 2-pixel gaps; the active tab is disabled rather
        // than highlighted.
        int tabW = (panelW - 16) / 3;
        for (Scope tab : Scope.values()) {
            Button button = Button.builder(title(tab), unused -> switchScope(tab))
                    .bounds(left + 6 + tab.ordinal() * (tabW + 2), top + 24, tabW, 20).build();
            button.active = scope != tab;
            addRenderableWidget(button);
        }
        EditBox sources = new EditBox(font, left + 6, top + 48, listW, 18,
                Component.translatable("endinv.sources.find_source"));
        sources.setHint(Component.translatable("endinv.sources.find_source"));
        sources.setMaxLength(100);
        sources.setValue(sourceQuery);
        // Source searches reset the list scroll and may change the selection, so buttons are
        // refreshed too.
        sources.setResponder(value -> { sourceQuery = value; listScroll = 0; reconcileSelection(); updateButtons(); });
        addRenderableWidget(sources);

        EditBox items = new EditBox(font, rightX, top + 48, rightW, 18,
                Component.translatable("endinv.sources.find_item"));
        items.setHint(Component.translatable("endinv.sources.find_item.hint"));
        items.setMaxLength(100);
        items.setValue(itemQuery);
        // Item searches only touch the grid, so just the cells are rebuilt.
        items.setResponder(value -> { itemQuery = value; gridScroll = 0; rebuildCells(); });
        addRenderableWidget(items);

        useButton = Button.builder(Component.translatable("endinv.sources.use"), unused -> useSelected())
                .bounds(rightX, top + panelH - 48, rightW / 2 - 2, 20).build();
        addRenderableWidget(useButton);
        // The action is chosen from the scope when clicked; the label set here is refined in
        // updateButtons.
        manageButton = Button.builder(Component.translatable(scope == Scope.TRACKED
                        ? "endinv.sources.locations" : "endinv.sources.manage"), unused -> {
                    if (scope == Scope.TRACKED) {
                        TrackedContainer container = selectedContainer();
                        if (container != null) minecraft.gui.setScreen(new StorageTrackerScreen(this, container));
                    } else {
                        EndInvSummary source = selected();
                        if (source != null) minecraft.gui.setScreen(new EndInvManagerScreen(this, source.id()));
                    }
                })
                .bounds(rightX + rightW / 2, top + panelH - 48, rightW - rightW / 2, 20).build();
        addRenderableWidget(manageButton);
        // The tag slot is 18 pixels wide at left + 6, which is why the copy button starts at left
        // + 28.
        tagX = left + 6;
        tagY = top + panelH - 47;

        copyButton = Button.builder(Component.translatable("endinv.storage.copy"), unused -> {
            TrackedContainer container = selectedContainer();
            if (container != null) {
                minecraft.keyboardHandler.setClipboard(StorageTracker.coords(container.pos()));
                status = tr("endinv.sources.copied", StorageTracker.coords(container.pos()));
            }
        }).bounds(left + 28, top + panelH - 48, listW - 22, 20).build();
        // Built in every scope but hidden outside tracked scope, so updateButtons can always set
        // its active state.
        copyButton.visible = scope == Scope.TRACKED;
        addRenderableWidget(copyButton);

        addRenderableWidget(Button.builder(Component.translatable("endinv.manager.refresh"), unused -> refresh())
                .bounds(left + panelW - 164, top + panelH - 24, 80, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), unused -> onClose())
                .bounds(left + panelW - 82, top + panelH - 24, 76, 20).build());
        updateButtons();
        // Clamped again because a resize can change how many rows fit.
        listScroll = Mth.clamp(listScroll, 0, maxListScroll());
        gridScroll = Mth.clamp(gridScroll, 0, grid().maxScrollRows());
    }

    private void updateButtons() {
        // The three buttons are created together in init, so checking one guards against calls
        // from receivers before the first init.
        if (useButton == null) return;
        EndInvSummary source = selected();
        // Use is disabled in tracked scope, for inventories the caller cannot select, and for the
        // one already current.
        useButton.active = scope != Scope.TRACKED && source != null && source.canSelect() && !source.current();
        useButton.setTooltip(Tooltip.create(Component.translatable(
                scope == Scope.TRACKED ? "endinv.sources.use.tracked_tip" : "endinv.sources.use.tip")));
        manageButton.active = scope == Scope.TRACKED ? selectedContainer() != null : source != null;
        // Outside tracked scope the label becomes "details" when the caller can neither share nor
        // manage the inventory.
        manageButton.setMessage(Component.translatable(scope == Scope.TRACKED
                ? "endinv.sources.locations"
                : source != null && (source.canShare() || source.canManage())
                        ? "endinv.sources.manage" : "endinv.sources.details"));
        copyButton.active = selectedContainer() != null;
    }

    private void refresh() {
        // The status is set after sending, and the receivers switch it to their own "received"
        // messages when replies arrive.
        send(ManageEndInvPayload.of(EndInvManager.Action.LIST));
        if (scope == Scope.TRACKED) StorageTrackerScreen.requestIndex();
        else if (selectedId != null)
            send(ManageEndInvPayload.of(EndInvManager.Action.INSPECT, selectedId));
        status = tr("endinv.sources.refreshing");
    }

    private void useSelected() {
        EndInvSummary source = selected();
        if (source == null || !source.canSelect() || scope == Scope.TRACKED) return;
        send(ManageEndInvPayload.of(EndInvManager.Action.SELECT, source.id()));
        // Selecting then closes: a container menu other than the player's own inventory is closed
        // through closeContainer, otherwise the screen is cleared; the parent is not reopened.
        if (minecraft.player != null && minecraft.player.containerMenu != minecraft.player.inventoryMenu)
            minecraft.player.closeContainer();
        else minecraft.gui.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        WorkshopLayout.Rect panel = new WorkshopLayout.Rect(left, top, panelW, panelH);
        ThemedPanels.dialog(graphics, ThemeRegistry.current(), panel);
        graphics.centeredText(font, title, left + panelW / 2, top + 8, 0xFF403A3A);

        // The header names the first current inventory, or shows "none selected" once the list has
        // arrived and "loading" before that.
        String current = inventories.stream().filter(EndInvSummary::current).map(s -> tr(s.ownedByCaller()
                        ? "endinv.sources.current.personal" : "endinv.sources.current.shared", sourceName(s)))
                .findFirst().orElse(tr(listed ? "endinv.sources.none_selected" : "endinv.sources.loading_sources"));
        text(graphics, tr("endinv.sources.using", current), left + 6, top + 70, panelW - 12, mouseX, mouseY);

        graphics.fill(left + 6, listTop, left + 6 + listW, contentBottom, 0xFF373737);
        graphics.fill(rightX, gridTop, rightX + rightW, contentBottom, 0xFF373737);
        renderList(graphics, mouseX, mouseY);
        renderPreview(graphics, mouseX, mouseY);
        // The status width stops 180 pixels short of the panel edge so it does not run under
        // Refresh and Done, and never drops below 1.
        text(graphics, status, left + 6, top + panelH - 17, Math.max(1, panelW - 180), mouseX, mouseY);
        if (scope == Scope.TRACKED) renderTagSlot(graphics, mouseX, mouseY);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void renderList(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Only one of the two lists is non-empty, matching the scope, so one loop body serves
        // both.
        List<EndInvSummary> sources = scope == Scope.TRACKED ? List.of() : visibleInventories();
        List<TrackedContainer> containers = scope == Scope.TRACKED ? visibleTracked() : List.of();
        int count = scope == Scope.TRACKED ? containers.size() : sources.size();
        int visible = (contentBottom - listTop) / 26;
        // Draws at most the rows that fit, starting at listScroll and stopping at the end of the
        // list.
        for (int row = 0; row < visible && row + listScroll < count; row++) {
            int index = row + listScroll;
            int y = listTop + row * 26;
            String title;
            String sub;
            boolean selected;
            if (scope == Scope.TRACKED) {
                TrackedContainer c = containers.get(index);
                title = c.displayName();
                sub = c.ownerName().isBlank() ? tr("endinv.sources.tracked_snapshot") : c.ownerName();
                selected = c.key().equals(selectedTracked);
            } else {
                EndInvSummary s = sources.get(index);
                title = sourceName(s);
                sub = (s.current() ? tr("endinv.sources.using_prefix") : "") + accessName(s);
                selected = s.id().equals(selectedId);
            }
            // Rows are filled 25 pixels high within a 26-pixel pitch, leaving a 1-pixel gap; the
            // hover overlay is translucent white over the row colour.
            graphics.fill(left + 6, y, left + 6 + listW, y + 25, selected ? 0xFF655E70 : 0xFF4E4E4E);
            if (mouseX >= left + 6 && mouseX < left + 6 + listW && mouseY >= y && mouseY < y + 25)
                graphics.fill(left + 6, y, left + 6 + listW, y + 25, 0x30FFFFFF);
            drawText(graphics, title, left + 9, y + 3, listW - 6, 0xFFFFFFFF, mouseX, mouseY);
            drawText(graphics, sub, left + 9, y + 14, listW - 6, 0xFFFFFFFF, mouseX, mouseY);
        }
        scrollbar(graphics, left + 6 + listW - 3, listTop, contentBottom - listTop, visible, count, listScroll);
        if (count == 0) {
            // "Loading" shows while the needed reply has not arrived; only after that does an
            // empty list read "none".
            drawText(graphics, tr((scope == Scope.TRACKED && !trackedLoaded) || !listed
                    ? "endinv.sources.loading" : "endinv.sources.none"), left + 9, listTop + 3, listW - 6, 0xFFFFFFFF, mouseX, mouseY);
        }
    }

    private void renderPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (scope == Scope.TRACKED) {
            TrackedContainer container = selectedContainer();
            if (container != null) {
                text(graphics, container.displayName(), rightX, listTop, rightW, mouseX, mouseY);
                text(graphics, tr("endinv.sources.owner", container.ownerName()),
                        rightX, listTop + 12, rightW, mouseX, mouseY);
                text(graphics, container.dimension().identifier() + " " + StorageTracker.coords(container.pos()),
                        rightX, listTop + 24, rightW, mouseX, mouseY);
                text(graphics, tr("endinv.sources.snapshot_read_only", age(container.updated())),
                        rightX, listTop + 36, rightW, mouseX, mouseY);
            }
        } else {
            EndInvSummary source = selected();
            if (source != null) {
                text(graphics, sourceName(source) + (source.current() ? tr("endinv.sources.using_suffix") : ""),
                        rightX, listTop, rightW, mouseX, mouseY);
                text(graphics, tr("endinv.sources.owner", source.owner().isEmpty()
                                ? tr("endinv.manager.unassigned") : source.owner()) + " • " + accessName(source),
                        rightX, listTop + 12, rightW, mouseX, mouseY);
                text(graphics, tr("endinv.sources.rights", SharingRights.describe(source.rights())),
                        rightX, listTop + 24, rightW, mouseX, mouseY);
                // With no detail yet the line reads "loading"; otherwise it shows the type count,
                // adding a notice when the server sent fewer items than totalTypes.
                text(graphics, detail == null ? tr("endinv.sources.loading_preview")
                                : tr(detail.totalTypes() == 1 ? "endinv.sources.preview.one"
                                        : "endinv.sources.preview", detail.totalTypes())
                                + (detail.totalTypes() > detail.items().size()
                                        ? tr("endinv.sources.preview_limited") : ""),
                        rightX, listTop + 36, rightW, mouseX, mouseY);
            }
        }

        List<Cell> cells = cells();
        StorageGridGeometry grid = grid();
        // Only indexes in the visible grid window are drawn.
        for (int index = grid.firstIndex(); index < grid.endIndex(); index++) {
            Cell cell = cells.get(index);
            int cellX = grid.cellX(index);
            int cellY = grid.cellY(index);
            // Three fills build a bevel: a dark 18-pixel square, white shifted by one pixel, then
            // the inner 16-pixel face, tinted when the item is nested.
            graphics.fill(cellX, cellY, cellX + 18, cellY + 18, 0xFF373737);
            graphics.fill(cellX + 1, cellY + 1, cellX + 18, cellY + 18, 0xFFFFFFFF);
            graphics.fill(cellX + 1, cellY + 1, cellX + 17, cellY + 17,
                    cell.nested() ? 0xFF9B89AC : 0xFF8B8B8B);
            ItemStack icon = icon(cell.item());
            // The icon is a single-count stack; the real count is drawn as compact text.
            graphics.item(icon, cellX + 1, cellY + 1);
            // The icon stays count 1 and the compact text carries the real amount, e.g. 2500 drawn
            // as "2k"; the tooltip shows the exact count.
            graphics.itemDecorations(font, icon, cellX + 1, cellY + 1, compact(cell.item().count()));
            if (grid.indexAt(mouseX, mouseY) == index) {
                graphics.fill(cellX + 1, cellY + 1, cellX + 17, cellY + 17, 0x40FFFFFF);
                graphics.setTooltipForNextFrame(Component.literal(icon.getHoverName().getString()
                        + " × " + cell.item().count() + (cell.nested() ? tr("endinv.storage.nested_suffix") : "")
                        + tr("endinv.sources.preview_only")), mouseX, mouseY);
            }
        }
        scrollbar(graphics, rightX + rightW - 3, gridTop, contentBottom - gridTop,
                grid.visibleRows(), grid.totalRows(), gridScroll);
        if (cells.isEmpty()) drawText(graphics, emptyPreviewText(),
                rightX + 3, gridTop + 3, rightW - 6, 0xFFFFFFFF, mouseX, mouseY);
    }

    private boolean overTagSlot(double mx, double my) {
        // Hit test for the 18-pixel tag slot, active only in tracked scope where the slot is
        // drawn.
        return scope == Scope.TRACKED && mx >= tagX && mx < tagX + 18 && my >= tagY && my < tagY + 18;
    }

    /** Draws the storage tag slot with its count and recipe tooltip. */
    private void renderTagSlot(GuiGraphicsExtractor graphics, int mx, int my) {
        graphics.fill(tagX, tagY, tagX + 18, tagY + 18, 0xFF373737);
        graphics.fill(tagX + 1, tagY + 1, tagX + 18, tagY + 18, 0xFFFFFFFF);
        graphics.fill(tagX + 1, tagY + 1, tagX + 17, tagY + 17, 0xFF8B8B8B);
        ItemStack tag = StorageTag.create(1);
        // With no tags the icon is still drawn but covered by a translucent grey fill so it reads
        // as unavailable.
        if (tagState.count() > 0) {
            graphics.item(tag, tagX + 1, tagY + 1);
            graphics.itemDecorations(font, tag, tagX + 1, tagY + 1, compact(tagState.count()));
        } else {
            graphics.item(tag, tagX + 1, tagY + 1);
            graphics.fill(tagX + 1, tagY + 1, tagX + 17, tagY + 17, 0x908B8B8B);
        }
        if (overTagSlot(mx, my)) {
            graphics.fill(tagX + 1, tagY + 1, tagX + 17, tagY + 17, 0x40FFFFFF);
            graphics.setComponentTooltipForNextFrame(font, List.of(
                    Component.translatable("endinv.sources.tags.count", tagState.count()),
                    Component.translatable("endinv.sources.tags.recipe", tagState.recipe())
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable(tagState.canTake() ? "endinv.sources.tags.take"
                            : tagState.count() > 0 ? "endinv.sources.tags.no_take"
                            : "endinv.sources.tags.craft")
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("endinv.sources.tags.return")
                            .withStyle(ChatFormatting.GRAY)), mx, my);
        }
    }

    private static void scrollbar(GuiGraphicsExtractor graphics, int x, int y, int height,
                                  int visible, int total, int scroll) {
        // Nothing is drawn when everything fits. Example: height 224, 8 visible of 20 gives a
        // thumb of max(8, 89) = 89; at scroll 6 of 12 it sits at (224 - 89) * 6 / 12 = 67.
        if (total <= visible || visible <= 0) return;
        int thumb = Math.max(8, height * visible / total);
        int position = (height - thumb) * scroll / Math.max(1, total - visible);
        graphics.fill(x, y, x + 2, y + height, 0xFF222222);
        graphics.fill(x, y + position, x + 2, y + position + thumb, 0xFFCCCCCC);
    }

    private String emptyPreviewText() {
        if (scope == Scope.TRACKED) {
            // Checks run from "still loading" to "nothing selected" before deciding between an
            // empty source and an item search with no matches.
            if (!trackedLoaded) return tr("endinv.sources.loading_snapshots");
            if (selectedContainer() == null) return tr("endinv.sources.select");
        } else {
            // Also shows loading while a selected inventory waits for its INSPECT reply.
            if (!listed || (selected() != null && detail == null)) return tr("endinv.sources.loading_preview");
            if (selected() == null) return tr("endinv.sources.select");
        }
        return tr(itemQuery.isBlank() ? "endinv.sources.empty_preview" : "endinv.sources.no_match");
    }

    /** Single-line text is truncated with an ellipsis; hover reveals the complete string. */
    private void text(GuiGraphicsExtractor graphics, String text, int x, int y,
                      int width, int mouseX, int mouseY) {
        drawText(graphics, text, x, y, width, 0xFF403A3A, mouseX, mouseY);
    }

    private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y,
                          int width, int color, int mouseX, int mouseY) {
        // Over-wide text is cut to fit with the ellipsis inside the width; the full string appears
        // as a tooltip over a 10-pixel-high strip even when nothing was cut.
        String shown = font.width(text) > width
                ? font.plainSubstrByWidth(text, Math.max(0, width - font.width("..."))) + "..."
                : text;
        graphics.text(font, shown, x, y, color, false);
        if (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + 10)
            graphics.setTooltipForNextFrame(Component.literal(text), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 is handled on the tag slot and the list; other buttons go straight to the
        // widgets through super.
        if (event.button() == 1 && overTagSlot(event.x(), event.y())) {
            // Takes a tag when the server allows it, opens the recipe when there are none, and
            // otherwise only explains why nothing happened.
            if (tagState.canTake()) requestTags(StorageTagRequestPayload.Mode.TAKE);
            else if (tagState.count() <= 0) openTagRecipe();
            else status = tr("endinv.sources.tags.no_take");
            return true;
        }
        if (event.button() == 1 && event.x() >= left + 6 && event.x() < left + 6 + listW
                && event.y() >= listTop && event.y() < listTop + (contentBottom - listTop) / 26 * 26) {
            int row = (int) ((event.y() - listTop) / 26);
            int index = listScroll + row;
            // In tracked scope no request is needed because snapshots already hold their items, so
            // only cells and buttons are rebuilt.
            if (scope == Scope.TRACKED) {
                List<TrackedContainer> rows = visibleTracked();
                if (index < rows.size()) {
                    selectedTracked = rows.get(index).key();
                    gridScroll = 0;
                    rebuildCells();
                    updateButtons();
                    return true;
                }
            } else {
                List<EndInvSummary> rows = visibleInventories();
                if (index < rows.size()) {
                    select(rows.get(index));
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (mouseX >= left + 6 && mouseX < left + 6 + listW && mouseY >= listTop && mouseY < contentBottom) {
            // Each wheel event moves one row whatever its size, and positive vertical input
            // scrolls up.
            listScroll = Mth.clamp(listScroll - (int) Math.signum(vertical), 0, maxListScroll());
            return true;
        }
        if (mouseX >= rightX && mouseX < rightX + rightW && mouseY >= gridTop && mouseY < contentBottom) {
            gridScroll = Mth.clamp(gridScroll - (int) Math.signum(vertical), 0, grid().maxScrollRows());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public void onClose() {
        // Closing returns to the screen that opened this one instead of closing the GUI.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static String sourceName(EndInvSummary source) {
        // Builds "<owner> #<index>", with the caller's own inventories shown under the "yours"
        // text and a blank owner as unassigned.
        String owner = source.ownedByCaller() ? tr("endinv.sources.yours")
                : source.owner().isEmpty() ? tr("endinv.manager.unassigned") : source.owner();
        return owner + " #" + source.index();
    }

    private static Component title(Scope scope) {
        // The tab label key comes from the enum name, e.g. SHARED gives
        // endinv.workshop.source.shared.
        return Component.translatable("endinv.workshop.source." + scope.name().toLowerCase(Locale.ROOT));
    }

    private static String age(long wallMillis) {
        // A non-positive timestamp means unknown, and future timestamps clamp to 0 seconds.
        // Example: 5400000 ms ago is 5400 seconds, past 3600, so it shows 1 hour; units truncate
        // rather than round.
        if (wallMillis <= 0) return tr("endinv.age.unknown");
        long seconds = Math.max(0, (System.currentTimeMillis() - wallMillis) / 1000L);
        return seconds < 60 ? tr("endinv.age.seconds", seconds) : seconds < 3600 ? tr("endinv.age.minutes", seconds / 60)
                : seconds < 86_400 ? tr("endinv.age.hours", seconds / 3600) : tr("endinv.age.days", seconds / 86_400);
    }

    private static String tr(String key, Object... args) {
        // Resolves a translation to text in the current language at call time.
        return Component.translatable(key, args).getString();
    }

    private static String accessName(EndInvSummary source) {
        return tr("endinv.access." + source.access().name().toLowerCase(Locale.ROOT));
    }

    /** Shortens large counts with k/M suffixes. */
    private static String compact(long count) {
        // Truncates rather than rounds: 1999 gives "1k" and 2500000 gives "2M"; counts below 1000,
        // negatives included, print in full.
        return count < 1_000 ? Long.toString(count)
                : count < 1_000_000 ? count / 1_000 + "k"
                : count / 1_000_000 + "M";
    }
}
