/*
 * Exercises the capture window that is open while an entity breaks. begin opens a window only for
 * a break credited to a player with auto-pickup on. absorbSpawn moves a spawned drop into that
 * player's inventory, and end closes the window. Windows nest, so the most recently begun break
 * decides who gets a drop. A drop that does not fit keeps its remainder in the world entity and is
 * not reported as absorbed.
 */
package com.solvalio.endinv.autopick;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.ConsoleTest;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Which drops the capture window claims, and for whom. */
class EntityBreakCaptureTest extends ConsoleTest {
    /**
     * The drop is always diamonds at 0,64,0 in the overworld, and only the count varies.
     */
    private ItemEntity drop(int count) {
        return new ItemEntity(level(), 0, 64, 0, new ItemStack(Items.DIAMOND, count));
    }

    private ServerLevel level() {
        return host.server().overworld();
    }

    @Test
    void theInnermostBreakClaimsAndLeftoversAndUnclaimedDropsSpawn() {
        run("as Alex");
        ArmorStand outer = new ArmorStand(level()), inner = new ArmorStand(level());
        assertTrue(EntityBreakCapture.begin(outer, DamageSource.playerAttack(dev())));
        assertTrue(EntityBreakCapture.begin(inner, DamageSource.playerAttack(player("Alex"))));
        // Both windows are open here, Dev's outer one and Alex's inner one, and all 3 diamonds go
        // to Alex.
        assertTrue(EntityBreakCapture.absorbSpawn(level(), drop(3)));
        assertEquals(3, player("Alex").getInventory().countItem(Items.DIAMOND), "the nested break's player gets its drops");
        // Closing the inner window leaves Dev's outer window open for the next drop.
        EntityBreakCapture.end(true);
        dev().getInventory().setItem(0, ItemStack.EMPTY);
        // Slot 0 is left empty and slots 1 to 35 are filled with stone, which leaves room for 64
        // diamonds. A drop of 100 therefore keeps 36 in the entity and returns false.
        for (int i = 1; i < 36; i++) dev().getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        ItemEntity big = drop(100);
        assertFalse(EntityBreakCapture.absorbSpawn(level(), big), "what does not fit is not absorbed");
        assertEquals(36, big.getItem().getCount());
        // The second end closes the outer window, so nothing is open afterwards.
        EntityBreakCapture.end(true);
        assertTrue(EntityBreakCapture.idle());
        assertFalse(EntityBreakCapture.absorbSpawn(level(), drop(1)), "no window, no claim");
    }

    @Test
    void onlyABreakByAPlayerWithAutoPickupOnOpensAWindow() {
        ArmorStand stand = new ArmorStand(level());
        // An explosion source names Dev but is not a player attack, so begin refuses it.
        assertFalse(EntityBreakCapture.begin(stand, DamageSource.explosion(dev())), "an explosion the player set off");
        // A fall damage source with no causing entity has no player to credit.
        assertFalse(EntityBreakCapture.begin(stand, new DamageSource(new Holder<>(new DamageType("fall"), Set.of()), null)), "no one to blame");
        run("/workshop pickup off");
        // With pickup off, Dev's own attack opens nothing, and idle confirms that none of the
        // refused begins left a window open.
        assertFalse(EntityBreakCapture.begin(stand, DamageSource.playerAttack(dev())), "auto-pickup is off");
        assertTrue(EntityBreakCapture.idle());
        run("/workshop pickup on");
        // Turning pickup back on lets the same attack open a window, and end(true) closes it
        // again.
        assertTrue(EntityBreakCapture.begin(stand, DamageSource.playerAttack(dev())));
        EntityBreakCapture.end(true);
    }
}
