/*
 * Drives the screens reached from the Workshop screen by reading each screen's drawn text and
 * clicking labels found in it, as Dev or as Alex. Each test walks one path. The paths are choosing
 * storage sources and tags, saving and editing kits then restocking and depositing, and editing
 * material lists and withdrawal limits, where stale edits are refused. The remaining paths are
 * members and admin-only history, the container tracker with its confirm step, and a theme choice
 * kept across a restart. Several checks feed a screen's last reply back to it, showing that a late
 * answer to a resent save does not discard a newer edit.
 */
package com.solvalio.endinv.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.ConsoleTest;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.client.gui.WorkshopKitEditorScreen;
import com.solvalio.endinv.client.gui.WorkshopMaterialsScreen;
import com.solvalio.endinv.client.gui.WorkshopQuotaScreen;
import com.solvalio.endinv.client.option.ClientConfigs;
import com.solvalio.endinv.storage.StorageTag;
import com.solvalio.endinv.storage.StorageTracker;
import com.solvalio.endinv.storage.TrackedContainer;

import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The screens a player with the mod's client reaches from the Workshop screen, driven by clicks and keys. */
class ScreensTest extends ConsoleTest {
    /** Clicks the label on the given player's open screen, then lets a tick pass; what the screen draws then. */
    private String clickAs(String player, String label, String... flags) {
        // The screen is read just before the click, so the coordinates come from what that player
        // currently sees. The tick afterwards lets the answer reach the screen before it is read
        // again.
        run("as " + player + " " + clickOn(run("as " + player + " screen"), label, flags), "as " + player + " tick");
        return run("as " + player + " screen");
    }

    private String click(String label, String... flags) {
        return clickAs("Dev", label, flags);
    }

    @Test
    void sourcesListStoragesUseAnotherAndTakeAStorageTag() {
        // Alex opens and closes the Workshop first, so a storage of his exists to be listed under
        // Shared.
        run("as Alex /workshop", "as Alex close", "/workshop");
        // A Storage Tag placed straight into Dev's storage is what the Tracked page later lists.
        own().addItem(StorageTag.create(2));
        String sources = click("Sources");
        assertTrue(sources.contains("You #1 (in use)"), sources);
        String shared = click("Shared");
        assertTrue(shared.contains("Alex #1"), shared);
        click("Alex #1");
        click("Use");
        // After Use, both players resolve to the same storage UUID.
        assertEquals(own("Alex").getUuid(), own().getUuid(), "Use makes Alex's storage Dev's current one");
        run("/workshop");
        assertEquals(own("Alex").getUuid(), CachedSrcInv.INSTANCE.getUuid(), "the Workshop screen shows it");
        // Selecting the first storage Dev owns returns him to his own storage before the Tracked
        // page is checked.
        run("close", "manage select " + ServerLevelEndInv.levelEndInvData.ownedBy(dev().getUUID()).getFirst().getUuid(), "/workshop");
        click("Sources");
        String tracked = click("Tracked");
        assertTrue(tracked.contains("[Storage Tag]"), tracked);
        click("[Storage Tag]");
        // The taken tag shows up in the inventory as paper, so paper is what is counted.
        assertEquals(1, dev().getInventory().countItem(Items.PAPER), "the tag slot takes a Storage Tag");
    }

    @Test
    void toolsSaveAndRestockAKitWhichTheKitEditorEditsAndDeposit() {
        run("/give bread 3", "/workshop");
        click("Workshop Tools");
        // The name box must be clicked first to take the typed kit name.
        run(clickOn(run("screen"), "[Kit name]"), "type tools");
        String saved = click("Save Kit");
        assertTrue(saved.contains("Workshop policy saved") && saved.contains("Kits: tools"), saved);
        String editor = click("Edit Kit");
        assertTrue(editor.contains("Edit Kit: tools") && editor.contains("Hotbar 1: Bread × 3"), editor);
        // The kit saved 3 bread in its first slot, and one More followed by Save stores a count of
        // 4.
        click("More");
        String more = click("Save");
        assertEquals(4, own().getWorkshopPolicy().loadouts().get("tools").slots().getFirst().count(), more);
        // The editor is held onto so that its previous reply can be replayed after a further,
        // unsaved edit.
        WorkshopKitEditorScreen kitEditor = (WorkshopKitEditorScreen) dev().connection.client.gui.screen();
        click("More");
        // Replaying the older reply after a second More must leave the editor dirty, not reset it
        // to the saved state.
        WorkshopKitEditorScreen.receive(kitEditor.lastReply());
        assertTrue(kitEditor.dirty(), "a second answer to the resent save keeps the new edit");
        run("close");
        // With 5 bread now stored and hotbar slot 0 holding 3 of the kit's 4, Restock moves just
        // 1.
        own().addItem(new ItemStack(Items.BREAD, 5));
        String restocked = click("Restock");
        assertTrue(restocked.contains("Moved 1 items: 1 Bread"), restocked);
        // Forty idle ticks refresh the screen without clearing the result line.
        assertTrue(run("tick 40", "screen").contains("Moved 1 items: 1 Bread"), "the idle refresh leaves the result shown");
        assertEquals(4, dev().getInventory().getItem(0).getCount(), "the hotbar slot is filled up to the kit from storage");
        dev().getInventory().setItem(9, new ItemStack(Items.STONE, 20));
        click("Deposit");
        String tab = click("Deposit: Matching Items");
        // The action button is drawn after the tab of the same name.
        String button = tab.lines().filter(l -> l.endsWith(" Deposit")).reduce((first, second) -> second).orElseThrow();
        // Only the last line ending in Deposit is handed to clickOn, so the action button is
        // clicked and not the tab. All 20 stone from slot 9 end up stored.
        String deposited = run(clickOn(button, "Deposit"), "tick", "screen");
        assertEquals(20, count(own(), Items.STONE), deposited);
    }

    @Test
    void materialListsSaveAndQuotaEditsSaveOrAreRefusedWhenStale() {
        run("/give iron_pickaxe", "/workshop");
        click("Workshop Tools");
        click("Material Lists");
        // Typing "house" into the clicked name box and pressing Load opens that list for editing.
        run(clickOn(run("screen"), "[List name]"), "type house");
        click("Load");
        // Clicking the Iron Pickaxe adds it, and after Save the list holds that one entry.
        click("[Iron Pickaxe]");
        String saved = click("Save");
        assertTrue(saved.contains("house"), saved);
        assertEquals(1, own().getWorkshopPolicy().materialLists().get("house").size());
        // As with the kit editor, this screen is held for the reply replay after the Remove edit.
        WorkshopMaterialsScreen lists = (WorkshopMaterialsScreen) dev().connection.client.gui.screen();
        click("[Iron Pickaxe]");
        click("Remove");
        WorkshopMaterialsScreen.receive(lists.lastReply());
        assertTrue(lists.dirty(), "a second answer to the resent save keeps the new edit");
        // Five presses of key 42, one per letter of "house", come before "hut" is typed into the
        // name box.
        run(clickOn(saved, "[house]"), "key 42", "key 42", "key 42", "key 42", "key 42", "type hut");
        // The > button must lie clear of the name box being edited. With house the only saved
        // list, stepping with > brings it back.
        String next = click(">");
        assertTrue(next.contains("[house]"), "the > button, clear of the name box, brings the saved list back: " + next);
        run("close");
        click("Rights");
        String quota = click("Withdrawal Limits");
        // 2000000 is outside the accepted range, so Set Limit shows the range message and saves
        // nothing.
        run(clickOn(quota, "[Limit]"), "type 2000000");
        String refused = click("Set Limit");
        assertTrue(refused.contains("Enter a limit from 0 to"), "a number out of range: " + refused);
        // Seven presses of key 42, one per digit of 2000000, come before typing 5.
        run(clickOn(refused, "[2000000]"), "key 42", "key 42", "key 42", "key 42", "key 42", "key 42", "key 42", "type 5");
        click("Set Limit");
        // The command changes the default to 7 after the screen loaded its copy, so the screen's
        // Save is answered as stale and the stored default stays 7.
        run("/workshop quota default 7");
        String stale = click("Save");
        assertTrue(stale.contains("STALE") || stale.contains("changed"), "an edit of a quota changed since: " + stale);
        assertEquals(7, own().getWorkshopPolicy().sharingRights().quota().defaults());
        WorkshopQuotaScreen screen = (WorkshopQuotaScreen) dev().connection.client.gui.screen();
        // One key 42 press for the single digit 7, then 3 is typed. Replaying the last reply
        // afterwards must keep 3 as the working default.
        run(clickOn(stale, "[7]"), "key 42", "type 3");
        click("Set Limit");
        WorkshopQuotaScreen.receive(screen.lastReply());
        assertEquals(3, screen.working().defaults(), "a second answer to the resent save keeps the new edit");
    }

    @Test
    void membersShowAGivenPlayerAndHistoryIsForAdmins() {
        // Alex gets only view and deposit on Dev's storage, so he can open it from Shared but is
        // not an admin.
        run("as Alex /workshop", "as Alex close", "/workshop", "/workshop permissions member Alex view,deposit");
        click("Sources");
        String manager = click("Manage");
        assertTrue(manager.contains("Owner: Dev") && manager.contains("Alex"), manager);
        String members = click("Workshop Members");
        assertTrue(members.contains("Alex — Whitelisted"), members);
        run("close");
        // Dev pages the history and finds the rights edit he just made.
        String history = click("Workshop History");
        assertTrue(history.contains("Set player rights"), "an admin pages the audit: " + history);
        // Alex reaches the same Manage screen on Dev's storage and is refused the history page.
        run("as Alex /workshop");
        clickAs("Alex", "Sources");
        clickAs("Alex", "Shared");
        clickAs("Alex", "Dev #1");
        clickAs("Alex", "Manage");
        String refused = clickAs("Alex", "Workshop History");
        assertTrue(refused.contains("Workshop history is for Workshop admins only."), refused);
    }

    @Test
    void theTrackerShowsASnapshotAndMakingItPublicAsksFirst() {
        // A chest is placed at 1 64 1 and opened, and slot 54, on the player's side of the chest
        // menu, is shift-clicked into it.
        run("/setblock 1 64 1 chest", "/give diamond 4", "use 1 64 1", "slot 54 0 shift");
        // Using the chest again after receiving a paper carrying the storage tag data puts the
        // chest under Tracked.
        run("/give paper[custom_data={emma_endinv_storage_tag:true}]", "use 1 64 1", "/workshop");
        click("Sources");
        click("Tracked");
        click("Chest");
        String tracker = click("Locations");
        assertTrue(tracker.contains("[Dev screen] StorageTrackerScreen \"Chest\"") && tracker.contains("4 Diamond"), tracker);
        click("Copy Position");
        assertEquals("1 64 1", dev().connection.client.keyboardHandler.getClipboard());
        click("Who Can See This Container");
        String confirm = click("Everyone");
        assertTrue(confirm.contains("ConfirmScreen"), confirm);
        // Choosing Everyone only opens a confirm screen, so visibility stays OWNER until Yes is
        // clicked.
        assertEquals(TrackedContainer.Visibility.OWNER, StorageTracker.visibleIndex(dev()).getFirst().visibility(), "nothing changes before the answer");
        String back = click("Yes");
        assertTrue(back.contains("StorageTrackerScreen") && back.contains("now visible to public"), back);
        assertEquals(TrackedContainer.Visibility.PUBLIC, StorageTracker.visibleIndex(dev()).getFirst().visibility());
    }

    @Test
    void aThemeChosenInTheSettingsIsUsedAndKept() throws Exception {
        run("/workshop");
        click("Workshop Settings");
        // Each click steps the theme setting along: the server's, then automatic, then Vanilla
        // (stored as emma_endinv:vanilla), then arcane.
        String chosen = click("Workshop theme: the server's");
        assertTrue(chosen.contains("Workshop theme: automatic"), chosen);
        click("Workshop theme: automatic");
        assertEquals("emma_endinv:vanilla", ClientConfigs.WORKSHOP_THEME.get());
        click("Workshop theme: Vanilla");
        click("Done");
        // After Done, the stored choice and the open Workshop screen's theme are compared as one
        // pair, so a failure shows both values.
        assertEquals(Map.entry("emma_endinv:arcane", "emma_endinv:arcane"), Map.entry(ClientConfigs.WORKSHOP_THEME.get(),
                ((com.solvalio.endinv.client.gui.EndlessInventoryScreen) dev().connection.client.gui.screen()).workshopThemeDefinition().id()));
        host.run("quit");
        // The restart reads the client config back from the world directory.
        start();
        assertEquals("emma_endinv:arcane", ClientConfigs.WORKSHOP_THEME.get(), "the choice is kept after a restart");
    }
}
