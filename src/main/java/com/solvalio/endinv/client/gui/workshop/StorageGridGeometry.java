/*
 * Maps a grid that shows a window of whole rows over itemCount items to cell positions and back to
 * item indices under the mouse, with the scroll offset clamped to the rows that exist.
 */
package com.solvalio.endinv.client.gui.workshop;

/** Pure virtual-grid geometry for server-scrolled source inventories. */
public record StorageGridGeometry(int x, int y, int width, int height, int itemCount, int scrollRows) {
	public static final int CELL = 18;

	public int columns() { return Math.max(1, width / CELL); }

	public int visibleRows() { return Math.max(0, height / CELL); }

	/**
	 * Ceiling division: 10 items in 4 columns take 3 rows.
	 */
	public int totalRows() { return Math.floorDiv(itemCount + columns() - 1, columns()); }

	public int maxScrollRows() { return Math.max(0, totalRows() - visibleRows()); }

	public int firstIndex() {
		// scrollRows is clamped, so 5 with a maximum of 1 starts at index columns().
		return Math.clamp(scrollRows, 0, maxScrollRows()) * columns();
	}

	public int endIndex() { return Math.min(itemCount, firstIndex() + columns() * visibleRows()); }

	public int cellX(int index) { return x + index % columns() * CELL; }

	/**
	 * Rows count from the first visible row, so indices before firstIndex() give y above the grid.
	 */
	public int cellY(int index) { return y + (index - firstIndex()) / columns() * CELL; }

	/** Returns the item index under a local coordinate, or {@code -1} outside the grid. */
	public int indexAt(double mouseX, double mouseY) {
		if (mouseX < x || mouseX >= x + columns() * CELL
			|| mouseY < y || mouseY >= y + visibleRows() * CELL) return -1;
		int index = firstIndex() + (int) ((mouseY - y) / CELL) * columns()
			+ (int) ((mouseX - x) / CELL);
		// Cells past the last item in the final row return -1.
		return index < itemCount ? index : -1;
	}
}
