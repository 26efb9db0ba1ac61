// Stand-in for Minecraft's ServerPlayer: a player logged in to the in-process server; what it
// is sent goes to the server's output.
package net.minecraft.server.level;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

import org.bukkit.craftbukkit.entity.CraftPlayer;

public class ServerPlayer extends Player {
    private static final Codec<Map<String, ItemStack>> INVENTORY_CODEC = Codec.unboundedMap(Codec.STRING, ItemStack.OPTIONAL_CODEC);
    private static final Codec<Map<String, Long>> BUKKIT_VALUES_CODEC = Codec.unboundedMap(Codec.STRING, Codec.LONG);
    private final MinecraftServer server;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final ServerRecipeBook recipeBook = new ServerRecipeBook(this);
    private long lastActionTime = System.currentTimeMillis();
    /** The player's connection, set when the player list places the player. */
    public ServerGamePacketListenerImpl connection;
    private boolean disconnected;
    private CraftPlayer bukkitEntity;
    private int containerCounter;
    /** The menu being opened, whose first full send follows the "opened" line. */
    private AbstractContainerMenu opening;
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            if (menu != opening) sendMenu("all slots:", null);
            opening = null;
            for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) sendSlotChange(menu, i, items.get(i));
            if (!carried.isEmpty()) sendCarriedChange(menu, carried);
            for (int i = 0; i < data.length; i++) if (data[i] != 0) sendDataChange(menu, i, data[i]);
        }

        @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            sendMenu("slot " + slot + ": ", stack);
            ItemStack sent = stack.copy();
            toClient(menu, mirror -> mirror.getSlot(slot).set(sent.copy()));
        }
        @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            sendMenu("carried: ", stack);
            ItemStack sent = stack.copy();
            toClient(menu, mirror -> mirror.setCarried(sent.copy()));
        }
        @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            sendMenu("data " + id + ": " + value, null);
            toClient(menu, mirror -> mirror.setData(id, value));
        }
    };

    public ServerPlayer(MinecraftServer server, String name, UUID uuid) {
        super(server.overworld(), name, uuid);
        this.server = server;
        inventoryMenu.setSynchronizer(synchronizer);
    }

    public MinecraftServer getServer() { return server; }
    public ServerRecipeBook getRecipeBook() { return recipeBook; }
    /** The player did something, which keeps an idle player from being kicked. */
    public void resetLastActionTime() { lastActionTime = System.currentTimeMillis(); }
    public ServerStatsCounter getStats() { return stats; }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }

    public void sendSystemMessage(Component message) {
        server.output().accept("[" + getPlainTextName() + " chat] " + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        server.output().accept("[" + getPlainTextName() + " overlay] " + message.getString());
    }

    /**
     * Uses the held item in the air, as the game does for one that is used up by use: a tool wears
     * one point and breaks at its durability (counted as broken), anything else is used up one at
     * a time, as food is eaten (counted as used).
     */
    public void useHeldItem() {
        ItemStack held = getMainHandItem();
        if (held.isEmpty()) return;
        if (held.isDamageableItem()) {
            held.set(DataComponents.DAMAGE, held.getDamageValue() + 1);
            if (held.getDamageValue() < held.getMaxDamage()) return;
            stats.increment(this, Stats.ITEM_BROKEN.get(held.getItem()), 1);
            held.shrink(1);
        } else {
            stats.increment(this, Stats.ITEM_USED.get(held.getItem()), 1);
            held.shrink(1);
        }
        if (held.isEmpty()) getInventory().setItem(getInventory().getSelectedSlot(), ItemStack.EMPTY);
    }

    /**
     * Uses the held item on a block, as the game's ServerPlayerGameMode does: the mods' use-block
     * listeners first; when they pass, using a block that opens a menu (a chest) opens it.
     */
    public void useItemOn(InteractionHand hand, BlockHitResult hit) {
        if (UseBlockCallback.EVENT.invoker().interact(this, level(), hand, hit) != InteractionResult.PASS) return;
        if (level().getBlockEntity(hit.getBlockPos()) instanceof MenuProvider provider) openMenu(provider);
    }

    /** Closes any open menu, opens the provider's under the next container id and sends it. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        long rows = (menu.slots.stream().filter(slot -> slot.container != getInventory()).count() + 8) / 9;
        sendMenu("opened \"" + provider.getDisplayName().getString() + "\" (" + rows + "x9)", null);
        containerMenu = menu;
        opening = menu;
        Minecraft client = connection.client;
        if (client != null) client.tell(() -> MenuScreens.create(menu.getType(), client, menu.containerId, provider.getDisplayName()));
        menu.setSynchronizer(synchronizer);
        menu.sendAllDataToRemote();
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu (its cursor stack goes back to the inventory); the inventory menu is open again. */
    public void closeContainer() {
        if (containerMenu != inventoryMenu) sendMenu("closed", null);
        int closed = containerMenu.containerId;
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
        Minecraft client = connection == null ? null : connection.client;
        if (client != null && client.player != null && closed != 0) client.tell(() -> {
            if (client.player.containerMenu.containerId != closed) return;
            client.player.containerMenu = client.player.inventoryMenu;
            if (client.gui.screen() instanceof AbstractContainerScreen<?>) client.gui.setScreen(null);
        });
    }

    /** Paper's addition: the Bukkit view of this player, made at first use and kept. */
    public CraftPlayer getBukkitEntity() {
        if (bukkitEntity == null) bukkitEntity = new CraftPlayer(this);
        return bukkitEntity;
    }

    /** The attachments, the inventory's non-empty slots under "Inventory" (slot number to stack) and Paper's "BukkitValues". */
    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        Map<String, ItemStack> slots = new LinkedHashMap<>();
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            if (!getInventory().getItem(i).isEmpty()) slots.put(Integer.toString(i), getInventory().getItem(i));
        }
        output.store("Inventory", INVENTORY_CODEC, slots);
        // Paper keeps the Bukkit side's persistent data with the player.
        if (bukkitEntity != null && !bukkitEntity.persistentValues().isEmpty())
            output.store("BukkitValues", BUKKIT_VALUES_CODEC, bukkitEntity.persistentValues());
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("BukkitValues", BUKKIT_VALUES_CODEC).ifPresent(values -> getBukkitEntity().persistentValues().putAll(values));
        input.read("Inventory", INVENTORY_CODEC).ifPresent(slots -> slots.forEach((slot, stack) -> {
            int i = slot.matches("\\d{1,2}") ? Integer.parseInt(slot) : -1;
            if (i >= 0 && i < getInventory().getContainerSize()) getInventory().setItem(i, stack);
        }));
    }

    /** What the server sent about its menu, applied to the client's menu of the same container, if the console plays the client. */
    private void toClient(AbstractContainerMenu menu, Consumer<AbstractContainerMenu> change) {
        Minecraft client = connection == null ? null : connection.client;
        if (client == null || client.player == null) return;
        client.tell(() -> {
            AbstractContainerMenu mirror = menu.containerId == 0 ? client.player.inventoryMenu : client.player.containerMenu;
            if (mirror.containerId == menu.containerId) change.accept(mirror);
        });
    }

    /** Prints what the client is sent about its menu: the text, then the stack if one is given. */
    private void sendMenu(String text, ItemStack stack) {
        StringBuilder out = new StringBuilder("[" + getPlainTextName() + " menu] " + text);
        if (stack != null) {
            out.append(stack.isEmpty() ? "empty" : stack.getCount() + " " + stack.getItem().getName().getString());
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            if (name != null) out.append(" [").append(name.getString()).append(']');
            for (Component line : stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) out.append(" [").append(line.getString()).append(']');
        }
        server.output().accept(out.toString());
    }
}
