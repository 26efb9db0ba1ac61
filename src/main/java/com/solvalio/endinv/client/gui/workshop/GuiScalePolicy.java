package com.solvalio.endinv.client.gui.workshop;

/**
 * Pure GUI-scale policy. Callers pass framebuffer sizes and receive the largest
 * scale up to the request that keeps at least a 320x240 GUI, optionally also
 * leaving room for an attachment beside the recipe book.
 */
public final class GuiScalePolicy {
	private GuiScalePolicy() {}

	/**
	 * Vanilla's automatic scale search.
	 *
	 * @param requested the requested scale, or a value never reached for automatic
	 * @param unicode mirrors vanilla's odd-scale repair for the unicode font
	 */
	public static int vanilla(int requested, boolean unicode, int width, int height) {
		int result = 1;
		// The scale stops at the request or before the next step would drop below 320x240.
		// Example: 1920x1080 on auto gives 4, since 1080 / 5 = 216.
		while (result != requested
				&& result < width
				&& result < height
				&& width / (result + 1) >= 320
				&& height / (result + 1) >= 240) {
			result++;
		}
		// This can push the result one step past the size check.
		if (unicode && result % 2 != 0) result++;
		return result;
	}

	/**
	 * @param requested the requested scale; values below one count as one
	 * @param width framebuffer width
	 * @param height framebuffer height
	 * @return the largest scale up to the request that keeps a 320x240 GUI
	 */
	public static int fit(int requested, int width, int height) {
		int result = Math.max(1, requested);
		while (result > 1 && (width / result < 320 || height / result < 240)) result--;
		return result;
	}

	/**
	 * Like {@link #fit}, but once the GUI is at least 379 units wide the scale is
	 * lowered further until an attachment fits beside the recipe book.
	 *
	 * @param containerWidth GUI width of the host container
	 */
	public static int fitAttachedRecipeBook(int requested, int width, int height, int containerWidth) {
		int result = fit(requested, width, height);
		// Below 379 units wide there is no attachment check, so only the 320x240 rule applies.
		if (width / result < 379) return result;
		while (result > 1 && !recipeBookHasRoom(width / result, containerWidth)) result--;
		return result;
	}

	/** Check scaled dimensions with the recipe book open beside the container. */
	public static boolean recipeBookHasRoom(int width, int containerWidth) {
		int hostLeft = 177 + (width - containerWidth - 200) / 2;
		// The book's left edge is the smaller of the host-derived left and the vanilla boundary.
		return AttachmentLayout.hasRoom(width, Math.min(hostLeft, AttachmentLayout.recipeBookLeftBoundary(width)), hostLeft + containerWidth);
	}
}
