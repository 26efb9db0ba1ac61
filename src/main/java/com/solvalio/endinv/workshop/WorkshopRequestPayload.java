/*
 * Handles a client's workshop request on the server and answers it with a WorkshopReplyPayload.
 * handle first charges transfer work through MenuTransfers.claim and resolves the target storage.
 * It then applies the action through WorkshopOperations.execute (APPLY), builds a deposit or
 * loadout plan (PREVIEW), or only reports state (STATE). The storage is resolved again after that
 * work. sendReply, run inside the storage's withExclusiveItems when one exists, resolves it once
 * more and reads the current presets, filter, rights and revision into the reply, while view and
 * request are copied back unchanged.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.transfer.MenuTransfers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record WorkshopRequestPayload(UUID view, UUID request, UUID source, UUID session, long sequence,
        long revision, Mode mode, WorkshopOperations.Action action, String preset)
        implements ModPacketPayload {
    public static final CustomPacketPayload.Type<WorkshopRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("workshop_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopRequestPayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> {
        b.writeUUID(p.view); b.writeUUID(p.request); b.writeUUID(p.source); b.writeUUID(p.session);
        b.writeLong(p.sequence); b.writeLong(p.revision); b.writeEnum(p.mode); b.writeEnum(p.action);
        // The preset string is capped at 160 chars on both sides, and the decoder reads fields in
        // exactly the order written here.
        b.writeUtf(p.preset, 160);
    }, b -> new WorkshopRequestPayload(b.readUUID(), b.readUUID(), b.readUUID(), b.readUUID(), b.readLong(),
            b.readLong(), b.readEnum(Mode.class), b.readEnum(WorkshopOperations.Action.class), b.readUtf(160)));

    public String id() { return "workshop_request"; }
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    public void handle(ModPacketContext context) {
        if (!(context.player() instanceof ServerPlayer p)) return;
        // Restock previews cost 41 units of transfer work and every other request costs 1. The
        // request is dropped without any reply unless claim returns the full amount asked for.
        int transportWork = mode == Mode.PREVIEW && (
                action == WorkshopOperations.Action.RESTOCK
                || action == WorkshopOperations.Action.RESTOCK_MEMBER)
                ? 41 : 1;
        if (MenuTransfers.claim(p, transportWork) != transportWork) return;
        UUID effectiveSource = source;
        // A STATE request whose source is ModInfo.DEFAULT_UUID is pointed at the player's current
        // menu storage, falling back to the level's storage for the player. The DEFAULT_UUID stays
        // in place if neither exists.
        if (mode == Mode.STATE && source.equals(ModInfo.DEFAULT_UUID)) {
            EndlessInventory current = MenuTransfers.currentQuiet(p);
            if (current == null) {
                current = ServerLevelEndInv.getEndInvForPlayer(p).orElse(null);
            }
            if (current != null) effectiveSource = current.getUuid();
        }
        // This inv only gates the two preview branches; APPLY runs even when it is null and
        // reports through the receipt.
        EndlessInventory inv = WorkshopOperations.resolve(p, effectiveSource);
        List<WorkshopReplyPayload.ItemAmount> moved = new ArrayList<>();
        WorkshopOperations.Receipt receipt = null;
        List<WorkshopReplyPayload.ItemAmount> missing = new ArrayList<>();
        List<Integer> blocked = List.of();
        String message = "Ready";
        if (mode == Mode.APPLY) {
            receipt = WorkshopOperations.execute(p, new WorkshopOperations.Request(
                    session, sequence, effectiveSource, revision, action, preset));
            message = receipt.message();
            receipt.missing().forEach((key, count) -> missing.add(
                    WorkshopReplyPayload.ItemAmount.of(key, count)));
            blocked = receipt.blockedSlots();
        } else if (inv != null && mode == Mode.PREVIEW
                && (action == WorkshopOperations.Action.DEPOSIT_ALL
                || action == WorkshopOperations.Action.DEPOSIT_MATCHING)) {
            WorkshopOperations.DepositPreview plan =
                    WorkshopOperations.previewDeposit(p, effectiveSource,
                            action == WorkshopOperations.Action.DEPOSIT_MATCHING);
            // A COMPLETE status gets a fixed message; any other status is shown by its enum name.
            message = plan.status() == WorkshopOperations.Status.COMPLETE
                    ? "Deposit preview; nothing moved" : plan.status().name();
            plan.moved().forEach((key, count) -> moved.add(
                    WorkshopReplyPayload.ItemAmount.of(key, count)));
        } else if (inv != null && mode == Mode.PREVIEW
                && (action == WorkshopOperations.Action.RESTOCK
                || action == WorkshopOperations.Action.RESTOCK_MEMBER)) {
            WorkshopOperations.Preview plan = WorkshopOperations.previewLoadout(p, effectiveSource, preset,
                    action == WorkshopOperations.Action.RESTOCK_MEMBER);
            message = plan.ready() ? "Loadout ready; apply to restock"
                    : "Missing items or occupied slots; nothing moved";
            // Only materials with a shortfall are listed, each with its missing count.
            for (WorkshopOperations.Material m : plan.materials()) {
                if (m.missing() > 0) {
                    missing.add(WorkshopReplyPayload.ItemAmount.of(m.item(), m.missing()));
                }
            }
            blocked = plan.blockedSlots();
        }
        // Resolved again so the reply reflects the storage after the action ran. A null result
        // makes sendReply report the storage as unavailable.
        inv = WorkshopOperations.resolve(p, effectiveSource);
        WorkshopOperations.Session sessionInfo = WorkshopOperations.session(p);
        if (receipt != null) {
            // Receipt items moved by APPLY are appended here; in the deposit preview branch, moved
            // already holds the planned amounts.
            receipt.moved().forEach((key, count) -> moved.add(
                    WorkshopReplyPayload.ItemAmount.of(key, count)));
        }
        // Copied into effectively final locals because the lambda below captures them.
        UUID replySource = effectiveSource;
        List<Integer> finalBlocked = blocked;
        String finalMessage = message;
        EndlessInventory sourceInv = inv;
        if (sourceInv == null) {
            sendReply(p, replySource, sessionInfo, moved, missing, finalBlocked, finalMessage);
        } else {
            // Builds and sends the reply inside withExclusiveItems; the lambda returns null
            // because only the send is needed.
            sourceInv.withExclusiveItems(() -> {
                sendReply(p, replySource, sessionInfo, moved, missing, finalBlocked, finalMessage);
                return null;
            });
        }
    }

    private void sendReply(ServerPlayer p, UUID effectiveSource,
                           WorkshopOperations.Session sessionInfo,
                           List<WorkshopReplyPayload.ItemAmount> moved,
                           List<WorkshopReplyPayload.ItemAmount> missing,
                           List<Integer> blocked, String message) {
        // Resolved once more inside the exclusive section. When it is null, the storage-derived
        // fields fall back to empty lists, zero rights, revision -1 and editable false, and the
        // message is replaced.
        EndlessInventory inv = WorkshopOperations.resolve(p, effectiveSource);
        // Loadout names are sorted so the client receives them in a stable order.
        List<String> names = inv == null ? List.of() : inv.getWorkshopPolicy().loadouts().keySet()
                .stream().sorted().toList();
        ModInfo.getPacketDistributor().sendToPlayer(p, new WorkshopReplyPayload(view, request,
                effectiveSource, sessionInfo.id(), sessionInfo.highestSequence(),
                inv == null ? -1L : inv.getLastModTime(),
                inv != null && WorkshopPermissions.allows(p, inv, SharingRights.Right.MANAGE),
                inv == null ? "Storage unavailable or access revoked" : message,
                names, moved, missing, blocked,
                inv == null ? DepositFilter.Mode.ALL
                        : inv.getWorkshopPolicy().depositFilter().mode(),
                inv == null ? List.of() : inv.getWorkshopPolicy().depositFilter().rules()
                        .stream().map(r -> {
                            // Rule labels longer than 160 chars are trimmed to the reply's cap,
                            // stopping at 159 when char 159 is a high surrogate.
                            String label = r.label();
                            return label.length() > 160 ? label.substring(0,
                                    Character.isHighSurrogate(label.charAt(159))
                                            ? 159 : 160)
                                    : label;
                        }).toList(),
                inv == null ? List.of() : inv.getWorkshopPolicy().memberLoadouts(p.getUUID())
                        .keySet().stream().sorted().toList(),
                inv == null ? 0 : WorkshopPermissions.mask(p, inv),
                inv == null ? 0 : inv.getWorkshopPolicy().sharingRights().defaults(),
                inv != null && WorkshopPermissions.allows(p, inv, SharingRights.Right.MANAGE)
                        ? inv.getWorkshopPolicy().sharingRights().roles() : Map.of()));
    }
    /**
     * STATE only reports, PREVIEW plans deposits or restocks and says nothing moved, and APPLY
     * executes the action.
     */
    public enum Mode { STATE, PREVIEW, APPLY }
}
