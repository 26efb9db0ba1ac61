package com.solvalio.endinv.client.gui.workshop;

/**
 * Pure placement solver for external vanilla catalogs and tool tabs. The
 * screen, recipe-book x-range, any explicit shape, the tab geometry, the
 * vertical-tab preference, and whether the position is custom all take part in
 * placement.
 */
public record AttachmentLayout(
	int left, int top, int rows, int columns,
	int width, int height, int tabWidth, int tabHeight, int tabCount, boolean vertical) {
	// Minimum clear width beside the recipe book for an attachment.
	public static final int MIN_SIDE_SPACE = 58;

	public static boolean hasRoom(int guiWidth, int recipeLeft, int recipeRight) {
		// Each side keeps an 8-unit margin. Negative space clamps to zero, so a recipe book past
		// the screen edge leaves no room on that side.
		int leftSpace = Math.max(0, recipeLeft - 8);
		int rightSpace = Math.max(0, guiWidth - recipeRight - 8);
		return Math.max(leftSpace, rightSpace) >= MIN_SIDE_SPACE;
	}

	/** Left edge of the vanilla recipe book for the given screen width. */
	public static int recipeBookLeftBoundary(int guiWidth) {
		return (guiWidth - WorkshopLayout.BOOK_WIDTH) / 2 - 86 - 30 - 2;
	}

	/**
	 * @param prefRight the host's preferred side; it falls back to the opposite
	 * side when the preferred one is too narrow
	 */
	public static AttachmentLayout calculate(int guiWidth, int guiHeight,
	                                         int recipeLeft, int recipeRight, boolean prefRight,
	                                         int requestedLeft, int requestedTop, boolean leftCustom,
	                                         int requestedRows, int requestedColumns,
	                                         boolean autoRows, boolean autoColumns,
	                                         int requestedTabWidth, int requestedTabHeight, int requestedTabs,
	                                         boolean requestedVertical) {
		int leftSpace = Math.max(0, recipeLeft - 8);
		int rightSpace = Math.max(0, guiWidth - recipeRight - 8);
		boolean right = prefRight;
		// The side flips only once. If neither side has room, the panel still goes on the
		// non-preferred side.
		if ((right ? rightSpace : leftSpace) < MIN_SIDE_SPACE) right = !right;

		int space = right ? rightSpace : leftSpace;
		// A side too narrow for the requested tab width falls back to compact tabs.
		int tabWidth = Math.clamp(requestedTabWidth, 24, 40);
		if (space < tabWidth + 34) tabWidth = 24;
		// Example: space 100 with 24-wide tabs gives (100 - 24 - 16) / 18 = 3 columns, so width =
		// 16 + 3 * 18 = 70.
		int maxColumns = Math.max(1, (space - tabWidth - 16) / 18);
		int columns = autoColumns || requestedColumns <= 0
			? maxColumns : Math.clamp(requestedColumns, 1, maxColumns);
		int width = 16 + columns * 18;
		// A panel too narrow for its tab strip uses a vertical rail instead.
		int tabHeight = Math.clamp(requestedTabHeight, 24, 32);
		boolean vertical = requestedVertical || width < tabWidth + 30;
		// Horizontal tabs take a row of their own height below the panel.
		int footer = vertical ? 0 : tabHeight;
		// Example: guiHeight 240 with horizontal 24-high tabs gives (240 - 26 - 44 - 24) / 18 = 8
		// rows, so height = 174.
		int maxRows = Math.max(1, (guiHeight - 26 - 44 - footer) / 18);
		int rows = autoRows || requestedRows <= 0
			? maxRows : Math.clamp(requestedRows, 1, maxRows);
		int height = 30 + rows * 18;
		int maxTabs = vertical
			? Math.max(1, (height - 14) / tabHeight)
			: Math.max(1, (width - 30) / tabWidth);
		int requestedCount = requestedTabs <= 0 ? maxTabs : requestedTabs;
		int tabs = Math.min(requestedCount, maxTabs);

		// Vertical tabs hang left of the panel, so the lowest left edge leaves tabWidth clear for
		// them.
		int minLeft = right ? recipeRight + 4 + (vertical ? tabWidth : 0) : 4 + (vertical ? tabWidth : 0);
		int maxLeft = right ? guiWidth - width - 4 : recipeLeft - width - 4;
		// A panel not placed by the player hugs the recipe book. Math.max keeps the clamp range
		// valid when the side is narrower than the panel.
		int left = Math.clamp(leftCustom ? requestedLeft : right ? minLeft : maxLeft, minLeft, Math.max(minLeft, maxLeft));
		// The screen edge is a hard boundary.
		left = Math.clamp(left, 4 + (vertical ? tabWidth : 0), Math.max(4 + (vertical ? tabWidth : 0), guiWidth - width - 4));
		// Keep the panel and its footer tabs on screen.
		int y = Math.clamp(requestedTop, 22, Math.max(22, guiHeight - height - 14 - footer - 4));
		return new AttachmentLayout(left, y, rows, columns, width, height, tabWidth, tabHeight, tabs, vertical);
	}
}
