package com.solvalio.endinv;

import com.destroystokyo.paper.event.player.PlayerRecipeBookClickEvent;
import com.solvalio.endinv.folia.FoliaEntityBreakListener;
import com.solvalio.endinv.folia.FoliaSettlement;
import com.solvalio.endinv.folia.FoliaStoragePlacement;
import com.solvalio.endinv.folia.PaperPacketDistributor;
import com.solvalio.endinv.folia.scheduler.PayloadDispatch;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.workshop.PlayerSettlement;
import com.solvalio.endinv.workshop.WorkshopPermissions;
import com.solvalio.endinv.workshop.WorkshopThemePayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Paper and Folia plugin that {@code plugin.yml} names: the loader-neutral steps of
 * {@link AbstractModInitializer}, then the Paper parts that stand in for the Fabric mixins and
 * networking: the settlement save hook, the entity-break listener, the payloads on plugin channels
 * run on each player's scheduler, recipe-book placement from storage, the command and the ticks on
 * the global scheduler. Paper disables plugins before it saves the players and the world, so the
 * plugin keeps its data to the end.
 */
public class EndInvPaper extends JavaPlugin implements Listener {
    /** The loader-neutral steps; a plugin cannot also extend the initializer. */
    private final AbstractModInitializer steps = new AbstractModInitializer() { };
    private MinecraftServer server;

    @Override
    public void onEnable() {
        server = ((CraftServer) getServer()).getServer();
        Map<CustomPacketPayload.Type<?>, StreamCodec<RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();
        AbstractModInitializer.SERVERBOUND.forEach(channel -> codecs.put(channel.type(), channel.codec()));
        AbstractModInitializer.CLIENTBOUND.forEach(channel -> codecs.put(channel.type(), channel.codec()));
        ModInfo.setPacketDistributor(new PaperPacketDistributor(this, codecs));
        ModInfo.setLoaderProvider(getServer().getPluginManager()::isPluginEnabled);
        // The players' settings type, registered before any player's saved data is read.
        ModRegistries.NbtAttachments.getSyncedConfig();
        steps.serverStarting(server);
        // The settlement starts before its save hook is installed.
        steps.serverStarted(server);
        FoliaSettlement.install(this, server);
        getServer().getPluginManager().registerEvents(new FoliaEntityBreakListener(), this);
        getServer().getPluginManager().registerEvents(this, this);
        AbstractModInitializer.SERVERBOUND.forEach(this::receive);
        AbstractModInitializer.CLIENTBOUND.forEach(channel -> getServer().getMessenger().registerOutgoingPluginChannel(this, channel.type().id().toString()));
        steps.registerCommands(server.getCommands().getDispatcher());
        getServer().getGlobalRegionScheduler().runAtFixedRate(this, task -> steps.serverTick(server), 1, 1);
    }

    /** A serverbound payload's channel: its bytes are read with the payload's codec and handled on the player's scheduler. */
    private <T extends ModPacketPayload> void receive(AbstractModInitializer.Channel<T> channel) {
        getServer().getMessenger().registerIncomingPluginChannel(this, channel.type().id().toString(), (name, player, message) -> {
            ByteBuf bytes = Unpooled.wrappedBuffer(message);
            T payload;
            try {
                payload = channel.codec().decode(new RegistryFriendlyByteBuf(bytes));
            } catch (RuntimeException e) {
                getLogger().warning("Unreadable " + name + " from " + player.getName() + ": " + e.getMessage());
                return;
            }
            if (bytes.isReadable()) {
                getLogger().warning("Refused " + name + " from " + player.getName() + ": " + bytes.readableBytes() + " bytes left unread");
                return;
            }
            PayloadDispatch.dispatch(this, ((CraftPlayer) player).getHandle(), payload);
        });
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        ServerPlayer player = ((CraftPlayer) event.getPlayer()).getHandle();
        FoliaSettlement.onJoin(player);
        if (ModInfo.getPacketDistributor().clientAccepts(player, WorkshopThemePayload.TYPE))
            ModInfo.getPacketDistributor().sendToPlayer(player, WorkshopThemePayload.fromConfig());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        steps.playerLeft(((CraftPlayer) event.getPlayer()).getHandle());
    }

    /**
     * A recipe-book click into a crafting table's or the inventory's grid fills it from the player's
     * current storage, with the rights the Workshop menu's placement asks, through
     * {@link FoliaStoragePlacement}; the game's own placement runs when that cannot make the recipe.
     */
    @EventHandler
    public void onRecipeBookClick(PlayerRecipeBookClickEvent event) {
        ServerPlayer player = ((CraftPlayer) event.getPlayer()).getHandle();
        EndlessInventory inv = ServerLevelEndInv.getEndInvForPlayer(player).filter(i -> WorkshopPermissions.stations(player, i)).orElse(null);
        RecipeHolder<?> recipe = server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, Identifier.parse(event.getRecipe().toString()))).orElse(null);
        if (player.containerMenu instanceof AbstractCraftingMenu menu && inv != null && recipe != null
                && PlayerSettlement.track(player, () -> FoliaStoragePlacement.place(player, inv, recipe.value(), menu.getInputGridSlots(),
                        menu.getInputGridSlots(), menu.getGridWidth(), menu.getGridHeight(), event.isMakeAll())))
            event.setCancelled(true);
    }
}
