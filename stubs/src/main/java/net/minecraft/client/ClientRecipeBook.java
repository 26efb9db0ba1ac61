// Stand-in for Minecraft's ClientRecipeBook: which of the player's recipe books are open, and the
// recipes each shows, one collection a recipe. The server's book has every recipe (every recipe
// counts as unlocked), so the client reads the same recipe data the server does.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class ClientRecipeBook {
    private final Set<RecipeBookType> open = EnumSet.noneOf(RecipeBookType.class);
    private List<RecipeHolder<?>> known;

    public boolean isOpen(RecipeBookType type) { return open.contains(type); }

    public void setOpen(RecipeBookType type, boolean isOpen) {
        if (isOpen) open.add(type);
        else open.remove(type);
    }

    /** The recipes of the book's kind: crafting, or the cooking its furnace does. */
    public List<RecipeCollection> getCollections(RecipeBookType type) {
        if (known == null) known = List.copyOf(RecipeManager.fromClassPath().getRecipes());
        String kind = switch (type) {
            case CRAFTING -> "crafting";
            case FURNACE -> "smelting";
            case SMOKER -> "smoking";
            case BLAST_FURNACE -> "blasting";
        };
        List<RecipeCollection> collections = new ArrayList<>();
        for (int i = 0; i < known.size(); i++) {
            if (!known.get(i).value().getType().name().equals(kind) || known.get(i).value().display().isEmpty()) continue;
            collections.add(new RecipeCollection(List.of(new RecipeDisplayEntry(new RecipeDisplayId(i), known.get(i).value().display().getFirst()))));
        }
        return collections;
    }
}
