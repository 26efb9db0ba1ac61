package com.solvalio.endinv.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.ConsoleTest;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** JEI's and REI's transfer buttons and overlays over the Workshop screen, as the console's viewers run the plugins. */
class RecipeViewersTest extends ConsoleTest {
    /** A Workshop holding a crafting table, oak logs and raw iron, its screen open. */
    private void stock() {
        run("/give crafting_table", "/give oak_log 5", "/give raw_iron 2", "/workshop", "slot 72 0 shift", "slot 73 0 shift", "slot 74 0 shift", "tick");
    }

    /** Locked furnace refused, crafting filled from storage, then smelting switches to the unlocked furnace. */
    private void transfers(String viewer) {
        stock();
        String locked = run("transfer " + viewer + " minecraft:iron_ingot_from_smelting_raw_iron", "tick");
        assertTrue(locked.contains("Station locked: store Furnace in the Workshop"), locked);
        assertEquals(2, count(own(), Items.RAW_IRON), "nothing moved: " + locked);

        String crafted = run("transfer " + viewer + " minecraft:oak_planks", "tick");
        assertTrue(crafted.contains("slot 81: 1 Oak Log") && crafted.contains("slot 90: 4 Oak Planks"), crafted);
        assertEquals(4, count(own(), Items.OAK_LOG));

        run("/give furnace", "slot 72 0 shift", "tick");
        String smelted = run("transfer " + viewer + " minecraft:iron_ingot_from_smelting_raw_iron", "tick");
        assertTrue(smelted.contains("data 0: 1") && smelted.contains("slot 91: 1 Raw Iron"), "the furnace station opens and takes the ore: " + smelted);
    }

    @Test
    void jeiMovesRecipesIntoTheirStations() {
        transfers("jei");
    }

    @Test
    void reiMovesRecipesIntoTheirStations() {
        transfers("rei");
    }

    @Test
    void theViewersKeepClearOfTheWorkshopAndSeeTheHoveredItem() {
        run("/give stone 100", "/workshop", "slot 72 0 shift", "slot 73 0 shift", "tick");
        String shown = run("screen");
        String page = shown.lines().filter(l -> l.endsWith(" [Stone]")).findFirst().orElseThrow().trim().split(" ")[0];
        String[] at = page.split(",");
        String hovered = run("click " + (Integer.parseInt(at[0]) + 4) + " " + (Integer.parseInt(at[1]) + 4), "tick", "screen");
        assertTrue(hovered.contains("ingredient under the mouse: [Stone]") && hovered.contains("focused stack: [Stone]"), hovered);
        for (String viewer : new String[] {"JEI", "REI"}) {
            String areas = hovered.lines().filter(l -> l.trim().startsWith(viewer + " keeps clear of")).findFirst().orElseThrow();
            // The panel, the source bar, the station dock and the station buttons.
            for (String area : new String[] {"146,25+348x330", "146,5+348x20", "318,38+176x72", "122,25+22x22", "122,145+22x22"})
                assertTrue(areas.contains(area), viewer + " " + area + ": " + areas);
        }
    }
}
