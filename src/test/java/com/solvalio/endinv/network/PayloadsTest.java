/*
 * Sends each of the mod's serverbound payloads through the in-process connection and checks the
 * text of the reply that comes back. A console player is chosen with "as" before each send, and
 * the joined output lines are searched. The tests cover payloads that are answered, requests
 * refused for lacking rights, byte bodies that the codecs refuse before any handler runs, and a
 * theme that changes when the server config is edited between two starts.
 */
package com.solvalio.endinv.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.ConsoleTest;
import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.network.payloads.toServer.ManageEndInvPayload;
import com.solvalio.endinv.network.payloads.toServer.PlaceRecipeByIdPayload;
import com.solvalio.endinv.network.payloads.toServer.SwapMenuSlotPayload;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.workshop.WithdrawalQuota;
import com.solvalio.endinv.workshop.WorkshopHistoryRequestPayload;
import com.solvalio.endinv.workshop.WorkshopKitRequestPayload;
import com.solvalio.endinv.workshop.WorkshopMaterialsRequestPayload;
import com.solvalio.endinv.workshop.WorkshopOperations;
import com.solvalio.endinv.workshop.WorkshopQuotaRequestPayload;
import com.solvalio.endinv.workshop.WorkshopRequestPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The mod's payloads through the initializer's registrations and the console's in-process connection. */
class PayloadsTest extends ConsoleTest {
    /** Sends the payload from the named player's client, as the mod's screens send it. */
    private String send(String player, ModPacketPayload payload) {
        // Choosing the player here makes the payload go out from that player's client.
        run("as " + player);
        ModInfo.getPacketDistributor().sendToServer(payload);
        return String.join("\n", out);
    }

    @Test
    void everyServerboundPayloadIsHandledAndAnswered() {
        run("/give diamond 3", "/workshop", "/workshop kit save tools", "/workshop materials add house 5");
        ServerPlayer dev = dev();
        // The menu is closed before the requests are sent.
        dev.closeContainer();
        EndlessInventory own = own("Dev");
        // Storage gets 10 diamonds while the inventory keeps the 3 from /give.
        own.addItem(new ItemStack(Items.DIAMOND, 10));
        UUID id = own.getUuid();
        // Map.of has no set iteration order, so no request may depend on another. The empty
        // expected text for the recipe placement matches any reply: it only checks that handling
        // the payload does not fail. The request carrying ModInfo.DEFAULT_UUID is expected to
        // report Dev's storage as its source.
        Map<ModPacketPayload, String> replies = Map.of(
                ManageEndInvPayload.of(EndInvManager.Action.INSPECT, id), "EndInvDetailPayload[inventoryId=" + id,
                new WorkshopRequestPayload(UUID.randomUUID(), UUID.randomUUID(), ModInfo.DEFAULT_UUID, UUID.randomUUID(), 1, 0,
                        WorkshopRequestPayload.Mode.STATE, WorkshopOperations.Action.DEPOSIT_ALL, ""), "source=" + id,
                new WorkshopHistoryRequestPayload(0, Optional.of(id)), "WorkshopHistoryPayload[available=true",
                new WorkshopKitRequestPayload(id, "tools", false, Optional.empty()), "found=true",
                new WorkshopMaterialsRequestPayload(id, "house", Optional.empty()), "here=10",
                new WorkshopQuotaRequestPayload(id, Optional.empty()), "WorkshopQuotaPayload[source=" + id + ", status=COMPLETE",
                new PlaceRecipeByIdPayload(0, ResourceKey.create(Registries.RECIPE, Identifier.parse("stick")), false), "");
        replies.forEach((request, reply) -> {
            String got = send("Dev", request);
            assertTrue(got.contains(reply), request + " answered " + got);
        });
        ItemKey diamond = ItemKey.asKey(new ItemStack(Items.DIAMOND));
        // Index 36 is the first hotbar slot in the player's inventory menu, where the 3 diamonds
        // are swapped for the 10 stored.
        send("Dev", new SwapMenuSlotPayload(diamond, 36));
        assertEquals(10, dev.getInventory().getItem(0).getCount(), "the hotbar slot's 3 diamonds were swapped for the 10 stored");
        assertEquals(3, own.count(diamond));
    }

    @Test
    void theJoiningClientGetsTheConfiguredTheme() throws Exception {
        // The first "as" for a name joins that player, and the join sends the theme.
        assertTrue(run("as Alex").contains("[Alex packet] WorkshopThemePayload[theme=emma_endinv:vanilla, allowOverride=true]"));
        host.run("quit");
        Path config = world.resolve("serverconfig").resolve("emma_endinv-server.json");
        // The config is edited while the server is stopped, and start() reads it again.
        Files.writeString(config, Files.readString(config).replace("emma_endinv:vanilla", "emma_endinv:deepslate"));
        start();
        assertTrue(run("as Alex").contains("WorkshopThemePayload[theme=emma_endinv:deepslate"));
    }

    @Test
    void refusedRequestsAreAnsweredAndChangeNothing() {
        // Alex gets view and deposit rights but not the right to manage storage.
        run("/workshop", "as Alex /workshop", "/workshop permissions member Alex view,deposit");
        UUID id = own("Dev").getUuid();
        WithdrawalQuota limited = new WithdrawalQuota(5, Map.of(), Map.of(), 60);
        String quota = send("Alex", new WorkshopQuotaRequestPayload(id,
                Optional.of(new WorkshopQuotaRequestPayload.Edit(WithdrawalQuota.UNLIMITED, limited, Map.of()))));
        assertTrue(quota.contains("status=NO_ACCESS, message=Storage management permission required"), quota);
        // The refused edit leaves the quota as it was.
        assertEquals(WithdrawalQuota.UNLIMITED, own("Dev").getWorkshopPolicy().sharingRights().quota());
        String history = send("Alex", new WorkshopHistoryRequestPayload(0, Optional.empty()));
        // History is refused because Alex is not a Workshop admin.
        assertTrue(history.contains("available=false") && history.contains("Workshop history is for Workshop admins only."), history);
    }

    @Test
    void malformedPacketsAreRefusedByTheirCodecs() {
        run("/workshop");
        String id = own("Dev").getUuid().toString();
        // The hand-written body is refused by the payload's codec, so the edit never reaches its
        // handler.
        String tooMany = run("send emma_endinv:workshop_quota_request " + id + " 01 ffffffff 3c 00 00 00000005 3c 00 00 11");
        assertTrue(tooMany.contains("refused emma_endinv:workshop_quota_request: Too many members"), tooMany);
        // The defaults keep their earlier value of -1.
        assertEquals(-1, own("Dev").getWorkshopPolicy().sharingRights().quota().defaults(), "the refused edit saved nothing");
        String badEnum = run("send emma_endinv:manage_end_inv 09 00");
        // No line carrying "packet]" means that no reply was sent to a client for the refused
        // body.
        assertTrue(badEnum.contains("refused emma_endinv:manage_end_inv") && !badEnum.contains("packet]"), badEnum);
        assertTrue(run("send emma_endinv:no_such_payload 00").contains("The server does not take"));
    }
}
