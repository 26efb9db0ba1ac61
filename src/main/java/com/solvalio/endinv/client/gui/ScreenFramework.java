package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.client.gui.page.DisplayPage;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

/**
 * A storage panel on a screen: the area it takes ({@code leftPos}, {@code topPos},
 * {@code imageWidth}, {@code imageHeight}), its search box, the menu whose slots it shows beside
 * its page, and the page of stored items: {@link #rows()} by {@link #columns()} cells from the page
 * origin, under an 18-pixel header.
 */
public class ScreenFramework {
    public int leftPos;
    public int topPos;
    public int imageWidth;
    public int imageHeight;
    public @Nullable EditBox searchBox;
    public final AbstractContainerMenu menu;
    private final Player player;
    private int pageX;
    private int pageY;
    private int rows;
    private int columns;
    private @Nullable DisplayPage page;

    public ScreenFramework(AbstractContainerMenu menu, Player player) {
        this.menu = menu;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** Places the page: its origin and its size in cells. */
    public void setPage(int pageX, int pageY, int rows, int columns) {
        this.pageX = pageX;
        this.pageY = pageY;
        this.rows = rows;
        this.columns = columns;
    }

    public int getPageX() {
        return pageX;
    }

    public int getPageY() {
        return pageY;
    }

    public int rows() {
        return rows;
    }

    public int columns() {
        return columns;
    }

    public @Nullable DisplayPage getDisplayingPage() {
        return page;
    }

    public void setDisplayingPage(@Nullable DisplayPage page) {
        this.page = page;
    }
}
