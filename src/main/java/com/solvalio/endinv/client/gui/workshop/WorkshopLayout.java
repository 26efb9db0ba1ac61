/*
 * Computes, from the scaled screen size, where every workshop element goes, and bundles the
 * rectangles and mode flags into one immutable plan. calculate clamps the category-tab overhang,
 * sends DOCKED to docked without a fit check, and sends every other arrangement to framed; for
 * RACK it first tries labelled rows, and a non-classic framed plan that fits rejects is rebuilt as
 * CLASSIC. docked places a station dock beside the panel or folds the controls above it, while
 * framed rings the panel with gauge cells. The edge and cluster helpers measure a finished plan,
 * and fits checks it against the screen and the book.
 */
package com.solvalio.endinv.client.gui.workshop;

import com.solvalio.endinv.client.gui.bg.IRectangleParam;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/** Pure layout planning for the workshop. */
public record WorkshopLayout(
    Rect panel,
    Rect sourceBar,
    Rect stationDock,
    Rect stationArea,
    Rect playerInventory,
    List<Rect> stationButtons,
    Rect trackerButton,
    Rect recipeToggle,
    int pageRows,
    boolean docked,
    boolean bookOverlay,
    boolean horizontalTabs,
    boolean flatToolbar,
    boolean wide,
    Rect categoryBar,
    WorkshopArrangement arrangement,
    Rect bookPage
) {
    /**
     * Book geometry in GUI pixels: the book spans x 34 to 181, and the 8-pixel spine gap puts the
     * first free column at 189, the value every book-clearance check below uses.
     */
    public static final int BOOK_PAGE_WIDTH = 120;
    public static final int BOOK_SPINE = 8;
    public static final int BOOK_X = 34;
    public static final int BOOK_WIDTH = 147;
    public static final int BOOK_HEIGHT = 166;

    /**
     * Zero-sized, so intersects never reports it overlapping anything.
     */
    private static final Rect NONE = new Rect(0, 0, 0, 0);

    public record Rect(int x, int y, int width, int height) implements IRectangleParam {
        public int right() { return x + width; }

        public int bottom() { return y + height; }

        /**
         * Half-open: a point on the right or bottom edge counts as outside.
         */
        public boolean contains(double pointX, double pointY) {
            return pointX >= x && pointX < right() && pointY >= y && pointY < bottom();
        }

        public boolean intersects(Rect other) {
            // Empty rectangles never intersect, which keeps zero-sized trackers, docks and book
            // pages out of overlap tests; touching edges do not count, so 22-pixel boxes placed 24
            // apart stay clear of each other.
            if (width <= 0 || height <= 0 || other.width <= 0 || other.height <= 0) return false;
            return x < other.right() && right() > other.x && y < other.bottom() && bottom() > other.y;
        }
    }

    public static final int PANEL_WIDTH = 176;
    public static final int WIDE_WIDTH = 348;
    public static final int WIDE_STATION_X = 172;
    public static final int BASE_HEIGHT = 108;
    /**
     * Framed plans use these taller sizes for the panel base and inventory, docked plans the plain
     * ones.
     */
    public static final int VANILLA_BASE_HEIGHT = BASE_HEIGHT + 6;
    public static final int HEADER_HEIGHT = 68;
    public static final int DOCK_WIDTH = 184;
    public static final int STATION_HEIGHT = 72;
    public static final int INVENTORY_HEIGHT = 90;
    public static final int VANILLA_INVENTORY_HEIGHT = INVENTORY_HEIGHT + 6;
    public static final int SOURCE_TABS_HEIGHT = 20;

    /**
     * A gauge cell is a 22-pixel button plus a 2-pixel gap; CELLS counts the ten station buttons
     * plus the recipe toggle, and RACK_WIDTH comes to 98 pixels.
     */
    private static final int CELL = 24;
    public static final int STATIONS = 10;
    private static final int CELLS = STATIONS + 1;
    public static final int RACK_WIDTH = CELL * 4 + 2;
    private static final int GAP = 8;

    /**
     * Counts the 18-pixel rows that fit below the base panel and full header, at least one; a
     * desired count of zero or less means as many as fit. With guiHeight 240: (240 - 108 - 68 - 4)
     * / 18 = 3, so a request for 5 yields 3.
     */
    public static int fitRows(int desired, int guiHeight) {
        int maximum = Math.max(1, Math.floorDiv(guiHeight - BASE_HEIGHT - HEADER_HEIGHT - 4, 18));
        return desired <= 0 ? maximum : Math.max(1, Math.min(desired, maximum));
    }

    public static WorkshopLayout calculate(int guiWidth, int guiHeight, int maxPageRows, int desiredPageRows,
            int categoryOverhang, WorkshopTheme theme, boolean reserveBook) {
        // The page-row request handed on is maxPageRows, the station page counts as active when
        // desiredPageRows is below it, and horizontal tabs are never preferred.
        return calculate(guiWidth, guiHeight, maxPageRows, desiredPageRows < maxPageRows,
            categoryOverhang, theme, reserveBook, false);
    }

    public static WorkshopLayout calculate(int guiWidth, int guiHeight, int desiredPageRows,
            boolean stationPageActive, int categoryOverhang, WorkshopTheme theme, boolean reserveBook,
            boolean preferHorizontalTabs) {
        return calculate(guiWidth, guiHeight, desiredPageRows, stationPageActive, categoryOverhang,
            theme.arrangement(), reserveBook, preferHorizontalTabs);
    }

    public static WorkshopLayout calculate(int guiWidth, int guiHeight, int desiredPageRows,
            boolean stationPageActive, int categoryOverhang, WorkshopArrangement arrangement,
            boolean reserveBook, boolean preferHorizontalTabs) {
        // The side tab strip is kept between 24 and 40 pixels wide: an overhang of 10 becomes 24,
        // one of 50 becomes 40.
        int sideTabWidth = Math.clamp(categoryOverhang, CELL, 40);
        if (arrangement == WorkshopArrangement.DOCKED) {
            return docked(guiWidth, guiHeight, desiredPageRows, stationPageActive, sideTabWidth,
                reserveBook, preferHorizontalTabs);
        }
        if (arrangement == WorkshopArrangement.RACK) {
            // Try the fully labelled rack first; labels drop only when it does not fit.
            WorkshopLayout full = framed(arrangement, guiWidth, guiHeight, desiredPageRows, stationPageActive,
                sideTabWidth, reserveBook, preferHorizontalTabs, true);
            if (fits(full, guiWidth, guiHeight, reserveBook)) return full;
        }
        WorkshopLayout candidate = framed(arrangement, guiWidth, guiHeight, desiredPageRows, stationPageActive,
            sideTabWidth, reserveBook, preferHorizontalTabs, false);
        // A themed arrangement that does not fit falls back to the classic layout.
        if (arrangement != WorkshopArrangement.CLASSIC && !fits(candidate, guiWidth, guiHeight, reserveBook)) {
            // The CLASSIC plan is returned as built, even when it does not fit either.
            return framed(WorkshopArrangement.CLASSIC, guiWidth, guiHeight, desiredPageRows, stationPageActive,
                sideTabWidth, reserveBook, preferHorizontalTabs, false);
        }
        return candidate;
    }

    private static WorkshopLayout docked(int guiWidth, int guiHeight, int desiredPageRows,
            boolean stationPageActive, int categoryOverhang, boolean reserveBook, boolean preferHorizontalTabs) {
        int bookRight = BOOK_X + BOOK_WIDTH;
        // The dock is a third column beside the panel, used only when the screen is wide enough for it.
        int closePack = categoryOverhang + PANEL_WIDTH + GAP + DOCK_WIDTH + 4;
        // With a 24-pixel overhang and a reserved book, the dock needs 189 + 24 + 176 + 8 + 184 +
        // 4 = 585 pixels of width, and below 24 + 369 = 393 the book is overlaid.
        int classicMinimum = bookRight + BOOK_SPINE + categoryOverhang + PANEL_WIDTH + 4;
        int dockedMinimum = (reserveBook ? bookRight + BOOK_SPINE : 4) + closePack;
        boolean dockOnScreen = guiWidth >= dockedMinimum;
        // With spare width a docked layout also shows a separate book page beside the book.
        boolean bookPage = reserveBook && dockOnScreen
            && guiWidth >= dockedMinimum + BOOK_SPINE + BOOK_PAGE_WIDTH && guiHeight >= BOOK_HEIGHT + 12;
        // The book page is only added when the width already checked covers it, and pushing
        // bookRight out moves the panel's book-clearance limit past the page.
        if (bookPage) bookRight += BOOK_PAGE_WIDTH + BOOK_SPINE;
        boolean bookOverlay = reserveBook && guiWidth < classicMinimum;
        // The inline station area appears only when the dock is off screen; with the dock shown it
        // moves into the dock.
        int sideStationHeight = stationPageActive && !dockOnScreen ? STATION_HEIGHT : 0;
        int minimumBody = BASE_HEIGHT + 18 + sideStationHeight;
        // Without the dock, a screen too short for the full header, the base body and one row
        // switches to the flat toolbar; with no station page that threshold is 126 + 68 + 4 = 198.
        boolean flatToolbar = !dockOnScreen && guiHeight < minimumBody + HEADER_HEIGHT + 4;
        // tabTop is the band reserved above the panel for the source bar and any controls stacked
        // there.
        int tabTop = dockOnScreen ? CELL : flatToolbar ? 42 : HEADER_HEIGHT;
        boolean horizontalTabs = preferHorizontalTabs
            && guiHeight >= minimumBody + tabTop + 36;
        int tabBottom = horizontalTabs ? 32 : 0;
        int total = BASE_HEIGHT + sideStationHeight + (flatToolbar ? 0 : 4);
        // Example: a 300-pixel-high screen with the dock shown and no horizontal tabs gives (300 -
        // 24 - 0 - 112) / 18 = 9 rows, so the panel is 108 + 162 = 270 tall.
        int maxRows = Math.max(1, Math.floorDiv(guiHeight - tabTop - tabBottom - total, 18));
        // The inline station area is 72 pixels, the height of four page rows, so four rows come
        // off the request while it is shown.
        int requestedRows = desiredPageRows <= 0 ? maxRows
            : Math.max(1, desiredPageRows - (stationPageActive && !dockOnScreen ? 4 : 0));
        int pageRows = Math.min(requestedRows, maxRows);
        int panelHeight = BASE_HEIGHT + pageRows * 18 + sideStationHeight;

        // Centre the whole category-tab + panel + dock group as a unit.
        int groupWidth = categoryOverhang + PANEL_WIDTH + (dockOnScreen ? GAP + DOCK_WIDTH : 0);
        int panelX = Math.max(categoryOverhang + 4, (guiWidth - groupWidth) / 2 + categoryOverhang);
        // Keep the group clear of the book unless the book is overlaid.
        if (reserveBook && !bookOverlay) {
            panelX = Math.max(panelX, bookRight + BOOK_SPINE + categoryOverhang);
        }
        // This clamp comes last, so keeping the group on screen wins over book clearance when both
        // cannot hold.
        panelX = Math.min(panelX, Math.max(categoryOverhang + 4, guiWidth - PANEL_WIDTH
            - (dockOnScreen ? GAP + DOCK_WIDTH : 0) - 4));

        // The dock is 170 pixels tall, so on screen it sets the content height whenever the panel
        // is shorter.
        int contentHeight = Math.max(panelHeight, dockOnScreen ? INVENTORY_HEIGHT * 2 - 10 : 0)
            + tabBottom;
        int panelY = Math.max(tabTop, (guiHeight - contentHeight) / 2);
        // The bottom clamp runs after the top one, so on a short screen the panel can rise into
        // the tabTop band, but never above y 0.
        panelY = Math.min(panelY, Math.max(0, guiHeight - contentHeight));
        Rect panel = new Rect(panelX, panelY, PANEL_WIDTH, panelHeight);
        Rect sourceBar = new Rect(panelX, panelY - tabTop, PANEL_WIDTH, SOURCE_TABS_HEIGHT);
        Rect stationArea = new Rect(panelX, panelY + 18 + pageRows * 18, PANEL_WIDTH, STATION_HEIGHT);
        Rect inventory = new Rect(panelX, panelY + 18 + pageRows * 18 + sideStationHeight,
            PANEL_WIDTH, INVENTORY_HEIGHT);
        // The dock rectangle is built even when it is off screen; rightEdge only counts it for
        // docked plans.
        Rect stationDock = new Rect(panelX + PANEL_WIDTH + GAP, panelY, DOCK_WIDTH, INVENTORY_HEIGHT * 2 - 10);
        List<Rect> stationButtons;
        Rect trackerButton;
        Rect recipeToggle;
        if (dockOnScreen) {
            // Ten buttons in a four-wide grid give rows of four, four and two.
            stationButtons = IntStream.range(0, STATIONS).mapToObj(i -> new Rect(
                stationDock.x + 54 + (i % 4) * CELL, stationDock.y + 16 + (i / 4) * CELL, 22, 22)).toList();
            stationArea = new Rect(stationDock.x + 4, stationDock.y + 94, PANEL_WIDTH, STATION_HEIGHT);
            trackerButton = new Rect(panelX + PANEL_WIDTH + GAP + 8, panelY + CELL * 2 - 8, 22, 22);
            recipeToggle = new Rect(panelX + PANEL_WIDTH + GAP + 10, panelY + CELL - 8, 20, 18);
        } else if (flatToolbar) {
            // A low screen folds the dock into one control bar above the page.
            int barWidth = 284;
            // The bar is 284 wide: tracker, recipe toggle, then ten buttons from offset 46, the
            // last ending at 46 + 9 * 24 + 22 = 284. It is centred on the panel but kept inside
            // the screen.
            int gridLeft = Math.clamp(panelX + PANEL_WIDTH / 2 - barWidth / 2, 0, Math.max(0, guiWidth - barWidth));
            // With tabTop 42 the source bar spans panelY - 42 to panelY - 22, so this row sits
            // directly between it and the panel.
            int barY = panelY - 22;
            stationButtons = IntStream.range(0, STATIONS).mapToObj(i -> new Rect(
                gridLeft + 46 + i * CELL, barY, 22, 22)).toList();
            trackerButton = new Rect(gridLeft, barY, 22, 22);
            recipeToggle = new Rect(gridLeft + CELL, barY, 20, 18);
        } else {
            // Two rows of station buttons stack above the right side of the panel.
            int gridRight = panelX + PANEL_WIDTH - 8;
            int stackY = panelY - 22;
            // Columns sit at gridRight minus 122, 98, 74, 50 and 22, so the rightmost column has a
            // 6-pixel gap instead of 2. Indices 0 to 3 and 9 fill the lower row and 4 to 8 the
            // upper row, with button 4 at the right end.
            stationButtons = List.of(
                new Rect(gridRight - CELL * 4 - 2, stackY, 22, 22),
                new Rect(gridRight - CELL * 3 - 2, stackY, 22, 22),
                new Rect(gridRight - CELL * 2 - 2, stackY, 22, 22),
                new Rect(gridRight - CELL + 2, stackY, 22, 22),
                new Rect(gridRight - CELL + 2, stackY - 22, 22, 22),
                new Rect(gridRight - CELL * 4 - 2, stackY - 22, 22, 22),
                new Rect(gridRight - CELL * 3 - 2, stackY - 22, 22, 22),
                new Rect(gridRight - CELL * 2 - 2, stackY - 22, 22, 22),
                new Rect(gridRight - CELL * 5 - 2, stackY - 22, 22, 22),
                new Rect(gridRight - CELL * 5 - 2, stackY, 22, 22));
            trackerButton = new Rect(panelX, stackY - 22, 22, 22);
            recipeToggle = new Rect(panelX, stackY, 20, 18);
        }
        // Horizontal tabs take a 28-pixel strip under the panel; otherwise a strip as wide as the
        // overhang runs down the panel's left side.
        Rect categoryBar = horizontalTabs
            ? new Rect(panelX, panelY + panelHeight, PANEL_WIDTH, CELL + 4)
            : new Rect(panelX - categoryOverhang, panelY, categoryOverhang, panelHeight);
        // The spread page sits at a fixed spot just right of the book.
        Rect bookPageRect = bookPage
            ? new Rect(BOOK_X + BOOK_WIDTH + BOOK_SPINE,
                (guiHeight - BOOK_HEIGHT) / 2, BOOK_PAGE_WIDTH, BOOK_HEIGHT)
            : NONE;
        // docked is true only when the dock is on screen; such a plan is never wide and always
        // reports the DOCKED arrangement.
        return new WorkshopLayout(panel, sourceBar, stationDock, stationArea, inventory, stationButtons,
            trackerButton, recipeToggle, pageRows, dockOnScreen, bookOverlay, horizontalTabs, flatToolbar,
            false, categoryBar, WorkshopArrangement.DOCKED, bookPageRect);
    }

    /** True for framed plans, which have no station dock. */
    public boolean vanillaLayout() {
        return stationDock.width == 0;
    }

    /**
     * Takes the leftmost x over the panel, category bar, station buttons and recipe toggle; the
     * tracker button is not counted.
     */
    public int leftEdge() {
        int left = Math.min(panel.x, categoryBar.x);
        for (Rect button : stationButtons) left = Math.min(left, button.x);
        return Math.min(left, recipeToggle.x);
    }

    /**
     * The dock only widens the plan when it is actually on screen.
     */
    public int rightEdge() {
        int right = Math.max(panel.right(), categoryBar.right());
        for (Rect button : stationButtons) right = Math.max(right, button.right());
        right = Math.max(right, recipeToggle.right());
        return docked ? Math.max(right, stationDock.right()) : right;
    }

    /**
     * Unlike leftEdge this includes the source bar, which sits above the panel.
     */
    public int topEdge() {
        int top = Math.min(panel.y, sourceBar.y);
        for (Rect button : stationButtons) top = Math.min(top, button.y);
        return Math.min(top, recipeToggle.y);
    }

    /** True when this plan labelled every station target in {@link #RACK_WIDTH}-wide rows. */
    public boolean fullRack() {
        // Labelled rack cells are 98 wide and gauge cells 22, so the first button's width tells
        // the two apart.
        return arrangement == WorkshopArrangement.RACK && !stationButtons.isEmpty()
            && stationButtons.get(0).width() > CELL;
    }

    /** Bounding box of the station buttons and the recipe toggle. */
    public Rect stationCluster() {
        // Starting from the toggle keeps the box non-empty; the tracker button is left out.
        int left = recipeToggle.x;
        int top = recipeToggle.y;
        int right = recipeToggle.right();
        int bottom = recipeToggle.bottom();
        for (Rect button : stationButtons) {
            left = Math.min(left, button.x);
            top = Math.min(top, button.y);
            right = Math.max(right, button.right());
            bottom = Math.max(bottom, button.bottom());
        }
        return new Rect(left, top, right - left, bottom - top);
    }

    /**
     * fullRack asks for labelled rack rows; it only takes effect when one column can hold all
     * eleven cells.
     */
    private static WorkshopLayout framed(WorkshopArrangement arrangement, int guiWidth, int guiHeight,
            int desiredPageRows, boolean stationPageActive, int categoryOverhang, boolean reserveBook,
            boolean preferHorizontalTabs, boolean fullRack) {
        int bookRight = BOOK_X + BOOK_WIDTH;
        boolean top = arrangement == WorkshopArrangement.TOP_ROW;
        boolean leftTabs = arrangement == WorkshopArrangement.SIDE_COLUMN
            || arrangement == WorkshopArrangement.RACK;
        // TOP_ROW reserves a gauge band above the source bar: 50 pixels over the 176-wide panel
        // (two rows of seven) and 26 over the 348-wide one (one row of fourteen), giving headers
        // of 70 and 46; other arrangements use the 20-pixel source bar alone.
        int narrowHeader = SOURCE_TABS_HEIGHT + (top ? gaugeBand(PANEL_WIDTH) : 0);
        int wideHeader = SOURCE_TABS_HEIGHT + (top ? gaugeBand(WIDE_WIDTH) : 0);
        boolean horizontalTabs = preferHorizontalTabs
            && guiHeight >= VANILLA_BASE_HEIGHT + 18 + narrowHeader + 36
                + (stationPageActive ? STATION_HEIGHT : 0);
        int tabBottom = horizontalTabs ? 32 : 0;
        // Horizontal tabs move under the panel, so they claim no side width.
        int sideTabBand = horizontalTabs ? 0 : categoryOverhang;

        boolean wide = false;
        int pageRows = 0;
        int clusterWidth = 0;
        // The wide panel is tried first, only with the station page active, and needs at least
        // four page rows plus width for the book or a 4-pixel margin, the cluster, 348 pixels and
        // the tab band.
        if (stationPageActive) {
            int heightCeiling = guiHeight - wideHeader - tabBottom - VANILLA_BASE_HEIGHT - 4;
            // Example: CLASSIC with no book, no horizontal tabs, a 300-high screen and desired 0
            // gives (300 - 20 - 114 - 4) / 18 = 9 rows and a 276-tall panel; one column holds all
            // 11 cells, so the cluster is 24 and the screen must be at least 4 + 24 + 348 + 24 + 4
            // = 404 wide.
            int wideRows = desiredPageRows <= 0 ? Math.floorDiv(heightCeiling, 18)
                : Math.min(Math.max(4, desiredPageRows), Math.floorDiv(heightCeiling, 18));
            if (wideRows >= 4) {
                int wideClusterWidth = clusterWidth(arrangement, VANILLA_BASE_HEIGHT + wideRows * 18, fullRack);
                int wideLeftMargin = (reserveBook ? bookRight + BOOK_SPINE : 4) + wideClusterWidth;
                int wideRightMargin = sideTabBand + 4;
                if (guiWidth >= wideLeftMargin + WIDE_WIDTH + wideRightMargin) {
                    wide = true;
                    pageRows = wideRows;
                    clusterWidth = wideClusterWidth;
                }
            }
        }

        int headerHeight = wide ? wideHeader : narrowHeader;
        // In wide mode the station area lives inside the wide panel, so it adds no height.
        int sideStationHeight = stationPageActive && !wide ? STATION_HEIGHT : 0;
        if (!wide) {
            // Without the wide panel the station area sits inline and takes rows from the page.
            int heightCeiling = guiHeight - headerHeight - tabBottom - VANILLA_BASE_HEIGHT - 4;
            int maxRows = Math.max(1, Math.floorDiv(heightCeiling - sideStationHeight, 18));
            // As in docked, four rows make way for the 72-pixel inline station area.
            int requested = desiredPageRows <= 0 ? maxRows
                : Math.max(1, desiredPageRows - (stationPageActive ? 4 : 0));
            pageRows = Math.min(requested, maxRows);
            clusterWidth = clusterWidth(arrangement, VANILLA_BASE_HEIGHT + pageRows * 18 + sideStationHeight, fullRack);
        }
        int panelWidth = wide ? WIDE_WIDTH : PANEL_WIDTH;
        int panelHeight = VANILLA_BASE_HEIGHT + pageRows * 18 + sideStationHeight;
        // SIDE_COLUMN and RACK put category tabs left and gauges right; the others put gauges left
        // and tabs right, and TOP_ROW claims no side width at all.
        int leftMargin = leftTabs ? sideTabBand : clusterWidth;
        int rightMargin = leftTabs ? clusterWidth : sideTabBand;
        boolean bookOverlay = reserveBook
            && guiWidth < bookRight + BOOK_SPINE + leftMargin + panelWidth + rightMargin + 4;

        // Centre the group, then keep it clear of the book and on screen.
        int panelLeft = Math.max(leftMargin + 4, (guiWidth - panelWidth - leftMargin - rightMargin) / 2 + leftMargin);
        if (reserveBook && !bookOverlay) {
            panelLeft = Math.max(panelLeft, bookRight + BOOK_SPINE + leftMargin);
        }
        // Clamped last, so staying on screen wins over book clearance.
        panelLeft = Math.min(panelLeft, Math.max(leftMargin + 4, guiWidth - panelWidth - rightMargin - 4));

        // Centre the body below the reserved header.
        int contentHeight = panelHeight + tabBottom;
        // Example: a 300-high screen with a 276-tall panel and a 20-pixel header gives (300 - 276
        // - 20) / 2 + 20 = 22, which the bottom clamp keeps. Unlike docked, the floor here is the
        // header height, so the panel never rises into the header even if its bottom then runs off
        // screen.
        int panelTop = Math.max(headerHeight, (guiHeight - contentHeight - headerHeight) / 2 + headerHeight);
        panelTop = Math.min(panelTop, Math.max(headerHeight, guiHeight - contentHeight));
        Rect panel = new Rect(panelLeft, panelTop, panelWidth, panelHeight);
        Rect sourceBar = new Rect(panelLeft, panelTop - SOURCE_TABS_HEIGHT, panelWidth, SOURCE_TABS_HEIGHT);
        // The wide panel keeps the station area in its right half at x + 172, 13 below its top;
        // the narrow one puts it inline below the page rows.
        Rect stationArea = wide ? new Rect(panelLeft + WIDE_STATION_X, panelTop + 13,
            PANEL_WIDTH, STATION_HEIGHT)
            : new Rect(panelLeft, panelTop + 18 + pageRows * 18, PANEL_WIDTH, STATION_HEIGHT);
        Rect inventory = new Rect(panelLeft, panelTop + 18 + pageRows * 18 + sideStationHeight,
            PANEL_WIDTH, VANILLA_INVENTORY_HEIGHT);
        // A zero-size dock at the panel's right edge is what marks the plan as framed for
        // vanillaLayout.
        Rect stationDock = new Rect(panelLeft + panelWidth, panelTop, 0, 0);

        int gaugesPerColumn = perColumn(panelHeight);
        // Rack labels need one column tall enough for every cell.
        boolean fullRackLabels = arrangement == WorkshopArrangement.RACK
            && fullRack && gaugesPerColumn >= STATIONS + 1;
        List<Rect> cells = new ArrayList<>();
        // The column is index / gaugesPerColumn and the row index % gaugesPerColumn; with 6 per
        // column, cells 0 to 5 fill the first column and 6 to 10 the second.
        for (int index = 0; index < CELLS; index++) {
            switch (arrangement) {
                // SIDE_COLUMN starts 2 pixels right of the panel, RACK 4 pixels.
                case SIDE_COLUMN -> cells.add(new Rect(panel.right() + 2 + CELL * (index / gaugesPerColumn),
                    panelTop + index % gaugesPerColumn * CELL, 22, 22));
                case RACK -> cells.add(fullRackLabels
                    ? new Rect(panel.right() + 4, panelTop + index * CELL, RACK_WIDTH, 22)
                    : new Rect(panel.right() + 4 + CELL * (index / gaugesPerColumn),
                        panelTop + index % gaugesPerColumn * CELL, 22, 22));
                case TOP_ROW -> {
                    // Centre the band's rows over the panel.
                    int gaugesPerRow = Math.max(1, panelWidth / CELL);
                    int rowGauges = Math.min(gaugesPerRow, CELLS);
                    // A row of seven over the 176-wide panel is 7 * 24 - 2 = 166 wide, so it
                    // starts (176 - 166) / 2 = 5 pixels in.
                    int rowLeft = panelLeft + (panelWidth - rowGauges * CELL + 2) / 2;
                    int bandTop = sourceBar.y() - gaugeBand(panelWidth);
                    cells.add(new Rect(rowLeft + index % gaugesPerRow * CELL,
                        bandTop + index / gaugesPerRow * CELL, 22, 22));
                }
                // The default grows columns leftward from the panel, index / gaugesPerColumn + 1
                // cells out.
                default -> cells.add(new Rect(panelLeft - CELL * (index / gaugesPerColumn + 1),
                    panelTop + index % gaugesPerColumn * CELL, 22, 22));
            }
        }
        // subList is a view of cells; the eleventh cell becomes the recipe toggle, shrunk to 20 by
        // 18 and nudged 1 right and 2 down inside its 22-pixel cell.
        List<Rect> stationButtons = cells.subList(0, STATIONS);
        Rect recipeToggle = cells.get(CELLS - 1);
        recipeToggle = new Rect(recipeToggle.x + 1, recipeToggle.y + 2, 20, 18);
        // Framed plans have no tracker button.
        Rect trackerButton = new Rect(panelLeft, panelTop - SOURCE_TABS_HEIGHT, 0, 0);
        // Side tab strips start 18 pixels below the panel top; horizontal tabs are always 176
        // wide, even under the wide panel.
        Rect categoryBar = horizontalTabs
            ? new Rect(panelLeft, panel.bottom(), PANEL_WIDTH, SOURCE_TABS_HEIGHT + 8)
            : leftTabs
                ? new Rect(panelLeft - categoryOverhang, panelTop + 18, categoryOverhang, panelHeight - 18)
                : new Rect(panel.right(), panelTop + 18, categoryOverhang, panelHeight - 18);
        // Framed plans are never docked, never use the flat toolbar and carry no book page.
        return new WorkshopLayout(panel, sourceBar, stationDock, stationArea, inventory, stationButtons,
            trackerButton, recipeToggle, pageRows, false, bookOverlay, horizontalTabs, false, wide,
            categoryBar, arrangement, NONE);
    }

    /** Pixel depth of the TOP_ROW band: enough 24px rows for every cell. */
    private static int gaugeBand(int panelWidth) {
        int perRow = Math.max(1, panelWidth / CELL);
        // Uses 24 pixels per row plus 2, so the last 22-pixel cell ends 4 pixels above the source
        // bar.
        return ((CELLS + perRow - 1) / perRow) * CELL + 2;
    }

    /** Horizontal room one arrangement claims beside the manager, for a panel {@code panelHeight} tall. */
    private static int clusterWidth(WorkshopArrangement arrangement, int panelHeight, boolean fullRack) {
        return switch (arrangement) {
            // SIDE_COLUMN adds its 2-pixel gap and RACK 4 pixels, so a labelled rack claims 98 + 4
            // = 102.
            case SIDE_COLUMN -> columnWidth(panelHeight) + 2;
            case RACK -> fullRack && perColumn(panelHeight) >= STATIONS + 1 ? RACK_WIDTH + 4 : columnWidth(panelHeight) + 4;
            case TOP_ROW -> 0;
            default -> columnWidth(panelHeight);
        };
    }

    // Whether the plan stays on screen, clear of the book, and without overlapping controls.
    static boolean fits(WorkshopLayout plan, int guiWidth, int guiHeight, boolean reserveBook) {
        // Nothing may lie left of 0 or above 0, the panel must end within the screen height, and
        // with horizontal tabs the 28-pixel strip below the panel must fit too.
        if (plan.leftEdge() < 0 || plan.rightEdge() > guiWidth || plan.topEdge() < 0
            || plan.panel().bottom() > guiHeight
            || (plan.horizontalTabs() && plan.panel().bottom() + CELL + 4 > guiHeight)) return false;
        // Without an overlay the plan must start at or right of x 189, the book's right side plus
        // the spine.
        if (reserveBook && !plan.bookOverlay() && plan.leftEdge() < BOOK_X + BOOK_WIDTH + BOOK_SPINE) return false;

        // Every station button and the recipe toggle must miss the panel, source bar, category bar
        // and each other, each pair compared once; zero-size rectangles pass because intersects
        // never reports them.
        List<Rect> targets = new ArrayList<>(plan.stationButtons());
        targets.add(plan.recipeToggle());
        for (int index = 0; index < targets.size(); index++) {
            Rect target = targets.get(index);
            if (target.intersects(plan.panel()) || target.intersects(plan.sourceBar())
                || target.intersects(plan.categoryBar())) return false;
            for (int other = index + 1; other < targets.size(); other++) {
                if (target.intersects(targets.get(other))) return false;
            }
        }
        return true;
    }

    private static int perColumn(int panelHeight) {
        // n cells stacked 24 apart take 24n - 2 pixels, hence the +2: a 276-tall panel holds 278 /
        // 24 = 11, a 150-tall one 6.
        return Math.max(1, (panelHeight + 2) / CELL);
    }

    private static int columnWidth(int panelHeight) {
        // Takes the columns needed, CELLS / perColumn rounded up, times 24: 11 cells at 6 per
        // column give 2 columns, 48 pixels.
        int perColumn = perColumn(panelHeight);
        return ((CELLS + perColumn - 1) / perColumn) * CELL;
    }
}
