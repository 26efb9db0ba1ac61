package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.client.gui.page.DisplayPage;
import com.solvalio.endinv.client.gui.workshop.AttachmentLayout;
import com.solvalio.endinv.mixin.AbstractContainerScreenAccessor;
import com.solvalio.endinv.mixin.AbstractRecipeBookScreenAccessor;
import com.solvalio.endinv.network.payloads.toServer.SwapMenuSlotPayload;
import com.solvalio.endinv.network.payloads.toServer.WithdrawToMenuPayload;
import com.solvalio.endinv.util.ItemKey;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The storage panel attached to a container screen: a page of the client's copy of the player's
 * current storage, with a search box, that {@link AttachmentLayout} places beside the recipe book on
 * the side with room. A click on a stored item picks it; a click on a slot of the container then
 * asks the server to swap the slot's stack for a stack of the picked item. A shift-click on a stored
 * item moves a stack of it into the container.
 */
public class AttachingScreen<T extends AbstractContainerScreen<?>> extends AbstractWidget {
    /** The attachment of the open screen; null while none is attached. */
    public static @Nullable AttachingScreen<?> INSTANCE;
    private final T screen;
    private final ScreenFramework frameWork;
    private final EditBox searchBox;
    /** Whether the recipe book was open when the panel was placed; null before it is placed. */
    private @Nullable Boolean placedForBook;
    private @Nullable ItemKey picked;

    public AttachingScreen(T screen) {
        super(0, 0, 0, 0, Component.empty());
        this.screen = screen;
        Minecraft minecraft = Minecraft.getInstance();
        frameWork = new ScreenFramework(screen.getMenu(), minecraft.player);
        searchBox = new EditBox(minecraft.font, 0, 0, 0, 12, Component.translatable("endinv.sources.find_item"));
        searchBox.setHint(Component.translatable("endinv.sources.find_item.hint"));
        frameWork.searchBox = searchBox;
        place();
    }

    /** Container screens with a recipe book take the panel; the Workshop screen has its own page. */
    public static boolean isAttachable(AbstractContainerScreen<?> screen) {
        return screen instanceof AbstractRecipeBookScreen<?> && !(screen instanceof EndlessInventoryScreen);
    }

    public T getScreen() {
        return screen;
    }

    public @Nullable ScreenFramework getFrameWork() {
        return frameWork;
    }

    /** Adds the panel and its search box to the screen's widgets. */
    public void addTo(List<AbstractWidget> widgets) {
        widgets.add(searchBox);
        widgets.add(this);
    }

    /** Places the panel beside the recipe book as it is now; nothing moves while the book stays as it was. */
    public void place() {
        boolean book = screen instanceof AbstractRecipeBookScreen<?> recipe
                && ((AbstractRecipeBookScreenAccessor) recipe).endinv$getRecipeBookComponent().isVisible();
        if (placedForBook != null && placedForBook == book) return;
        placedForBook = book;
        AbstractContainerScreenAccessor host = (AbstractContainerScreenAccessor) screen;
        int hostLeft = host.endinv$getLeftPos();
        // An open book reaches left of the container, as far as the game draws it.
        AttachmentLayout layout = AttachmentLayout.calculate(screen.width, screen.height,
                book ? Math.min(hostLeft, AttachmentLayout.recipeBookLeftBoundary(screen.width)) : hostLeft,
                hostLeft + host.endinv$getImageWidth(), false, 0, host.endinv$getTopPos(), false,
                0, 0, true, true, 24, 24, 0, false);
        setPosition(layout.left(), layout.top());
        width = layout.width();
        height = layout.height();
        frameWork.leftPos = layout.left();
        frameWork.topPos = layout.top();
        frameWork.imageWidth = layout.width();
        frameWork.imageHeight = layout.height();
        frameWork.setPage(layout.left(), layout.top(), layout.rows(), layout.columns());
        searchBox.setPosition(layout.left() + 8, layout.top() + 4);
        searchBox.setWidth(layout.width() - 16);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        DisplayPage page = DisplayPage.current(frameWork, 0);
        frameWork.setDisplayingPage(page);
        page.render(g, Minecraft.getInstance().font, mouseX, mouseY);
        if (picked != null) g.item(picked.toStack(1), mouseX - 8, mouseY - 8);
    }

    /** A stored item is picked, or with shift moved into the container; with one picked, a slot of the container swaps it in and anything else lets it go. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        DisplayPage page = frameWork.getDisplayingPage();
        ItemStack stored = page == null ? null : page.getHoveredOrClickedItem(event.x(), event.y());
        if (stored != null && event.hasShiftDown()) {
            ModInfo.getPacketDistributor().sendToServer(new WithdrawToMenuPayload(ItemKey.asKey(stored)));
            return true;
        }
        if (stored != null) {
            picked = ItemKey.asKey(stored);
            return true;
        }
        ItemKey key = picked;
        picked = null;
        Slot slot = key == null ? null : slotAt(event.x(), event.y());
        if (slot == null) return false;
        ModInfo.getPacketDistributor().sendToServer(new SwapMenuSlotPayload(key, slot.index));
        return true;
    }

    private @Nullable Slot slotAt(double x, double y) {
        AbstractContainerScreenAccessor host = (AbstractContainerScreenAccessor) screen;
        for (Slot slot : screen.getMenu().slots) {
            int left = host.endinv$getLeftPos() + slot.x, top = host.endinv$getTopPos() + slot.y;
            if (slot.isActive() && x >= left - 1 && x < left + 17 && y >= top - 1 && y < top + 17) return slot;
        }
        return null;
    }
}
