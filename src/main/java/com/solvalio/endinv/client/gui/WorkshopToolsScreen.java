/*
 * Client screen for running workshop operations on one storage inventory, split into kits,
 * deposit, filters and permissions tabs. Action buttons call send, which builds a request from the
 * current tab's fields, marks the screen pending and sends it to the server. The static receive
 * handler accepts only the reply that matches this screen's view id and pending request id, stores
 * it as state and re-enables buttons through updateActions. init re-creates every widget for the
 * current tab, so typed text is first copied into fields by rememberText. tick resends an
 * unanswered request and polls state while idle, and extractRenderState draws status and results
 * from the last reply.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.client.CachedSrcInv;
import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;
import com.solvalio.endinv.client.gui.workshop.ThemedPanels;
import com.solvalio.endinv.client.gui.workshop.WorkshopLayout;
import com.solvalio.endinv.workshop.DepositFilter;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WorkshopOperations;
import com.solvalio.endinv.workshop.WorkshopReplyPayload;
import com.solvalio.endinv.workshop.WorkshopRequestPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class WorkshopToolsScreen extends Screen {
    public enum Tab {KITS, DEPOSIT, FILTERS, PERMISSIONS}

    private final Screen parent;
    /**
     * Random id for this screen instance; receive drops any reply whose view differs, so replies
     * meant for another screen instance are never applied here.
     */
    private final UUID view = UUID.randomUUID();
    /**
     * Starts as the cached source inventory id and is replaced by each accepted reply's source;
     * while it equals ModInfo.DEFAULT_UUID, receive accepts a reply for any source.
     */
    private UUID source;
    /**
     * Last accepted reply, null until the first one arrives; updateActions keeps every action
     * inactive while it is null.
     */
    private WorkshopReplyPayload state;
    /**
     * True from send until the matching reply arrives; while set, send, choose and the widgets are
     * all blocked.
     */
    private boolean pending;
    /**
     * Set when the last accepted reply answers a PREVIEW request, so the result line reads as what
     * would move rather than what moved.
     */
    private boolean preview;
    /** Whether the shown reply answers an action; the idle poll leaves its result in place. */
    private boolean result;
    /**
     * readTicks counts ticks since the pending request was last sent, idleTicks counts ticks since
     * the last poll, and ruleIndex is the zero-based filter rule shown and removed.
     */
    private int readTicks, ruleIndex, idleTicks;
    /**
     * Kept both to resend the exact same payload and to match the reply's request id in receive.
     */
    private WorkshopRequestPayload pendingRequest;
    /**
     * The tab's main text box; its meaning depends on tab and rights scope. It is set to null
     * before a rebuild that changes tab or scope, so init's rememberText does not copy the old box
     * into the new context's field.
     */
    private EditBox name;
    /**
     * Exists only in membership scope, where it holds the role to assign.
     */
    private EditBox roleName;
    /**
     * Shared by role scope (main box) and membership scope (role box), so a role typed in one
     * scope appears in the other.
     */
    private String membershipRole = "";
    /**
     * USE sets the four low right bits. This is also the fallback when the rights tab opens without
     * a reply.
     */
    private int selectedRights = SharingRights.USE;
    private int rightsScope;  // 0 defaults, 1 member, 2 role, 3 membership
    private String rightsMember = "";
    /**
     * Buttons that stay inactive unless the reply's rights include the mapped right's bit.
     */
    private final Map<Button, SharingRights.Right> requiredRights = new HashMap<>();
    /**
     * Label of each button made by local; updateActions matches rights toggles and the reset
     * button by it, and buttons made elsewhere read as an empty label.
     */
    private final Map<Button, String> labelKeys = new HashMap<>();
    private Tab tab = Tab.KITS;
    /**
     * matching picks the matching-only deposit action over deposit-all; personal switches the kits
     * tab to per-member kit actions and the personal kit list.
     */
    private boolean matching = true, personal;
    /**
     * Text kept across widget rebuilds, one field per tab use.
     */
    private String kitName = "", personalName = "", filterValue = "";
    /**
     * Mode and kind used to build a new filter rule; choose copies the storage's mode into
     * filterMode when the filters tab opens, unless the reply reports ALL.
     */
    private DepositFilter.Mode filterMode = DepositFilter.Mode.ALLOW;
    private DepositFilter.Kind filterKind = DepositFilter.Kind.EXACT;
    private int left, top, panelWidth, panelHeight;
    /**
     * actions holds every button updateActions manages; ownerActions is the subset shown only when
     * the reply says the storage is editable.
     */
    private final List<Button> actions = new ArrayList<>(), ownerActions = new ArrayList<>();

    public WorkshopToolsScreen(Screen parent) {
        super(Component.translatable("endinv.workshop.tools"));
        this.parent = parent;
        this.source = CachedSrcInv.INSTANCE.getUuid();
        // Points the reply handler at the static receive, which looks up whichever screen is open
        // when a reply arrives.
        WorkshopReplyPayload.setClientReceiver(WorkshopToolsScreen::receive);
    }

    public UUID source() { return source; }
    public WorkshopReplyPayload lastReply() { return state; }
    public boolean waiting() { return pending; }
    public Tab currentTab() { return tab; }

    /**
     * Applies a reply only if this screen is open with the same view, and the source matches or is
     * still ModInfo.DEFAULT_UUID.
     */
    public static void receive(WorkshopReplyPayload payload) {
        Screen current = Minecraft.getInstance().gui.screen();
        if(current instanceof WorkshopToolsScreen screen && screen.view.equals(payload.view())
                && (screen.source.equals(ModInfo.DEFAULT_UUID) || screen.source.equals(payload.source()))) {
            // Replies to resends share one request id, so once the first is accepted
            // pendingRequest is null and later copies, or replies to older requests, are dropped
            // here.
            if(screen.pendingRequest == null || !payload.request().equals(screen.pendingRequest.request())) return;
            screen.preview = screen.pendingRequest.mode() == WorkshopRequestPayload.Mode.PREVIEW;
            // Action replies set result, which stops idle polling in tick; only a STATE reply, as
            // from Refresh, clears it and lets polling resume.
            screen.result = screen.pendingRequest.mode() != WorkshopRequestPayload.Mode.STATE;
            // Adopt the reply's source so later requests address the storage the server answered
            // for.
            screen.source = payload.source();
            screen.state = payload;
            screen.pending = false;
            screen.pendingRequest = null;
            screen.updateActions();
        }
    }

    /**
     * Saves open box text into the field for the current tab and scope. It keys off tab and
     * rightsScope, so it has to run before either changes.
     */
    private void rememberText() {
        if(roleName != null) membershipRole = roleName.getValue();
        // The deposit tab has no main box, so only the role text is saved there.
        if(name == null) return;
        if(tab == Tab.KITS) {
            if(personal) personalName = name.getValue();
            else kitName = name.getValue();
        } else if(tab == Tab.PERMISSIONS && rightsScope == 2) membershipRole = name.getValue();
        else if(tab == Tab.PERMISSIONS) rightsMember = name.getValue();
        else if(tab == Tab.FILTERS && (filterKind == DepositFilter.Kind.TAG || filterKind == DepositFilter.Kind.MOD))
            filterValue = name.getValue();
    }

    private void choose(Tab next) {
        // Tab switches are refused while a request is outstanding.
        if(pending) return;
        // Text is saved under the old tab before tab changes; name is then cleared so init's own
        // rememberText cannot store the old box under the new tab.
        rememberText();
        tab = next;
        if(next == Tab.FILTERS && state != null && state.filterMode() != DepositFilter.Mode.ALL)
            filterMode = state.filterMode();
        name = null;
        rebuildWidgets();
    }

    /**
     * Runs on every rebuild and resize, re-creating all widgets for the current tab and scope.
     */
    @Override
    protected void init() {
        // On a resize the old boxes are still set, so their text is saved here before they are
        // dropped.
        rememberText();
        // Panel is capped at 350 by 236 with at least 4 pixels of margin; with a 300-pixel-wide
        // window, panelWidth is 292 and left is 4.
        panelWidth = Math.min(350, width - 8);
        panelHeight = Math.min(236, height - 8);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        actions.clear(); ownerActions.clear(); requiredRights.clear(); labelKeys.clear(); name = null; roleName = null;
        // quarter fits four buttons with 8-pixel edges and three 4-pixel gaps (4q + 28); half fits
        // two buttons with one gap (2h + 20). At width 350 these are 80 and 165.
        var quarter = (panelWidth - 28) / 4;
        var half = (panelWidth - 20) / 2;
        local("endinv.tools.tab.kits", left + 8, top + 35, quarter, b -> choose(Tab.KITS), false);
        local("endinv.tools.tab.deposit", left + 12 + quarter, top + 35, quarter, b -> choose(Tab.DEPOSIT), false);
        // The filters and rights tab buttons are owner actions, hidden unless the storage is
        // editable.
        local("endinv.tools.tab.filters", left + 16 + 2 * quarter, top + 35, quarter, b -> choose(Tab.FILTERS), true);
        local("endinv.tools.tab.rights", left + 20 + 3 * quarter, top + 35, quarter, b -> {
            // Resets the toggles to the storage's default rights, or USE without a reply; this
            // runs even when choose then refuses the switch because a request is pending.
            selectedRights = state == null ? SharingRights.USE : state.defaultRights();
            choose(Tab.PERMISSIONS);
        }, true);

        if(tab == Tab.KITS) {
            local("<", left + 8, top + 65, 22, b -> cycleKit(-1), false);
            name = new EditBox(font, left + 34, top + 65, panelWidth - 68, 18, Component.translatable("endinv.workshop.kit_name"));
            name.setMaxLength(48); name.setValue(personal ? personalName : kitName);
            name.setHint(Component.translatable("endinv.workshop.kit_name"));
            addRenderableWidget(name);
            local(">", left + panelWidth - 30, top + 65, 22, b -> cycleKit(1), false);
            // Preview and restock both use the restock action and differ only in mode; the
            // personal toggle swaps in the member variant.
            add("endinv.workshop.preview", left + 8, top + 87, half, personal ? WorkshopOperations.Action.RESTOCK_MEMBER : WorkshopOperations.Action.RESTOCK, WorkshopRequestPayload.Mode.PREVIEW, false);
            add("endinv.workshop.restock", left + 12 + half, top + 87, half, personal ? WorkshopOperations.Action.RESTOCK_MEMBER : WorkshopOperations.Action.RESTOCK, WorkshopRequestPayload.Mode.APPLY, false);
            // Saving or removing a shared kit is owner-only, while personal kit actions are shown
            // to everyone.
            add("endinv.workshop.save_kit", left + 8, top + 109, half, personal ? WorkshopOperations.Action.SAVE_MEMBER_LOADOUT : WorkshopOperations.Action.SAVE_LOADOUT, WorkshopRequestPayload.Mode.APPLY, !personal);
            add("endinv.workshop.remove_kit", left + 12 + half, top + 109, half, personal ? WorkshopOperations.Action.REMOVE_MEMBER_LOADOUT : WorkshopOperations.Action.REMOVE_LOADOUT, WorkshopRequestPayload.Mode.APPLY, !personal);
            local(personal ? "endinv.tools.kits.personal" : "endinv.tools.kits.shared", left + 8, top + 131, half, b -> {
                // Text is saved before personal flips, and name is cleared so init cannot file the
                // shared box's text as the personal name.
                rememberText(); name = null; personal = !personal; rebuildWidgets();
            }, false);
            // Built directly rather than through local, so it has no label key and no required
            // right.
            var edit = Button.builder(Component.translatable("endinv.workshop.edit_kit"), b -> openKitEditor())
                    .bounds(left + 12 + half, top + 131, half, 20).build();
            edit.setTooltip(Tooltip.create(Component.translatable("endinv.workshop.edit_kit.tip"))); register(edit, false);
            var lists = Button.builder(Component.translatable("endinv.workshop.material_lists"), b -> {
                // Text is saved before leaving so it comes back when this screen is shown again.
                if(state != null) { rememberText(); minecraft.gui.setScreen(new WorkshopMaterialsScreen(this, state.source(), "")); }
            }).bounds(left + 8, top + 153, panelWidth - 16, 20).build();
            lists.setTooltip(Tooltip.create(Component.translatable("endinv.workshop.material_lists.tip"))); register(lists, false);
        } else if(tab == Tab.DEPOSIT) {
            // Toggles which deposit action the preview and apply buttons send; local gives both of
            // them the DEPOSIT right requirement by their label.
            local(matching ? "endinv.tools.deposit.matching" : "endinv.tools.deposit.all", left + 8, top + 65, panelWidth - 16, b -> {
                matching = !matching; rebuildWidgets();
            }, false);
            local("endinv.tools.deposit.preview", left + 8, top + 87, half, b -> send(WorkshopRequestPayload.Mode.PREVIEW, depositAction()), false);
            local("endinv.tools.deposit.apply", left + 12 + half, top + 87, half, b -> send(WorkshopRequestPayload.Mode.APPLY, depositAction()), false);
            add("endinv.workshop.protect", left + 8, top + 131, half, WorkshopOperations.Action.PROTECT_HELD, WorkshopRequestPayload.Mode.APPLY, true);
            add("endinv.workshop.unprotect", left + 12 + half, top + 131, half, WorkshopOperations.Action.UNPROTECT_HELD, WorkshopRequestPayload.Mode.APPLY, true);
        } else if(tab == Tab.PERMISSIONS) {
            // Scope label; it also names the save and reset actions below.
            var label = switch(rightsScope) { case 1 -> "endinv.tools.rights.scope.member"; case 2 -> "endinv.tools.rights.scope.role"; case 3 -> "endinv.tools.rights.scope.membership"; default -> "endinv.tools.rights.scope.defaults"; };
            // The scope cycles 0 to 3 and back to 0. On entering membership, the role name typed
            // in role scope is in the role box and the member box starts empty.
            local(label, left + 8, top + 65, panelWidth - 16, b -> { rememberText(); rightsScope = (rightsScope + 1) % 4; if(rightsScope == 3) rightsMember = ""; name = null; roleName = null; rebuildWidgets(); }, true);
            // In membership scope the role box takes the left half and this member box the right
            // half; other scopes use one full-width box.
            name = new EditBox(font, rightsScope == 3 ? left + 12 + half : left + 8, top + 87, rightsScope == 3 ? half : panelWidth - 16, 18, Component.translatable("endinv.tools.rights.member_name"));
            // Role names are capped at 32 characters and player names at 48.
            name.setMaxLength(rightsScope == 2 ? 32 : 48); name.setValue(rightsScope == 2 ? membershipRole : rightsMember);
            name.setHint(Component.translatable(rightsScope == 2 ? "endinv.tools.rights.role_name" : "endinv.tools.rights.player"));
            // Typing the name of an existing role loads that role's rights into the toggles; the
            // inequality check avoids rebuilding on every keystroke once they are loaded.
            if(rightsScope == 2) name.setResponder(value -> {
                if(state != null && state.roles().containsKey(value)
                        && selectedRights != state.roles().get(value)) {
                    selectedRights = state.roles().get(value);
                    rememberText();
                    rebuildWidgets();
                }
            });
            addRenderableWidget(name);
            if(rightsScope == 3) {
                roleName = new EditBox(font, left + 8, top + 87, half, 18, Component.translatable("endinv.tools.rights.role_name"));
                roleName.setMaxLength(32); roleName.setHint(Component.translatable("endinv.tools.rights.role_name"));
                roleName.setValue(membershipRole);
                addRenderableWidget(roleName);
            }
            // One toggle per right in a grid of three columns, with cell = (panelWidth - 24) / 3
            // and rows 22 pixels apart. At width 350 the cell is 108, so right index 4 sits at x =
            // left + 120, y = top + 131.
            var rights = SharingRights.Right.values();
            int cell = (panelWidth - 24) / 3;
            for(int i = 0; i < rights.length; i++) {
                var right = rights[i];
                // The label is literal text, a plus or minus and the lowercase right name;
                // updateActions recognises toggles by that name ending.
                local(((selectedRights & right.bit()) != 0 ? "+ " : "- ") + right.name().toLowerCase(Locale.ROOT), left + 8 + i % 3 * (cell + 4), top + 109 + i / 3 * 22, cell, b -> {
                    rememberText();
                    selectedRights ^= right.bit();
                    // In defaults scope only the low four bits may be set, so toggling any higher
                    // right there is undone at once.
                    if(rightsScope == 0) selectedRights &= 0xf;
                    name = null; rebuildWidgets();
                }, true);
            }
            local(rightsScope == 2 ? "endinv.tools.rights.save_role" : rightsScope == 3 ? "endinv.tools.rights.assign_role" : "endinv.tools.rights.save", left + 8, top + 153, half, b -> {
                // Each scope maps to its own save action: defaults, member, role, or role
                // assignment.
                var action = switch(rightsScope) { case 1 -> WorkshopOperations.Action.SET_RIGHTS_MEMBER; case 2 -> WorkshopOperations.Action.SET_RIGHTS_ROLE; case 3 -> WorkshopOperations.Action.ASSIGN_RIGHTS_ROLE; default -> WorkshopOperations.Action.SET_RIGHTS_DEFAULTS; };
                send(WorkshopRequestPayload.Mode.APPLY, action);
            }, true);
            local(rightsScope == 2 ? "endinv.tools.rights.remove_role" : rightsScope == 3 ? "endinv.tools.rights.reset_membership" : "endinv.tools.rights.reset_member", left + 12 + half, top + 153, half, b -> {
                // Defaults and member scope share REMOVE_RIGHTS_MEMBER, but updateActions keeps
                // this button inactive in defaults scope.
                var action = switch(rightsScope) { case 2 -> WorkshopOperations.Action.REMOVE_RIGHTS_ROLE; case 3 -> WorkshopOperations.Action.RESET_RIGHTS_ROLE; default -> WorkshopOperations.Action.REMOVE_RIGHTS_MEMBER; };
                send(WorkshopRequestPayload.Mode.APPLY, action);
            }, true);
        } else {
            local(filterMode == DepositFilter.Mode.ALLOW ? "endinv.tools.filter.allow" : "endinv.tools.filter.deny", left + 8, top + 65, half, b -> {
                filterMode = filterMode == DepositFilter.Mode.ALLOW ? DepositFilter.Mode.DENY : DepositFilter.Mode.ALLOW; rebuildWidgets();
            }, true);
            var label = switch(filterKind) {
                case EXACT -> "endinv.tools.filter.kind.exact"; case ITEM -> "endinv.tools.filter.kind.item";
                case TAG -> "endinv.tools.filter.kind.tag"; case MOD -> "endinv.tools.filter.kind.mod";
            };
            local(label, left + 12 + half, top + 65, half, b -> {
                // Kind cycles through the four kinds by ordinal, wrapping from the last back to
                // EXACT.
                rememberText(); name = null; filterKind = DepositFilter.Kind.values()[(filterKind.ordinal() + 1) % 4]; rebuildWidgets();
            }, true);
            name = new EditBox(font, left + 8, top + 87, panelWidth - 16, 18, Component.translatable("endinv.tools.filter.identifier"));
            name.setMaxLength(128);
            // EXACT and ITEM rules target the held item, so the box shows the translated held-item
            // text and stays inactive; TAG and MOD restore the typed value.
            name.setValue(filterKind == DepositFilter.Kind.EXACT || filterKind == DepositFilter.Kind.ITEM ? Component.translatable("endinv.tools.filter.held").getString() : filterValue);
            addRenderableWidget(name);
            local("endinv.tools.filter.add", left + 8, top + 109, half, b -> send(WorkshopRequestPayload.Mode.APPLY, WorkshopOperations.Action.FILTER_ADD), true);
            local("endinv.tools.filter.clear", left + 12 + half, top + 109, half, b -> send(WorkshopRequestPayload.Mode.APPLY, WorkshopOperations.Action.FILTER_CLEAR), true);
            // Wraps backwards with floorMod: with three rules, index 0 becomes 2. These buttons do
            // not rebuild, since rendering reads ruleIndex every frame.
            local("endinv.tools.filter.previous", left + 8, top + 131, half, b -> { if(state != null && !state.filterRules().isEmpty()) ruleIndex = Math.floorMod(ruleIndex - 1, state.filterRules().size()); }, true);
            local("endinv.tools.filter.next", left + 12 + half, top + 131, half, b -> { if(state != null && !state.filterRules().isEmpty()) ruleIndex = (ruleIndex + 1) % state.filterRules().size(); }, true);
            // Removes the rule shown, sent one-based by send.
            local("endinv.tools.filter.remove", left + 8, top + 153, panelWidth - 16, b -> send(WorkshopRequestPayload.Mode.APPLY, WorkshopOperations.Action.FILTER_REMOVE), true);
        }
        local("endinv.tools.refresh", left + 8, top + panelHeight - 26, 80, b -> query(), false);
        if(tab == Tab.PERMISSIONS) {
            // Only the rights tab gets the limits button, placed between Refresh and Done (x =
            // left + 92, width panelWidth - 184).
            var limits = Button.builder(Component.translatable("endinv.workshop.limits"), b -> {
                if(state != null) { rememberText(); minecraft.gui.setScreen(new WorkshopQuotaScreen(this, state.source())); }
            }).bounds(left + 92, top + panelHeight - 26, panelWidth - 184, 20).build();
            limits.setTooltip(Tooltip.create(Component.translatable("endinv.workshop.limits.tip")));
            register(limits, false);
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(left + panelWidth - 88, top + panelHeight - 26, 80, 20).build());
        // Only the first init queries; later rebuilds keep the stored reply.
        if(state == null) query();
        // New widgets start in their default state, so enablement and visibility are reapplied
        // from the current reply.
        updateActions();
    }

    private void openKitEditor() {
        // Needs a reply for the source id and a non-blank kit name; the name is passed trimmed
        // along with the personal flag.
        if(state == null || name == null || name.getValue().isBlank()) return;
        rememberText();
        minecraft.gui.setScreen(new WorkshopKitEditorScreen(this, state.source(), name.getValue().trim(), personal));
    }

    private List<String> kitNames() {
        return state == null ? List.of() : personal ? state.personalPresets() : state.presets();
    }

    /**
     * Steps through the current kit list, wrapping at both ends; with no reply or no kits it does
     * nothing.
     */
    private void cycleKit(int direction) {
        var names = kitNames();
        if(names.isEmpty()) return;
        int index = names.indexOf(name.getValue());
        // Unknown text lands on the first kit going forward and the last going back: with [a, b,
        // c] and text x, forward gives -1 + 1 = 0 (a) and back gives floorMod(-1, 3) = 2 (c).
        if(index < 0) index = direction > 0 ? -1 : 0;
        name.setValue(names.get(Math.floorMod(index + direction, names.size())));
    }

    private WorkshopOperations.Action depositAction() {
        return matching ? WorkshopOperations.Action.DEPOSIT_MATCHING : WorkshopOperations.Action.DEPOSIT_ALL;
    }

    /**
     * Labels that start with the mod's key prefix are translated and others shown literally;
     * tooltips and the DEPOSIT requirement are attached by matching exact label keys.
     */
    private void local(String label, int x, int y, int w, Button.OnPress press, boolean owner) {
        var button = Button.builder(label.startsWith("endinv.") ? Component.translatable(label) : Component.literal(label), press).bounds(x, y, w, 20).build();
        labelKeys.put(button, label);
        if(label.equals("endinv.tools.kits.shared") || label.equals("endinv.tools.kits.personal"))
            button.setTooltip(Tooltip.create(Component.translatable("endinv.tools.kits.scope.tip")));
        if(label.equals("endinv.tools.rights.scope.role"))
            button.setTooltip(Tooltip.create(Component.translatable("endinv.tools.rights.scope.role.tip")));
        if(label.equals("endinv.tools.rights.scope.membership"))
            button.setTooltip(Tooltip.create(Component.translatable("endinv.tools.rights.scope.membership.tip")));
        if(label.equals("endinv.tools.rights.reset_member") || label.equals("endinv.tools.rights.remove_role") || label.equals("endinv.tools.rights.reset_membership"))
            button.setTooltip(Tooltip.create(Component.translatable("endinv.tools.rights.reset.tip")));
        if(label.equals("endinv.tools.filter.allow") || label.equals("endinv.tools.filter.deny"))
            button.setTooltip(Tooltip.create(Component.translatable("endinv.tools.filter.mode.tip")));
        if(label.equals("endinv.tools.filter.clear"))
            button.setTooltip(Tooltip.create(Component.translatable("endinv.tools.filter.clear.tip")));
        if(label.equals("endinv.tools.filter.kind.tag"))
            button.setTooltip(Tooltip.create(Component.translatable("endinv.tools.filter.kind.tag.tip")));
        if(label.equals("endinv.tools.filter.kind.mod"))
            button.setTooltip(Tooltip.create(Component.translatable("endinv.tools.filter.kind.mod.tip")));
        register(button, owner);
        if(label.equals("endinv.tools.deposit.preview") || label.equals("endinv.tools.deposit.apply"))
            requiredRights.put(button, SharingRights.Right.DEPOSIT);
    }

    private void register(Button button, boolean owner) {
        addRenderableWidget(button); actions.add(button); if(owner) ownerActions.add(button);
    }
    /**
     * Sends the given action and mode when pressed, and uses the key plus .tip as its tooltip;
     * restock buttons need the WITHDRAW right.
     */
    private void add(String key, int x, int y, int w, WorkshopOperations.Action action, WorkshopRequestPayload.Mode mode, boolean owner) {
        var button = Button.builder(Component.translatable(key), b -> send(mode, action)).bounds(x, y, w, 20).build();
        button.setTooltip(Tooltip.create(Component.translatable(key + ".tip")));
        register(button, owner);
        if(action == WorkshopOperations.Action.RESTOCK || action == WorkshopOperations.Action.RESTOCK_MEMBER)
            requiredRights.put(button, SharingRights.Right.WITHDRAW);
    }
    /**
     * A STATE request; it carries RESTOCK as its action and the current box text as its preset.
     */
    private void query() { send(WorkshopRequestPayload.Mode.STATE, WorkshopOperations.Action.RESTOCK); }

    /**
     * Builds and sends one request. Nothing is sent while pending, and only STATE may go out
     * before the first reply, because session, sequence and revision come from that reply.
     */
    private void send(WorkshopRequestPayload.Mode mode, WorkshopOperations.Action action) {
        if(pending) return;
        if(mode != WorkshopRequestPayload.Mode.STATE && state == null) return;
        var session = state == null ? new UUID(0, 0) : state.session();
        // Sequence is one above the highest the reply reports; revision goes out as -1 before any
        // reply.
        long sequence = state == null ? 0 : state.highest() + 1;
        // By default the preset is the main box text, or empty on the deposit tab.
        String preset = name == null ? "" : name.getValue();
        // Filter rule text is mode, kind and, for TAG or MOD, the trimmed value: DENY TAG with box
        // text minecraft:logs gives deny tag minecraft:logs, while ALLOW EXACT gives allow exact.
        if(action == WorkshopOperations.Action.FILTER_ADD) preset = filterMode.name().toLowerCase(Locale.ROOT) + " "
                + filterKind.name().toLowerCase(Locale.ROOT) + (filterKind == DepositFilter.Kind.TAG || filterKind == DepositFilter.Kind.MOD ? " " + preset.trim() : "");
        if(action == WorkshopOperations.Action.FILTER_REMOVE) preset = Integer.toString(ruleIndex + 1);
        if(action == WorkshopOperations.Action.SET_RIGHTS_DEFAULTS) preset = SharingRights.describe(selectedRights);
        if(action == WorkshopOperations.Action.SET_RIGHTS_MEMBER) preset = (name == null ? "" : name.getValue().trim()) + " " + SharingRights.describe(selectedRights);
        // Membership assignment sends the role, from the role box or the saved role, followed by
        // the member name from the main box.
        if(action == WorkshopOperations.Action.ASSIGN_RIGHTS_ROLE) preset = (roleName == null ? membershipRole : roleName.getValue().trim()) + " " + preset.trim();
        if(action == WorkshopOperations.Action.SET_RIGHTS_ROLE) preset = (name == null ? "" : name.getValue().trim()) + " " + SharingRights.describe(selectedRights);
        if(action == WorkshopOperations.Action.REMOVE_RIGHTS_MEMBER) preset = name == null ? "" : name.getValue().trim();
        // pending is set and the resend counter reset before sending, and updateActions disables
        // everything until the reply.
        pending = true; readTicks = 0; updateActions();
        // Each send gets a new request id, while resends in tick reuse this payload, so receive
        // can match any copy.
        pendingRequest = new WorkshopRequestPayload(view, UUID.randomUUID(), source, session, sequence, state == null ? -1 : state.revision(), mode, action, preset);
        ModInfo.getPacketDistributor().sendToServer(pendingRequest);
    }

    /**
     * Owner buttons are shown only when the reply says the storage is editable. A button is active
     * only with a reply of revision 0 or more, nothing pending, the scope rules met, and any
     * required right present.
     */
    private void updateActions() {
        for(var button : actions) {
            boolean owner = ownerActions.contains(button);
            String id = labelKeys.getOrDefault(button, "");
            button.visible = !owner || state != null && state.editable();
            button.active = state != null && state.revision() >= 0 && !pending
                    && (tab != Tab.PERMISSIONS || rightsScope != 0
                    || (!id.endsWith("manage") && !id.equals("endinv.tools.rights.reset_member")))
                    && (tab != Tab.PERMISSIONS || rightsScope != 3
                    || Arrays.stream(SharingRights.Right.values()).noneMatch(r -> id.endsWith(r.name().toLowerCase(Locale.ROOT))))
                    && (!requiredRights.containsKey(button)
                    || (state.rights() & requiredRights.get(button).bit()) != 0);
        }
        if(roleName != null) {
            roleName.active = !pending && state != null && state.revision() >= 0;
            roleName.visible = state != null && state.editable();
        }
        if(name != null) {
            // The main box is inactive in defaults scope and for EXACT and ITEM filters; on the
            // filters and permissions tabs it is hidden unless the storage is editable.
            name.active = !pending && state != null && state.revision() >= 0
                    && (tab != Tab.PERMISSIONS || rightsScope != 0) && (tab != Tab.FILTERS || filterKind == DepositFilter.Kind.TAG || filterKind == DepositFilter.Kind.MOD);
            name.visible = (tab != Tab.FILTERS && tab != Tab.PERMISSIONS) || (state != null && state.editable());
        }
    }

    @Override
    public void tick() {
        super.tick();
        // An unanswered request is resent unchanged every 40 ticks, about two seconds at the
        // client's 20 ticks per second; idleTicks is held at zero so polling restarts fresh after
        // the reply.
        if(pending) {
            idleTicks = 0;
            if(pendingRequest != null && ++readTicks >= 40) {
                readTicks = 0;
                ModInfo.getPacketDistributor().sendToServer(pendingRequest);
            }
        } else if(!result && ++idleTicks >= 40) {
            idleTicks = 0;
            query();
        }
    }

    public boolean isPauseScreen() { return false; }
    public void onClose() { minecraft.gui.setScreen(parent); }

    private static String tr(String key, Object... args) { return Component.translatable(key, args).getString(); }

    /**
     * Draws one row clipped to the panel's inner width; hovering the 10-pixel row shows the full
     * text as a tooltip.
     */
    private void line(GuiGraphicsExtractor g, String text, int y, int color, int mouseX, int mouseY) {
        g.text(font, font.plainSubstrByWidth(text, panelWidth - 16), left + 8, top + y, color);
        if(mouseX >= left + 8 && mouseX < left + panelWidth - 8 && mouseY >= top + y && mouseY < top + y + 10)
            g.setTooltipForNextFrame(Component.literal(text), mouseX, mouseY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        ThemedPanels.dialog(g, ThemeRegistry.current(), new WorkshopLayout.Rect(left, top, panelWidth, panelHeight));
        g.centeredText(font, title, left + panelWidth / 2, top + 7, 0xFF303030);
        // The header row shows the filter summary on the filters tab and the selected-storage
        // label elsewhere; hovering it also shows the source id.
        line(g, tab == Tab.FILTERS && state != null ? tr("endinv.tools.filter_summary", state.filterMode().name().toLowerCase(Locale.ROOT), state.filterRules().size()) : tr("endinv.workshop.selected_storage"), 21, 0xFF404040, mouseX, mouseY);
        if(mouseX >= left + 8 && mouseX < left + panelWidth - 8 && mouseY >= top + 21 && mouseY < top + 31)
            g.setTooltipForNextFrame(Component.translatable("endinv.tools.inventory", String.valueOf(source)), mouseX, mouseY);
        if(tab == Tab.DEPOSIT) line(g, tr("endinv.tools.deposit.note"), 112, 0xFF404040, mouseX, mouseY);
        // Role and membership scopes list the role names sorted; other scopes show the player's
        // own rights.
        if(tab == Tab.PERMISSIONS && state != null) line(g, rightsScope >= 2
                ? tr("endinv.tools.roles", String.join(", ", state.roles().keySet().stream().sorted().toList()))
                : tr("endinv.tools.your_rights", SharingRights.describe(state.rights())), 178, 0xFF404040, mouseX, mouseY);
        if(tab == Tab.FILTERS && state != null && state.editable() && !state.filterRules().isEmpty()) {
            // Clamped every frame because a new reply may hold fewer rules: index 4 with three
            // rules becomes 2.
            ruleIndex = Math.min(ruleIndex, state.filterRules().size() - 1);
            line(g, (ruleIndex + 1) + ": " + state.filterRules().get(ruleIndex), 178, 0xFF404040, mouseX, mouseY);
        }
        var message = pending ? tr("endinv.tools.waiting") : state == null ? tr("endinv.tools.loading") : state.message();
        // Filters and permissions use rows down to 178, so their status sits lower than on kits
        // and deposit.
        int statusY = tab == Tab.FILTERS || tab == Tab.PERMISSIONS ? 191 : 156;
        line(g, message, statusY, 0xFF303030, mouseX, mouseY);
        if(state != null && tab != Tab.FILTERS && tab != Tab.PERMISSIONS) {
            String detail = tab == Tab.KITS
                    ? tr("endinv.tools.kits_list", String.join(", ", kitNames()))
                    : tr("endinv.tools.filter_summary", state.filterMode().name().toLowerCase(Locale.ROOT), state.filterRules().size());
            line(g, detail, 169, 0xFF404040, mouseX, mouseY);
            // Only one outcome line is shown: missing items first, then blocked slots, then moved
            // items. The missing line names the first item and the total count of missing entries.
            if(!state.missing().isEmpty()) {
                var item = state.missing().getFirst();
                line(g, tr("endinv.tools.missing", item.count(), item.label(), state.missing().size()), 182, 0xFF8B2525, mouseX, mouseY);
            } else if(!state.blocked().isEmpty())
                line(g, tr("endinv.tools.occupied", String.valueOf(state.blocked())), 182, 0xFF8B2525, mouseX, mouseY);
            else if(!state.moved().isEmpty())
                line(g, tr(preview ? "endinv.tools.would_deposit" : "endinv.tools.moved",
                        state.moved().stream().mapToLong(i -> i.count()).sum(),
                        String.join(", ", state.moved().stream().map(i -> i.count() + " " + i.label()).toList())),
                        182, 0xFF205020, mouseX, mouseY);
        }
        // Widgets are drawn after the panel and text, so buttons and boxes appear over the panel
        // background.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
