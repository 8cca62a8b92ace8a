// Part of the stand-in for NeoForge: its global loot modifiers, as its LootModifierManager reads them
// from data: every data/neoforge/loot_modifiers/global_loot_modifiers.json lists modifier ids, each
// data/<ns>/loot_modifiers/<path>.json names its "type" (a codec in GLOBAL_LOOT_MODIFIER_SERIALIZERS)
// and is read by it. Every table rolled goes through them in that order.
package standin.neoforge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

final class GlobalLootModifiers {
    private static List<IGlobalLootModifier> modifiers;

    private GlobalLootModifiers() {
    }

    static List<ItemStack> apply(ResourceLocation table, List<ItemStack> loot, RandomSource random) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>(loot);
        LootContext context = new LootContext(table, random);
        for (IGlobalLootModifier modifier : modifiers()) {
            items = modifier.apply(items, context);
        }
        return items;
    }

    private static synchronized List<IGlobalLootModifier> modifiers() {
        if (modifiers == null) {
            modifiers = new ArrayList<>();
            try {
                // These lists are read once from the classpath and then kept. NeoForge's
                // LootModifierManager reloads them with the data packs, and a list with "replace"
                // set to true drops the lists before it; neither happens here.
                for (URL list : Collections.list(Thread.currentThread().getContextClassLoader().getResources("data/neoforge/loot_modifiers/global_loot_modifiers.json"))) {
                    for (JsonElement entry : read(list.openStream()).getAsJsonArray("entries")) {
                        ResourceLocation id = ResourceLocation.parse(entry.getAsString());
                        JsonObject json = read(Thread.currentThread().getContextClassLoader()
                            .getResourceAsStream("data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json"));
                        MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(json.get("type").getAsString()));
                        modifiers.add(codec.read(JsonOps.INSTANCE, json.asMap()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return modifiers;
    }

    private static JsonObject read(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
