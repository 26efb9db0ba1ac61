// Stand-in for Minecraft's RecipeManager: the recipes of the data packs, read at server start from
// every data/<namespace>/recipe/<path>.json on the class path (the vanilla ones the stand-in ships
// and the mod's own). It reads the shaped and shapeless crafting and the cooking recipe formats.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft, which loads through data packs and also knows stonecutting, smithing and
 * special recipes, any other recipe type throws here, and group, category and experience fields in
 * a file are ignored. A later file with the same id replaces an earlier one. Tag ingredients are
 * resolved to the tagged items once, when the file is read. getRecipeFor scans all recipes in load
 * order and returns the first of the type that matches, with no index by type.
 */
public final class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public static RecipeManager fromClassPath() {
        RecipeManager manager = new RecipeManager();
        try {
            for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                Path data = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                        Path relative = data.relativize(file);
                        if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals("recipe")) continue;
                        String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
                        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath(
                                relative.getName(0).toString(), path.substring(0, path.length() - 5)));
                        manager.recipes.put(key, new RecipeHolder<>(key, parse(JsonParser.parseString(Files.readString(file)).getAsJsonObject())));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return manager;
    }

    public Collection<RecipeHolder<?>> getRecipes() { return recipes.values(); }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.get(key));
    }

    /** The first recipe of the type that the input matches. */
    @SuppressWarnings("unchecked")
    public <I, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes.values())
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        return Optional.empty();
    }

    private static Recipe<?> parse(JsonObject json) {
        JsonObject out = json.getAsJsonObject("result");
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(out.get("id").getAsString()));
        DataComponentPatch components = out.has("components")
                ? DataComponentPatch.CODEC.parse(JsonOps.INSTANCE, out.get("components")).getOrThrow() : DataComponentPatch.EMPTY;
        ItemStack result = new ItemStack(item, out.has("count") ? out.get("count").getAsInt() : 1, components);
        return switch (json.get("type").getAsString()) {
            case "minecraft:crafting_shaped" -> {
                List<String> rows = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
                JsonObject key = json.getAsJsonObject("key");
                List<Optional<Ingredient>> cells = new ArrayList<>();
                for (String row : rows)
                    for (char c : row.toCharArray()) cells.add(c == ' ' ? Optional.empty() : Optional.of(ingredient(key.get(String.valueOf(c)))));
                yield new ShapedRecipe(rows.getFirst().length(), rows.size(), cells, result);
            }
            case "minecraft:crafting_shapeless" -> new ShapelessRecipe(
                    json.getAsJsonArray("ingredients").asList().stream().map(RecipeManager::ingredient).toList(), result);
            case "minecraft:smelting" -> new SmeltingRecipe(ingredient(json.get("ingredient")), result, cookingTime(json, 200));
            case "minecraft:smoking" -> new SmokingRecipe(ingredient(json.get("ingredient")), result, cookingTime(json, 100));
            case "minecraft:blasting" -> new BlastingRecipe(ingredient(json.get("ingredient")), result, cookingTime(json, 100));
            default -> throw new IllegalArgumentException("Unknown recipe type " + json.get("type"));
        };
    }

    private static int cookingTime(JsonObject json, int fallback) {
        return json.has("cookingtime") ? json.get("cookingtime").getAsInt() : fallback;
    }

    /** An item id, "#" and an item tag, or a list of either. */
    private static Ingredient ingredient(JsonElement json) {
        List<Holder<Item>> items = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            String id = e.getAsString();
            if (id.startsWith("#")) {
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(id.substring(1)));
                for (Identifier each : BuiltInRegistries.ITEM.keySet()) {
                    Holder<Item> holder = BuiltInRegistries.ITEM.getValue(each).builtInRegistryHolder();
                    if (holder.is(tag)) items.add(holder);
                }
            } else {
                items.add(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)).builtInRegistryHolder());
            }
        }
        return new Ingredient(List.copyOf(items));
    }
}
