/*
 * Draws a book page beside the vanilla recipe book: drawCover paints the cover, spine and frame,
 * and drawContents fills the page with one recipe. drawContents asks shownRecipe for the entry,
 * turns its display into a Grid of ingredient cells, and draws the result, the slots and a list of
 * requirements built by needs and counted by have. All ingredient pictures and labels pick their
 * option by the current second, so a cell and its label cycle together. The class holds no state;
 * everything is read fresh from the book, the level and the inventories on each call.
 */
package com.solvalio.endinv.client.gui.workshop;

import com.solvalio.endinv.client.CachedSrcInv;
import com.solvalio.endinv.mixin.RecipeBookComponentAccessor;
import com.solvalio.endinv.mixin.RecipeBookPageAccessor;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeBookPage;
import net.minecraft.client.gui.screens.recipebook.RecipeButton;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.item.crafting.display.SmithingRecipeDisplay;
import net.minecraft.world.item.crafting.display.StonecutterRecipeDisplay;

import org.jetbrains.annotations.Nullable;

/**
 * Book page beside the recipe book. It shows the recipe under the hovered
 * recipe button, falling back to the last clicked recipe, with its ingredient
 * grid and how many of each ingredient the player has.
 */
public final class BoundBookPage {
	private BoundBookPage() {}

	private static final int TEXT = 0xFF404040;
	/**
	 * HAVE colors a count that meets its need and NEED one that falls short.
	 */
	private static final int HAVE = 0xFF2E7D32;
	private static final int NEED = 0xFFB3261E;

	/** Cover drawn behind the page; the spine fills the gap left of the page. */
	public static final Identifier COVER_SPRITE = Identifier.fromNamespaceAndPath(
			"emma_endinv", "workshop/arcane/book_cover");
	public static final Identifier SPINE_SPRITE = Identifier.fromNamespaceAndPath(
			"emma_endinv", "workshop/arcane/book_spine");

	public static void drawCover(GuiGraphicsExtractor g, WorkshopLayout layout) {
		WorkshopLayout.Rect page = layout.bookPage();
		// The cover runs from a fixed x of 28 to 6 past the page's right edge, and reaches 6 above
		// and below the page.
		int coverLeft = 28;
		int coverRight = page.right() + 6;
		g.blitSprite(RenderPipelines.GUI_TEXTURED, COVER_SPRITE,
				coverLeft, page.y() - 6,
				coverRight - coverLeft, page.height() + 12);
		// The spine's width is page.x() minus 181, so it fills exactly the gap between that fixed
		// x and the page.
		int spineLeft = 181;
		g.blitSprite(RenderPipelines.GUI_TEXTURED, SPINE_SPRITE,
				spineLeft, page.y(), page.x() - spineLeft, page.height());
		WorkshopPanels.vanillaFrame(g, page);
	}

	public static void drawContents(GuiGraphicsExtractor g, Font font, Minecraft mc,
	                                WorkshopLayout layout, RecipeBookComponent<?> book,
	                                int mouseX, int mouseY) {
		WorkshopLayout.Rect page = layout.bookPage();
		RecipeDisplayEntry entry = shownRecipe(book);
		// Without a recipe, or without a level to resolve displays against, the page shows only
		// the hint wrapped to its width in 10-pixel lines.
		if (entry == null || mc.level == null) {
			int y = page.y() + 12;
			for (FormattedCharSequence line : font.split(
					Component.translatable("endinv.book.page.hint"), page.width() - 16)) {
				g.text(font, line, page.x() + 8, y, TEXT, false);
				y += 10;
			}
			return;
		}

		// Slot displays need this level context to resolve into concrete stacks.
		ContextMap context = SlotDisplayContext.fromLevel(mc.level);
		RecipeDisplay display = entry.display();
		ItemStack result = display.result().resolveForFirstStack(context);
		g.item(result, page.x() + 8, page.y() + 8);
		g.itemDecorations(font, result, page.x() + 8, page.y() + 8);
		// The width leaves room for the 16-pixel icon at x+8 and the text starting at x+28; only
		// the first wrapped line is drawn, so long names are cut.
		List<FormattedCharSequence> name = font.split(result.getHoverName(), page.width() - 36);
		if (!name.isEmpty()) g.text(font, name.getFirst(), page.x() + 28, page.y() + 12, TEXT, false);

		Grid grid = grid(display);
		// Centres the grid: a 140-wide page with a 3-wide grid starts at (140 - 54) / 2 = 43.
		int x0 = page.x() + (page.width() - grid.width * 18) / 2;
		int y0 = page.y() + 30;
		// Whole seconds on the wall clock; a cell with three options shows each in turn for one
		// second.
		long cycle = System.currentTimeMillis() / 1000L;
		ItemStack hovered = ItemStack.EMPTY;
		for (int i = 0; i < grid.cells.size(); i++) {
			int x = x0 + (i % grid.width) * 18;
			int y = y0 + (i / grid.width) * 18;
			// The three fills draw a slot: dark top-left edge, white bottom-right edge and a gray
			// interior.
			g.fill(x, y, x + 18, y + 18, 0xFF373737);
			g.fill(x + 1, y + 1, x + 18, y + 18, 0xFFFFFFFF);
			g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
			SlotDisplay cell = grid.cells.get(i);
			// Null cells and cells resolving to no stacks keep an empty slot.
			if (cell == null) continue;
			List<ItemStack> options = cell.resolveForStacks(context);
			if (options.isEmpty()) continue;
			ItemStack shown = options.get((int) (cycle % options.size()));
			g.item(shown, x + 1, y + 1);
			if (mouseX >= x + 1 && mouseX < x + 17 && mouseY >= y + 1 && mouseY < y + 17)
				hovered = shown;
		}

		// The requirement list starts 8 pixels below the last grid row.
		int y = y0 + grid.rows() * 18 + 8;
		for (Map.Entry<List<ItemStack>, Integer> need : needs(grid.cells, context).entrySet()) {
			// Requirements that would fall within 12 pixels of the page bottom are not drawn.
			if (y > page.bottom() - 12) break;
			List<ItemStack> options = need.getKey();
			int have = have(mc, options);
			// For 5 held and 3 needed this reads "5/3 " and is colored HAVE.
			String count = have + "/" + need.getValue() + " ";
			int color = have >= need.getValue() ? HAVE : NEED;
			g.text(font, count, page.x() + 8, y, color, false);
			int labelX = page.x() + 8 + font.width(count);
			// Uses the same second-based index as the grid, so the label names the item shown in
			// the cells.
			ItemStack label = options.get((int) (cycle % options.size()));
			List<FormattedCharSequence> itemName = font.split(label.getHoverName(), page.right() - 6 - labelX);
			if (!itemName.isEmpty()) g.text(font, itemName.getFirst(), labelX, y, TEXT, false);
			y += 10;
		}
		// The tooltip is queued after all page drawing so it appears above it.
		if (!hovered.isEmpty()) g.setTooltipForNextFrame(font, hovered, mouseX, mouseY);
	}

	/**
	 * Resolve the shown recipe without synthesizing a click: the hovered recipe
	 * button first, otherwise the recipe page's last clicked recipe.
	 */
	@Nullable
	public static RecipeDisplayEntry shownRecipe(RecipeBookComponent<?> book) {
		// The accessors expose the component's page and its hovered button.
		RecipeBookPage recipePage =
				((RecipeBookComponentAccessor) book).endinv$getRecipeBookPage();
		RecipeButton hovered = ((RecipeBookPageAccessor) recipePage).endinv$getHoveredButton();
		// A hovered button takes precedence over the last clicked recipe.
		if (hovered != null)
			return find(hovered.getCollection(), hovered.getCurrentRecipe());
		return find(recipePage.getLastClickedRecipeCollection(), recipePage.getLastClickedRecipe());
	}

	@Nullable
	private static RecipeDisplayEntry find(@Nullable RecipeCollection collection, @Nullable RecipeDisplayId id) {
		if (collection == null || id == null) return null;
		for (RecipeDisplayEntry e : collection.getRecipes())
			if (e.id().equals(id)) return e;
		return null;
	}

	record Grid(int width, List<SlotDisplay> cells) {
		/**
		 * Ceiling division: 5 cells in a 3-wide grid give 2 rows.
		 */
		int rows() { return (cells.size() + width - 1) / width; }
	}

	static Grid grid(RecipeDisplay display) {
		return switch (display) {
			case ShapedCraftingRecipeDisplay s -> new Grid(s.width(), s.ingredients());
			// Shapeless recipes wrap at 3 columns: 4 ingredients give a 3-wide grid of 2 rows, and
			// zero ingredients still give width 1 so rows() never divides by zero.
			case ShapelessCraftingRecipeDisplay s -> new Grid(Math.min(3, Math.max(1, s.ingredients().size())), s.ingredients());
			case FurnaceRecipeDisplay f -> new Grid(1, List.of(f.ingredient()));
			case StonecutterRecipeDisplay s -> new Grid(1, List.of(s.input()));
			case SmithingRecipeDisplay s -> new Grid(3, List.of(s.template(), s.base(), s.addition()));
			// Other display types show only the result, with no cells and no requirements.
			default -> new Grid(1, List.of());
		};
	}

	/** Collapse exact repeated requirements, preserving their vanilla option lists. */
	static Map<List<ItemStack>, Integer> needs(List<SlotDisplay> cells, ContextMap context) {
		// Keyed by the item list of each cell, so two cells accepting the same items in the same
		// order merge; insertion order keeps requirements in grid order.
		Map<List<Item>, List<ItemStack>> display = new LinkedHashMap<>();
		Map<List<Item>, Integer> counts = new LinkedHashMap<>();
		for (SlotDisplay cell : cells) {
			if (cell == null) continue;
			List<ItemStack> options = cell.resolveForStacks(context);
			// Empty cells are not demand.
			if (options.isEmpty()) continue;
			List<Item> key = new ArrayList<>();
			for (ItemStack s : options) key.add(s.getItem());
			// The first cell's stacks are the ones shown for a merged requirement.
			display.putIfAbsent(key, options);
			// Each cell adds its first option's count, at least 1; three cells of the same planks
			// give a need of 3.
			counts.merge(key, Math.max(1, options.getFirst().getCount()), Integer::sum);
		}
		Map<List<ItemStack>, Integer> out = new LinkedHashMap<>();
		display.forEach((k, v) -> out.put(v, counts.get(k)));
		return out;
	}

	static int have(Minecraft mc, List<ItemStack> options) {
		// Any item among the options counts toward the requirement.
		HashSet<Item> items = new HashSet<>();
		for (ItemStack s : options) items.add(s.getItem());
		long total = 0;
		if (mc.player != null) {
			Inventory inv = mc.player.getInventory();
			for (int i = 0; i < inv.getContainerSize(); i++) {
				ItemStack s = inv.getItem(i);
				if (!s.isEmpty() && items.contains(s.getItem())) total += s.getCount();
			}
		}
		// Counts in the cached source inventory are added to the player's, so the total spans
		// both.
		for (Map.Entry<ItemKey, ItemState> e : CachedSrcInv.INSTANCE.getItemMap().entrySet())
			if (items.contains(e.getKey().item())) total += e.getValue().count();
		// Summed as a long and capped at Integer.MAX_VALUE so a huge store cannot wrap to a
		// negative count.
		return (int) Math.min(Integer.MAX_VALUE, total);
	}
}
