/*
 * Shows one storage, picked by its id, from two server replies: a list reply, from which the entry
 * with this id is kept as the summary, and a detail reply with a preview of what it holds. The
 * constructor sends both requests, tick repeats them every 40 ticks and the refresh button sends
 * them on demand. receiveList and receiveDetail take the replies and drop data for other ids, and
 * extractRenderState draws whatever has arrived so far. The members button stays inactive until a
 * summary exists, because the members screen is built from it.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;
import com.solvalio.endinv.client.gui.workshop.ThemedPanels;
import com.solvalio.endinv.client.gui.workshop.WorkshopLayout;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.manage.EndInvSummary;
import com.solvalio.endinv.network.payloads.toClient.EndInvDetailPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvListPayload;
import com.solvalio.endinv.network.payloads.toServer.ManageEndInvPayload;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.workshop.SharingRights;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * One storage's details for a member: its owner, access, the player's rights, who is named in it
 * and what it holds; from here its members and its history open. It asks the server again every 40
 * ticks.
 */
public final class EndInvManagerScreen extends Screen {
    private final Screen parent;
    private final UUID inventoryId;
    /**
     * Null until a list reply with this id arrives; only a matching entry replaces it, so a later
     * list without the id keeps the old summary.
     */
    private @Nullable EndInvSummary summary;
    /**
     * Null until a detail reply for this id arrives.
     */
    private @Nullable EndInvDetailPayload detail;
    /**
     * Kept so receiveList can switch it on; null before init builds it.
     */
    private @Nullable Button members;
    /**
     * Ticks since the last request; tick resets it when it reaches 40.
     */
    private int refreshTicks;
    private int left;
    private int top;

    public EndInvManagerScreen(Screen parent, UUID inventoryId) {
        super(Component.translatable("endinv.sources.details"));
        this.parent = parent;
        this.inventoryId = inventoryId;
        // Asking at construction means replies may already be in before init, which reads summary
        // to set the members button.
        refresh();
    }

    private void refresh() {
        // Two requests, because the summary comes from the list reply and the item preview from
        // the inspect reply.
        ModInfo.getPacketDistributor().sendToServer(ManageEndInvPayload.of(EndInvManager.Action.LIST));
        ModInfo.getPacketDistributor().sendToServer(ManageEndInvPayload.of(EndInvManager.Action.INSPECT, inventoryId));
    }

    public void receiveList(EndInvListPayload payload) {
        payload.entries().stream().filter(e -> e.id().equals(inventoryId)).findFirst().ifPresent(e -> summary = e);
        // A reply can come before init has built the button, hence the null check.
        if (members != null) members.active = summary != null;
    }

    public void receiveDetail(EndInvDetailPayload payload) {
        // A detail reply for any other storage is ignored.
        if (payload.inventoryId().equals(inventoryId)) detail = payload;
    }

    @Override
    protected void init() {
        // Centres the 300 by 196 panel; for example, a width of 427 gives left = (427 - 300) / 2 =
        // 63.
        left = (width - 300) / 2;
        top = (height - 196) / 2;
        members = addRenderableWidget(Button.builder(Component.translatable("endinv.members.title"),
                b -> minecraft.gui.setScreen(new EndInvMembersScreen(this, summary))).bounds(left + 8, top + 144, 140, 20).build());
        // init runs again on every resize and builds a new button, so the rule from receiveList is
        // applied again here.
        members.active = summary != null;
        addRenderableWidget(Button.builder(Component.translatable("endinv.history.title"),
                b -> minecraft.gui.setScreen(new WorkshopHistoryScreen(this, Optional.of(inventoryId),
                        id -> summary != null && summary.id().equals(id) ? summary.owner() : null))).bounds(left + 152, top + 144, 140, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("endinv.manager.refresh"), b -> refresh()).bounds(left + 8, top + 168, 140, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(left + 152, top + 168, 140, 20).build());
    }

    @Override
    public void tick() {
        // Pre-increment, so the request goes out on the 40th tick and the count starts again from
        // zero.
        if (++refreshTicks < 40) return;
        refreshTicks = 0;
        refresh();
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        ThemedPanels.dialog(g, ThemeRegistry.current(), new WorkshopLayout.Rect(left, top, 300, 196));
        // Either right is enough for the manage title; for example, canShare true and canManage
        // false still gives "manage".
        boolean manages = summary != null && (summary.canShare() || summary.canManage());
        g.centeredText(font, Component.translatable(manages ? "endinv.sources.manage" : "endinv.sources.details"), left + 150, top + 10, 0xFF303030);
        if (summary == null) {
            g.text(font, Component.translatable("endinv.manager.loading"), left + 8, top + 28, 0xFF303030);
        } else {
            // An empty owner name is shown as unassigned.
            g.text(font, Component.translatable("endinv.sources.owner", summary.owner().isEmpty()
                    ? Component.translatable("endinv.manager.unassigned") : Component.literal(summary.owner())), left + 8, top + 28, 0xFF303030);
            // The key comes from the access value's enum name, lower-cased with the root locale so
            // the key does not depend on the player's language.
            g.text(font, Component.translatable("endinv.access." + summary.access().name().toLowerCase(Locale.ROOT)), left + 8, top + 40, 0xFF303030);
            g.text(font, Component.translatable("endinv.sources.rights", SharingRights.describe(summary.rights())), left + 8, top + 52, 0xFF303030);
            // The joined whitelist is cut to 284 pixels, the panel's 300 less 8 pixels of margin
            // on each side.
            g.text(font, font.plainSubstrByWidth(String.join(", ", summary.whitelist()), 284), left + 8, top + 64, 0xFF303030);
        }
        if (detail != null) {
            // Picks the singular key only when there is exactly one item type.
            g.text(font, Component.translatable(detail.totalTypes() == 1 ? "endinv.sources.preview.one" : "endinv.sources.preview", detail.totalTypes()),
                    left + 8, top + 80, 0xFF303030);
            // At most four items are listed, 11 pixels apart from top + 92, so the last row sits
            // at top + 125, above the buttons at top + 144.
            for (int i = 0; i < Math.min(detail.items().size(), 4); i++) {
                ItemStackLike item = detail.items().get(i);
                g.text(font, item.count() + " " + item.toKey().toStack(1).getHoverName().getString(), left + 8, top + 92 + i * 11, 0xFF303030);
            }
        }
        // Called last, so the buttons are drawn over the panel.
        super.extractRenderState(g, mouseX, mouseY, delta);
    }
}
