/*
 * Registers the /workshop Brigadier command tree and routes each subcommand to a private handler
 * that answers in chat. Most handlers first resolve the acting player with player() and that
 * player's storage with source(). They then either submit a request to WorkshopOperations or
 * WorkshopReservations, stamped with the next sequence number of the player's session, or build a
 * changed WorkshopPolicy and pass it to configure(). Most handlers turn IllegalArgumentException
 * or IllegalStateException into a failure message and a result of 0, and return 1 on success. The
 * read-only views (previews, history, quotas, materials) print the records returned by the
 * workshop classes one line at a time.
 */
package com.solvalio.endinv.commands;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModRegistries;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.options.ServerConfigs;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.workshop.MaterialSources;
import com.solvalio.endinv.workshop.ReservationLedger;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WithdrawalQuota;
import com.solvalio.endinv.workshop.WithdrawalQuotas;
import com.solvalio.endinv.workshop.WorkshopLoad;
import com.solvalio.endinv.workshop.WorkshopOperations;
import com.solvalio.endinv.workshop.WorkshopPermissions;
import com.solvalio.endinv.workshop.WorkshopPolicy;
import com.solvalio.endinv.workshop.WorkshopReservations;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static command handlers; the private constructor below prevents instances.
 */
public final class WorkshopCommand {
    private WorkshopCommand() { }

    /**
     * Builds the whole tree in one statement. Bare /workshop opens the caller's own inventory
     * through EndInvCommand.openOwn. Only some branches have a requires guard: help and quota need
     * a ServerPlayer source, load needs EndInvCommand.mayAdminister, and history needs a player
     * for whom EndInvManager.isAdmin holds. Subcommands that take two words, such as "permissions
     * member" and "group set/assign", join them with one space into the single argument string
     * that operate() forwards. Kit and mykit preview differ only in the trailing true passed to
     * previewLoadout.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Numeric arguments are bounded by Brigadier before any handler runs: a reservation count
        // is at least 1, a filter index is 1 to 128, a quota window is 1 to 10080 minutes, and
        // history ids are at least 1, so plain "history" passes 0 as its before value. protect,
        // unprotect and keep all go to retained() with Integer.MAX_VALUE, 0 and the typed count.
        // The refill "on" message checks ServerConfigs.AUTO_REFILL inside the lambda, so it reads
        // the setting on each run, not at registration.
        d.register(Commands.literal("workshop").executes(c -> EndInvCommand.openOwn(c.getSource())).then(Commands.literal("help").requires(s -> s.getEntity() instanceof ServerPlayer).executes(c -> reply(c, "Workshop: reservations [start <count>|cancel <job>] / protect / keep / unprotect / kit save|preview|apply|remove / mykit save|preview|apply|remove / deposit [matching|preview] / filter add|show|remove|clear / target set|status / alerts on|off / refill on|off / pickup on|off / materials add|show|remove / quota [show|default|role|member|window] / permissions show|defaults|member|reset / group show|set|remove|assign|reset / history / load")))
                .then(Commands.literal("reservations").executes(WorkshopCommand::reservations).then(Commands.literal("start").then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(WorkshopCommand::startReservation))).then(Commands.literal("cancel").then(Commands.argument("job", StringArgumentType.word()).executes(WorkshopCommand::cancelReservation))))
                .then(Commands.literal("load").requires(EndInvCommand::mayAdminister).executes(c -> reply(c, WorkshopLoad.describe(c.getSource().getServer()))))
                .then(Commands.literal("history").requires(s -> s.getEntity() instanceof ServerPlayer p && EndInvManager.isAdmin(p)).executes(c -> history(c, 0)).then(Commands.literal("before").then(Commands.argument("id", LongArgumentType.longArg(1)).executes(c -> history(c, LongArgumentType.getLong(c, "id"))))).then(Commands.literal("entry").then(Commands.argument("id", LongArgumentType.longArg(1)).executes(c -> historyEntry(c, LongArgumentType.getLong(c, "id"))))))
                .then(Commands.literal("permissions").then(Commands.literal("show").executes(c -> { try { return reply(c, "Your rights: " + SharingRights.describe(WorkshopPermissions.mask(player(c), source(c))) + "; member defaults: " + SharingRights.describe(source(c).getWorkshopPolicy().sharingRights().defaults())); } catch (IllegalStateException ex) { c.getSource().sendFailure(Component.literal(ex.getMessage())); return 0; } }))
                        .then(Commands.literal("defaults").then(Commands.argument("rights", StringArgumentType.greedyString()).executes(c -> operate(c, WorkshopOperations.Action.SET_RIGHTS_DEFAULTS, StringArgumentType.getString(c, "rights")))))
                        .then(Commands.literal("member").then(Commands.argument("member", StringArgumentType.word()).then(Commands.argument("rights", StringArgumentType.greedyString()).executes(c -> operate(c, WorkshopOperations.Action.SET_RIGHTS_MEMBER, StringArgumentType.getString(c, "member") + " " + StringArgumentType.getString(c, "rights"))))))
                        .then(Commands.literal("reset").then(Commands.argument("member", StringArgumentType.word()).executes(c -> operate(c, WorkshopOperations.Action.REMOVE_RIGHTS_MEMBER, StringArgumentType.getString(c, "member"))))))
                .then(Commands.literal("quota").requires(s -> s.getEntity() instanceof ServerPlayer).executes(WorkshopCommand::quotaMine)
                        .then(Commands.literal("show").executes(WorkshopCommand::quotaShow))
                        .then(Commands.literal("default").then(Commands.argument("limit", StringArgumentType.word()).executes(c -> quotaEdit(c, "default", null))))
                        .then(Commands.literal("role").then(Commands.argument("role", StringArgumentType.word()).then(Commands.argument("limit", StringArgumentType.word()).executes(c -> quotaEdit(c, "role", StringArgumentType.getString(c, "role"))))))
                        .then(Commands.literal("member").then(Commands.argument("member", StringArgumentType.word()).then(Commands.argument("limit", StringArgumentType.word()).executes(c -> quotaEdit(c, "member", StringArgumentType.getString(c, "member"))))))
                        .then(Commands.literal("window").then(Commands.argument("minutes", IntegerArgumentType.integer(1, 10080)).executes(c -> quotaEdit(c, "window", null)))))
                .then(Commands.literal("group")
                        .then(Commands.literal("show").executes(c -> { try { EndlessInventory inv = source(c); if (!WorkshopPermissions.allows(player(c), inv, SharingRights.Right.MANAGE)) { c.getSource().sendFailure(Component.literal("Storage management permission required")); return 0; } var p = inv.getWorkshopPolicy().sharingRights(); reply(c, "Roles: " + p.roles() + "; assignments: " + p.assignments()); return 1; } catch (IllegalStateException ex) { c.getSource().sendFailure(Component.literal(ex.getMessage())); return 0; } }))
                        .then(Commands.literal("set").then(Commands.argument("role", StringArgumentType.word()).then(Commands.argument("rights", StringArgumentType.greedyString()).executes(c -> operate(c, WorkshopOperations.Action.SET_RIGHTS_ROLE, StringArgumentType.getString(c, "role") + " " + StringArgumentType.getString(c, "rights"))))))
                        .then(Commands.literal("remove").then(Commands.argument("role", StringArgumentType.word()).executes(c -> operate(c, WorkshopOperations.Action.REMOVE_RIGHTS_ROLE, StringArgumentType.getString(c, "role")))))
                        .then(Commands.literal("assign").then(Commands.argument("role", StringArgumentType.word()).then(Commands.argument("member", StringArgumentType.word()).executes(c -> operate(c, WorkshopOperations.Action.ASSIGN_RIGHTS_ROLE, StringArgumentType.getString(c, "role") + " " + StringArgumentType.getString(c, "member"))))))
                        .then(Commands.literal("reset").then(Commands.argument("member", StringArgumentType.word()).executes(c -> operate(c, WorkshopOperations.Action.RESET_RIGHTS_ROLE, StringArgumentType.getString(c, "member"))))))
                .then(Commands.literal("protect").executes(c -> retained(c, Integer.MAX_VALUE)))
                .then(Commands.literal("unprotect").executes(c -> retained(c, 0)))
                .then(Commands.literal("keep").then(Commands.argument("count", IntegerArgumentType.integer(0)).executes(c -> retained(c, IntegerArgumentType.getInteger(c, "count")))))
                .then(Commands.literal("deposit").executes(c -> operate(c, WorkshopOperations.Action.DEPOSIT_ALL, "")).then(Commands.literal("matching").executes(c -> operate(c, WorkshopOperations.Action.DEPOSIT_MATCHING, ""))).then(Commands.literal("preview").executes(c -> depositPreview(c, false)).then(Commands.literal("matching").executes(c -> depositPreview(c, true)))))
                .then(Commands.literal("filter")
                        .then(Commands.literal("add").then(Commands.argument("rule", StringArgumentType.greedyString()).executes(c -> operate(c, WorkshopOperations.Action.FILTER_ADD, StringArgumentType.getString(c, "rule")))))
                        .then(Commands.literal("clear").executes(c -> operate(c, WorkshopOperations.Action.FILTER_CLEAR, "")))
                        .then(Commands.literal("remove").then(Commands.argument("index", IntegerArgumentType.integer(1, 128)).executes(c -> operate(c, WorkshopOperations.Action.FILTER_REMOVE, Integer.toString(IntegerArgumentType.getInteger(c, "index"))))))
                        .then(Commands.literal("show").executes(c -> { try { var f = source(c).getWorkshopPolicy().depositFilter(); reply(c, f.summary()); for (int n = 0; n < f.rules().size(); n++) reply(c, (n + 1) + ": " + f.rules().get(n).label()); return 1; } catch (IllegalArgumentException | IllegalStateException ex) { c.getSource().sendFailure(Component.literal(ex.getMessage())); return 0; } })))
                .then(Commands.literal("mykit").then(Commands.literal("save").then(Commands.argument("name", StringArgumentType.string()).executes(c -> operate(c, WorkshopOperations.Action.SAVE_MEMBER_LOADOUT, StringArgumentType.getString(c, "name"))))).then(Commands.literal("remove").then(Commands.argument("name", StringArgumentType.string()).executes(c -> operate(c, WorkshopOperations.Action.REMOVE_MEMBER_LOADOUT, StringArgumentType.getString(c, "name"))))).then(Commands.literal("preview").then(Commands.argument("name", StringArgumentType.string()).executes(c -> preview(c, s -> WorkshopOperations.previewLoadout(player(c), s.getUuid(), StringArgumentType.getString(c, "name"), true))))).then(Commands.literal("apply").then(Commands.argument("name", StringArgumentType.string()).executes(c -> operate(c, WorkshopOperations.Action.RESTOCK_MEMBER, StringArgumentType.getString(c, "name"))))))
                .then(Commands.literal("kit").then(Commands.literal("remove").then(Commands.argument("name", StringArgumentType.string()).executes(c -> remove(c, true)))).then(Commands.literal("save").then(Commands.argument("name", StringArgumentType.string()).executes(WorkshopCommand::saveKit))).then(Commands.literal("preview").then(Commands.argument("name", StringArgumentType.string()).executes(c -> preview(c, s -> WorkshopOperations.previewLoadout(player(c), s.getUuid(), StringArgumentType.getString(c, "name")))))).then(Commands.literal("apply").then(Commands.argument("name", StringArgumentType.string()).executes(c -> operate(c, WorkshopOperations.Action.RESTOCK, StringArgumentType.getString(c, "name"))))))
                .then(Commands.literal("target").then(Commands.literal("set").then(Commands.argument("count", IntegerArgumentType.integer(0)).executes(WorkshopCommand::target))).then(Commands.literal("status").executes(c -> preview(c, s -> WorkshopOperations.stockTargets(player(c), s.getUuid())))))
                .then(Commands.literal("alerts").then(Commands.literal("on").executes(c -> alerts(c, true))).then(Commands.literal("off").executes(c -> alerts(c, false))))
                .then(Commands.literal("refill").then(Commands.literal("on").executes(c -> setting(c, s -> s.withAutoRefill(true), ServerConfigs.AUTO_REFILL.get()
                        ? "Used-up hotbar stacks will be refilled from the Workshop" : "Auto-refill saved as on, but this server has it turned off")))
                        .then(Commands.literal("off").executes(c -> setting(c, s -> s.withAutoRefill(false), "No more refills from the Workshop"))))
                .then(Commands.literal("pickup").then(Commands.literal("on").executes(c -> setting(c, s -> s.withAutoPickup(true), "Drops of what you break go into your inventory")))
                        .then(Commands.literal("off").executes(c -> setting(c, s -> s.withAutoPickup(false), "Drops of what you break fall to the ground"))))
                .then(Commands.literal("materials").then(Commands.literal("remove").then(Commands.argument("name", StringArgumentType.string()).executes(c -> remove(c, false)))).then(Commands.literal("add").then(Commands.argument("name", StringArgumentType.string()).then(Commands.argument("count", IntegerArgumentType.integer(0)).executes(WorkshopCommand::material)))).then(Commands.literal("show").then(Commands.argument("name", StringArgumentType.string()).executes(c -> materials(c, StringArgumentType.getString(c, "name")))))));
    }

    /**
     * Stores the player's stock-alert preference in the synced NBT attachment, using
     * computeIfAbsent so a player with no entry gets one before the flag is applied.
     */
    private static int alerts(CommandContext<CommandSourceStack> c, boolean on) {
        var attachment = ModRegistries.NbtAttachments.getSyncedConfig();
        // The result of withStockAlerts is written back with setTo, so the stored config is
        // whatever that call returns.
        attachment.setTo(player(c), attachment.computeIfAbsent(player(c)).withStockAlerts(on));
        // The preference is saved even when the server setting is off; only turning alerts on gets
        // the extra warning, since "off" needs no server support.
        if (on && !ServerConfigs.STOCK_ALERTS.get()) {
            return reply(c, "Stock alerts saved as on, but this server has them turned off");
        }
        return reply(c, on
            ? "You'll get a chat line when stock falls below one of your targets"
            : "No more stock target chat lines");
    }

    /** Writes one of the player's synced settings, as {@link #alerts} does. */
    private static int setting(CommandContext<CommandSourceStack> c, UnaryOperator<ModRegistries.SyncedConfig> change, String message) {
        var attachment = ModRegistries.NbtAttachments.getSyncedConfig();
        // change receives either the stored config or a newly created one. The message is fixed by
        // the caller before the call, so it is sent whatever the change produced.
        attachment.setTo(player(c), change.apply(attachment.computeIfAbsent(player(c))));
        return reply(c, message);
    }

    /**
     * Lists the player's reservations. An empty Optional from WorkshopReservations.list is the
     * only failure case and covers both reasons given in the message.
     */
    private static int reservations(CommandContext<CommandSourceStack> c) {
        var jobs = WorkshopReservations.list(player(c));
        if (jobs.isEmpty()) {
            c.getSource().sendFailure(Component.literal("Custody unavailable or server tick budget exhausted"));
            return 0;
        }
        // An available but empty list still succeeds and prints a count of 0. Each job line ends
        // with a ready-to-type cancel command for its id.
        reply(c, "Source-owned reservations: " + jobs.get().size());
        for (var j : jobs.get()) {
            reply(c, j.id() + "; storage " + j.source() + "; " + j.units()
                + " items; /workshop reservations cancel " + j.id());
        }
        return 1;
    }

    /**
     * Holds count of the held item in source-owned custody as a new job, which is then listed and
     * cancelled like any other reservation.
     */
    private static int startReservation(CommandContext<CommandSourceStack> c) {
        try {
            // The request uses the session's epoch and highest + 1 as its sequence, so the session
            // is read right before execute. The reserved items are one entry: the main-hand item
            // key mapped to count. held() throws IllegalArgumentException on an empty hand, which
            // the catch below reports.
            var session = WorkshopReservations.session(player(c));
            var receipt = WorkshopReservations.execute(player(c), new WorkshopReservations.Request(session.epoch(), session.highest() + 1,
                source(c).getUuid(), WorkshopReservations.Action.RESERVE, null, Map.of(held(c), IntegerArgumentType.getInteger(c, "count"))));
            reply(c, receipt.status() + ": " + receipt.message() + "; job " + receipt.reservation());
            // The reply is printed for every status, but the command counts as successful only
            // when the ledger reports RESERVED.
            return receipt.status() == ReservationLedger.Status.RESERVED ? 1 : 0;
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    private static int cancelReservation(CommandContext<CommandSourceStack> c) {
        try {
            // UUID.fromString throws IllegalArgumentException on malformed text. The catch covers
            // the whole block, so any IllegalArgumentException raised later is also reported as an
            // invalid UUID.
            UUID id = UUID.fromString(StringArgumentType.getString(c, "job"));
            // The job is looked up in the player's own list so the cancel request can name the
            // storage that owns it (job.source()), which may not be the caller's own storage. The
            // Optional is empty when the list is unavailable or the id is not among the listed
            // jobs.
            var jobs = WorkshopReservations.list(player(c)).flatMap(list ->
                list.stream().filter(job -> job.id().equals(id)).findFirst());
            if (jobs.isEmpty()) {
                c.getSource().sendFailure(Component.literal("Custody unavailable or permission denied"));
                return 0;
            }
            var session = WorkshopReservations.session(player(c));
            // A cancel request carries the job id and an empty item map; only the RETURNED status
            // counts as success.
            var receipt = WorkshopReservations.execute(player(c), new WorkshopReservations.Request(
                session.epoch(), session.highest() + 1, jobs.get().source(), WorkshopReservations.Action.CANCEL, id, Map.of()));
            reply(c, receipt.status() + ": " + receipt.message());
            return receipt.status() == ReservationLedger.Status.RETURNED ? 1 : 0;
        } catch (IllegalArgumentException e) {
            c.getSource().sendFailure(Component.literal("Invalid reservation UUID"));
            return 0;
        }
    }

    /**
     * Shows one page of up to 8 history records, older than the id in before. The two trailing
     * nulls are passed unchanged to WorkshopOperations.history.
     */
    private static int history(CommandContext<CommandSourceStack> c, long before) {
        var page = WorkshopOperations.history(player(c), before, 8, null, null);
        if (page.isEmpty()) {
            c.getSource().sendFailure(Component.literal("Workshop admin access required or server tick budget exhausted"));
            return 0;
        }
        var p = page.get();
        // A page that came back but is marked unavailable is refused outright instead of listing
        // records.
        if (!p.available()) {
            c.getSource().sendFailure(Component.literal("Transaction history is damaged; preserve the world backup and repair history before relying on these records."));
            return 0;
        }
        reply(c, "Workshop history: " + p.entries().size() + " records; retained " + p.oldest() + ".." + p.highest() + " (latest 4096)");
        for (var e : p.entries()) {
            // Each summary line totals the moved stacks' counts as a long, so several large stacks
            // can be summed without int overflow.
            reply(c, "#" + e.id() + " " + e.actor().name() + " " + e.intent().action()
                + " " + e.outcome().status() + "; " + e.outcome().moved().stream()
                .mapToLong(ItemStackLike::count).sum() + " items; storage " + e.intent().storage());
        }
        // retentionGap flags that older records were dropped, so the page is labelled incomplete.
        if (p.retentionGap()) {
            reply(c, "Older records have expired; this history is incomplete.");
        }
        // nextBefore is printed as the next paging command only when it is positive; a value of 0
        // or less ends the paging.
        if (p.nextBefore() > 0) {
            reply(c, "Older: /workshop history before " + p.nextBefore());
        }
        return 1;
    }

    /**
     * Prints every field of one history record across several chat lines. The record is fetched by
     * id, and an empty Optional covers a missing record, lack of admin access and tick budget.
     */
    private static int historyEntry(CommandContext<CommandSourceStack> c, long id) {
        var value = WorkshopOperations.historyEntry(player(c), id);
        if (value.isEmpty()) {
            c.getSource().sendFailure(Component.literal("Record unavailable, admin access required or server tick budget exhausted"));
            return 0;
        }
        var e = value.get();
        // Instant.ofEpochMilli turns the stored millisecond timestamp into an ISO-8601 UTC string;
        // the server tick is printed beside it.
        reply(c, "#" + e.id() + " " + e.outcome().status()
            + " at " + Instant.ofEpochMilli(e.epochMillis()) + "; server tick " + e.serverTick());
        reply(c, "Actor " + e.actor().name() + " (" + e.actor().id() + "); "
            + e.intent().action() + " " + e.intent().argument());
        reply(c, e.flow() + ": " + e.from() + " -> " + e.to()
            + "; session " + e.intent().session() + " / " + e.intent().sequence());
        reply(c, e.outcome().message());
        // Moved and missing items each get their own line through replyItem, so every item shows
        // its display name.
        for (var item : e.outcome().moved()) replyItem(c, "Moved ", item);
        for (var item : e.outcome().missing()) replyItem(c, "Missing ", item);
        if (!e.outcome().blocked().isEmpty()) reply(c, "Blocked slots: " + e.outcome().blocked());
        return 1;
    }

    private static void replyItem(CommandContext<CommandSourceStack> c, String label, ItemStackLike item) {
        // A one-item stack is built only to get the display name; the real count comes from
        // item.count(), so counts above one stack are still shown correctly.
        ItemStack stack = item.toKey().toStack(1);
        c.getSource().sendSuccess(() -> Component.literal(label + item.count() + " ")
            .append(stack.getDisplayName()), false);
    }

    /**
     * Shows the caller's own remaining withdrawal allowance. A missing storage surfaces as
     * IllegalStateException from source() or allowance().
     */
    private static int quotaMine(CommandContext<CommandSourceStack> c) {
        WithdrawalQuotas.Allowance a;
        try {
            a = WithdrawalQuotas.allowance(player(c), source(c));
        } catch (IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        if (!a.limited()) return reply(c, "You have no withdrawal limit on this Workshop");
        // Ticks are rounded up to whole minutes at 1200 ticks per minute, with at least 1. For
        // example, 1201 ticks gives (1201 + 1199) / 1200 = 2 min, 1200 gives 2399 / 1200 = 1, and
        // 0 gives 0, raised to 1.
        return reply(c, "Withdrawal limit: " + a.left() + " of " + a.limit()
            + " items left, resets in " + Math.max(1L, (a.ticksLeft() + 1199L) / 1200L) + " min");
    }

    /**
     * Shows the storage's whole quota table, but only to players with the MANAGE right on that
     * storage.
     */
    private static int quotaShow(CommandContext<CommandSourceStack> c) {
        EndlessInventory inv;
        try {
            inv = source(c);
        } catch (IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        if (!WorkshopPermissions.allows(player(c), inv, SharingRights.Right.MANAGE)) {
            c.getSource().sendFailure(Component.literal("Storage management permission required"));
            return 0;
        }
        WithdrawalQuota q = inv.getWorkshopPolicy().sharingRights().quota();
        var server = player(c).level().getServer();
        StringBuilder members = new StringBuilder();
        // Member UUIDs are turned into names with EndInvManager.nameOf. A ", " separator is added
        // before each entry except the first, since the builder is empty only then.
        q.members().forEach((u, n) -> {
            String name = EndInvManager.nameOf(server, u);
            members.append(members.isEmpty() ? "" : ", ").append(name).append(' ').append(n);
        });
        // An empty role map or member list is shown as "none" instead of an empty collection.
        return reply(c, "Withdrawal limits per " + q.windowMinutes() + " min: members "
            + WithdrawalQuota.describe(q.defaults()) + "; roles " + (q.roles().isEmpty() ? "none" : q.roles())
            + "; members " + (members.isEmpty() ? "none" : members));
    }

    /**
     * Edits one part of the withdrawal quota: "default", "role", "member" or "window". name is the
     * role or member text and is null for default and window.
     */
    private static int quotaEdit(CommandContext<CommandSourceStack> c, String what, String name) {
        var player = player(c);
        try {
            EndlessInventory inv = source(c);
            // The window branch has no limit argument, and Brigadier's getString throws on a
            // missing argument, so that branch skips parsing and uses a dummy 0.
            int limit = what.equals("window") ? 0 : parseLimit(StringArgumentType.getString(c, "limit"));
            // Only the member branch resolves a player. Unknown names are rejected before the
            // exclusive section is entered.
            UUID member = what.equals("member") ? EndInvManager.resolvePlayer(player.level().getServer(), name) : null;
            if (what.equals("member") && member == null) throw new IllegalArgumentException("Unknown member; use a known player name or UUID");
            // The lambda returns null on success or a message to send as a failure. The permission
            // checks, the read of the current policy and the write of the new one all happen
            // inside withExclusiveItems.
            String message = inv.withExclusiveItems(() -> {
                if (!WorkshopPermissions.allows(player, inv, SharingRights.Right.MANAGE)) return "Storage management permission required";
                if (!EndInvManager.canShare(player, inv)) return "Server sharing policy does not allow this change";
                var policy = inv.getWorkshopPolicy();
                var rights = policy.sharingRights();
                var q = rights.quota();
                // The default branch handles "window" and reads the minutes argument. An unknown
                // role is thrown as IllegalArgumentException instead of returning a message.
                q = switch (what) {
                    case "default" -> q.withDefaults(limit);
                    case "role" -> {
                        if (!rights.roles().containsKey(name)) throw new IllegalArgumentException("Unknown role");
                        yield q.withRole(name, limit);
                    }
                    case "member" -> q.withMember(member, limit);
                    default -> q.withWindow(IntegerArgumentType.getInteger(c, "minutes"));
                };
                // The new quota is set into the rights and the rights into the policy, and then
                // EndInvManager.refreshUsers is called for this storage.
                inv.setWorkshopPolicy(policy.withSharingRights(rights.withQuota(q)));
                EndInvManager.refreshUsers(inv, player.level().getServer());
                return null;
            });
            if (message != null) { c.getSource().sendFailure(Component.literal(message)); return 0; }
            return reply(c, "Withdrawal limits saved");
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * Accepts "none" in any letter case as -1, or a whole number from 0 to 1,000,000. Values such
     * as "-5", "1000001" or "abc" all end up as the same IllegalArgumentException, which quotaEdit
     * reports.
     */
    private static int parseLimit(String text) {
        if (text.equalsIgnoreCase("none")) return -1;
        try {
            int n = Integer.parseInt(text);
            if (n < 0 || n > 1_000_000) throw new NumberFormatException();
            return n;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Enter a limit of 0-1000000 items, or none");
        }
    }
    /**
     * Casts the command source's entity to ServerPlayer; every handler finds the acting player
     * through this.
     */
    private static ServerPlayer player(CommandContext<CommandSourceStack> c) { return (ServerPlayer) c.getSource().getEntity(); }

    /**
     * Turns an absent storage into IllegalStateException, which the handlers catch and show as the
     * failure text.
     */
    private static EndlessInventory source(CommandContext<CommandSourceStack> c) {
        return ServerLevelEndInv.getEndInvForPlayer(player(c))
            .orElseThrow(() -> new IllegalStateException("Workshop storage unavailable"));
    }

    /**
     * Reads only the main hand. An empty hand throws IllegalArgumentException with a hint, which
     * handlers report as a failure.
     */
    private static ItemKey held(CommandContext<CommandSourceStack> c) {
        ItemStack stack = player(c).getMainHandItem();
        if (stack.isEmpty()) throw new IllegalArgumentException("Hold the item to configure");
        return ItemKey.asKey(stack);
    }

    /**
     * Always returns 1, so a handler can end with "return reply(...)" to report success. The false
     * flag keeps the message from being broadcast to operators.
     */
    private static int reply(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    /**
     * Applies a policy derived from the storage's current one through
     * WorkshopOperations.configure. A false result is reported as missing management permission.
     */
    private static int configure(CommandContext<CommandSourceStack> c, EndlessInventory inv, WorkshopPolicy policy) {
        if (!WorkshopOperations.configure(player(c), inv.getUuid(), policy)) {
            c.getSource().sendFailure(Component.literal("Storage management permission is required to edit these policies."));
            return 0;
        }
        return reply(c, "Workshop policy saved for " + inv.getUuid());
    }

    /**
     * Sets how many of the held item the storage retains: Integer.MAX_VALUE for protect, 0 for
     * unprotect, or the typed count for keep.
     */
    private static int retained(CommandContext<CommandSourceStack> c, int count) {
        try {
            EndlessInventory inv = source(c);
            return configure(c, inv, inv.getWorkshopPolicy().withRetained(held(c), count));
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    private static int saveKit(CommandContext<CommandSourceStack> c) {
        try {
            EndlessInventory inv = source(c);
            ServerPlayer p = player(c);
            List<WorkshopPolicy.SlotTarget> slots = new ArrayList<>();
            // Indices 0 to 40 cover the vanilla player inventory: 36 main slots, 4 armor slots and
            // the offhand. Each non-empty slot is saved with its index, item key and stack size.
            for (int slot = 0; slot < 41; slot++) {
                ItemStack stack = p.getInventory().getItem(slot);
                if (!stack.isEmpty()) slots.add(new WorkshopPolicy.SlotTarget(slot, ItemKey.asKey(stack), stack.getCount()));
            }
            // An empty inventory is rejected so that an empty loadout is never saved under the
            // name.
            if (slots.isEmpty()) {
                c.getSource().sendFailure(Component.literal("Carry the desired kit before saving it."));
                return 0;
            }
            return configure(c, inv, inv.getWorkshopPolicy().withLoadout(StringArgumentType.getString(c, "name"), new WorkshopPolicy.Loadout(slots)));
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * Sets the stock target for the held item to count through the policy's withTarget and saves
     * it with configure.
     */
    private static int target(CommandContext<CommandSourceStack> c) {
        try {
            EndlessInventory inv = source(c);
            return configure(c, inv, inv.getWorkshopPolicy().withTarget(held(c), IntegerArgumentType.getInteger(c, "count")));
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * Adds, replaces or removes the held item in the named material list. A count of 0 removes it.
     */
    private static int material(CommandContext<CommandSourceStack> c) {
        try {
            EndlessInventory inv = source(c);
            WorkshopPolicy policy = inv.getWorkshopPolicy();
            String name = StringArgumentType.getString(c, "name");
            ItemKey key = held(c);
            int count = IntegerArgumentType.getInteger(c, "count");
            // The lists and the chosen list are copied before editing, so changes reach the
            // storage only through withMaterialLists and configure. The LinkedHashMap keeps the
            // existing order of the lists.
            LinkedHashMap<String, List<ItemStackLike>> lists = new LinkedHashMap<>(policy.materialLists());
            ArrayList<ItemStackLike> items = new ArrayList<>(lists.getOrDefault(name, List.of()));
            // Any existing entry for the same item key is dropped first, so each item appears at
            // most once. For example, with list "base" holding 32 stone, "add base 64" leaves 64
            // stone, and "add base 0" leaves "base" present with no entries.
            items.removeIf(i -> i.toKey().equals(key));
            if (count > 0) items.add(ItemStackLike.asKey(key, count));
            lists.put(name, items);
            return configure(c, inv, policy.withMaterialLists(lists));
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * Reports what a deposit would move without moving anything. Only a COMPLETE plan returns 1.
     */
    private static int depositPreview(CommandContext<CommandSourceStack> c, boolean matching) {
        try {
            var plan = WorkshopOperations.previewDeposit(player(c), source(c).getUuid(), matching);
            reply(c, "Deposit preview: " + plan.status() + "; nothing moved");
            plan.moved().forEach((key, count) -> reply(c, "Would deposit " + count + " " + key.toStack(1).getHoverName().getString()));
            // The remaining counts are summed as longs into a single total for the main inventory.
            reply(c, "Remaining in main inventory: " + plan.remaining().values().stream().mapToLong(Integer::longValue).sum());
            return plan.status() == WorkshopOperations.Status.COMPLETE ? 1 : 0;
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * Runs a WorkshopOperations action on the caller's storage. name carries the action's whole
     * argument text, which is empty for deposits and filter clear. Like reservations, the request
     * is stamped with the session id and highestSequence() + 1. The -1L is passed through
     * unchanged.
     */
    private static int operate(CommandContext<CommandSourceStack> c, WorkshopOperations.Action action, String name) {
        try {
            ServerPlayer p = player(c);
            EndlessInventory inv = source(c);
            var session = WorkshopOperations.session(p);
            var r = WorkshopOperations.execute(p, new WorkshopOperations.Request(
                session.id(), session.highestSequence() + 1, inv.getUuid(), -1L, action, name));
            // The moved total is summed as a long. Missing items and blocked slots are then
            // listed, and only r.complete() decides the result.
            reply(c, r.status() + ": " + r.message() + "; moved " + r.moved().values().stream().mapToLong(Integer::longValue).sum() + " items");
            r.missing().forEach((k, n) -> reply(c, "Missing " + n + " " + k.toStack(1).getHoverName().getString()));
            if (!r.blockedSlots().isEmpty()) reply(c, "Occupied slots: " + r.blockedSlots());
            return r.complete() ? 1 : 0;
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * kit selects between saved loadouts and material lists. The name is checked in the chosen map
     * before configure, so an unknown name gets its own message.
     */
    private static int remove(CommandContext<CommandSourceStack> c, boolean kit) {
        try {
            EndlessInventory inv = source(c);
            WorkshopPolicy policy = inv.getWorkshopPolicy();
            String name = StringArgumentType.getString(c, "name");
            if (!(kit ? policy.loadouts() : policy.materialLists()).containsKey(name)) {
                c.getSource().sendFailure(Component.literal("Unknown saved preset"));
                return 0;
            }
            return configure(c, inv, kit ? policy.withoutLoadout(name) : policy.withoutMaterialList(name));
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * Checks a material list against the caller's storage and other storages. An empty result
     * covers both an unknown list and an unavailable storage.
     */
    private static int materials(CommandContext<CommandSourceStack> c, String name) {
        EndlessInventory inv;
        try {
            inv = source(c);
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        Optional<MaterialSources.Combined> combined = MaterialSources.preview(
            player(c), inv.getUuid(), name);
        if (combined.isEmpty()) {
            c.getSource().sendFailure(Component.literal("Unknown material list or storage unavailable"));
            return 0;
        }
        var plan = combined.get();
        var server = player(c).level().getServer();
        // The level data may be null. Other storages are then shown by the first 8 characters of
        // their UUID, which is the UUID's first hex group, instead of a described name.
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        reply(c, "Materials \"" + name + "\": "
            + (plan.ready() ? "ready from your storages" : "missing items")
            + " (" + plan.sourcesChecked() + " other storages"
            + (plan.sourcesTruncated() ? ", more not checked" : "")
            + ", " + plan.trackedVisible() + " tracked containers)");
        for (var row : plan.rows()) {
            reply(c, row.item().toStack(1).getHoverName().getString()
                + ": need " + row.needed() + ", here " + row.usableHere()
                + ", other storages " + row.usableElsewhere() + ", missing " + row.missing());
            if (!row.elsewhere().isEmpty()) reply(c, "  in " + String.join(", ", row.elsewhere().stream().map(s -> {
                EndlessInventory other = data == null ? null : data.fromUUID(s.source());
                return (other == null ? s.source().toString().substring(0, 8) : EndInvManager.describe(server, other))
                    + " " + s.usable();
            }).toList()));
            // Tracked containers are printed with their block coordinates and a count that adds
            // items nested in shulker boxes. The message labels them as last seen and not
            // available.
            if (row.trackedCount() > 0 || row.trackedNested() > 0) reply(c, "  tracked, last seen (not available): "
                + row.trackedCount() + (row.trackedNested() > 0 ? " + " + row.trackedNested() + " in shulker boxes" : "")
                + " in " + String.join(", ", row.tracked().stream().map(t -> t.name() + " "
                + t.pos().getX() + " " + t.pos().getY() + " " + t.pos().getZ()
                + " (" + (t.count() + t.nested()) + ")").toList()));
        }
        // Only a ready plan returns 1; a list with missing items returns 0 even though all rows
        // were printed.
        return plan.ready() ? 1 : 0;
    }

    /**
     * Runs a preview function against the caller's storage and prints it with show(). Exceptions
     * from source() or from the function itself are reported as failures.
     */
    private static int preview(CommandContext<CommandSourceStack> c,
                               Function<EndlessInventory, WorkshopOperations.Preview> operation) {
        try {
            return show(c, operation.apply(source(c)));
        } catch (IllegalArgumentException | IllegalStateException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * Prints a preview header with the storage id and revision, then one line per material. Only a
     * ready preview returns 1.
     */
    private static int show(CommandContext<CommandSourceStack> c, WorkshopOperations.Preview plan) {
        reply(c, "Storage " + plan.source() + " revision " + plan.revision()
            + "; " + (plan.ready() ? "ready" : "missing or blocked"));
        for (var item : plan.materials()) {
            reply(c, item.item().toStack(1).getHoverName().getString()
                + ": need " + item.needed() + ", stored " + item.stored()
                + ", usable " + item.usable() + ", missing " + item.missing());
        }
        // Blocked slots are printed only when there are some; the same list also covers a preset
        // that is unavailable.
        if (!plan.blockedSlots().isEmpty()) reply(c, "Occupied slots or unavailable preset: " + plan.blockedSlots());
        return plan.ready() ? 1 : 0;
    }
}
