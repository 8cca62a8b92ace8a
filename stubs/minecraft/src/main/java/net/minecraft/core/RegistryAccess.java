// Stand-in for Minecraft's RegistryAccess: a world's registries, the built-in ones and those filled
// from data (damage types, banner patterns). A data entry is read from data/<namespace>/<registry>/<path>.json on the
// class path (the game's and the mods' data packs) when its key is first asked for.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.dimension.LevelStem;

public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess INSTANCE = new RegistryAccess();
    /** 1.20's empty registry access, which recipes take for their results: the stand-in has one set of registries. */
    public static final RegistryAccess EMPTY = INSTANCE;
    static {
        // Only message_id is read; a file without it throws.
        new DataRegistry<>(Registries.DAMAGE_TYPE, json -> new DamageType(json.get("message_id").getAsString()));
        new DataRegistry<>(Registries.BANNER_PATTERN, json -> new net.minecraft.world.level.block.entity.BannerPattern(
                new ResourceLocation(json.get("asset_id").getAsString()), json.get("translation_key").getAsString()));
        // the world's dimensions: the three of every world
        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.LEVEL_STEM);
        for (String id : new String[] {"overworld", "the_nether", "the_end"}) {
            stems.register(new ResourceLocation(id), new LevelStem());
        }
        // 1.21's enchantments are data: the ones mods look up by key
        MappedRegistry<net.minecraft.world.item.enchantment.Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        // Only the enchantments registered below exist; any other key throws from
        // getHolderOrThrow, where Minecraft holds every vanilla enchantment.
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.MENDING.location(),
                new net.minecraft.world.item.enchantment.Enchantment(net.minecraft.world.item.enchantment.Enchantment.Rarity.RARE,
                        net.minecraft.world.item.enchantment.EnchantmentCategory.BREAKABLE, 1, 25, 25, 50));
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.SHARPNESS.location(), net.minecraft.world.item.enchantment.Enchantments.SHARPNESS$1_20);
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.LOOTING.location(), net.minecraft.world.item.enchantment.Enchantments.MOB_LOOTING);
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.PROTECTION.location(), net.minecraft.world.item.enchantment.Enchantments.ALL_DAMAGE_PROTECTION);
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.PIERCING.location(),
                new net.minecraft.world.item.enchantment.Enchantment(net.minecraft.world.item.enchantment.Enchantment.Rarity.COMMON,
                        net.minecraft.world.item.enchantment.EnchantmentCategory.CROSSBOW, 4, 1, 10, 50));
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.LOYALTY.location(), net.minecraft.world.item.enchantment.Enchantments.LOYALTY$1_20);
        // 1.20's enchantments that the mods read from an item by their names
        enchantments.register(new ResourceLocation("silk_touch"), net.minecraft.world.item.enchantment.Enchantments.SILK_TOUCH);
        enchantments.register(new ResourceLocation("fortune"), net.minecraft.world.item.enchantment.Enchantments.BLOCK_FORTUNE);
        // part 090: bane of arthropods, looked up by key
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.BANE_OF_ARTHROPODS.location(), net.minecraft.world.item.enchantment.Enchantments.BANE_OF_ARTHROPODS$1_20);
        // part 059: knockback (its adventurer's sword) and the trades' efficiency, unbreaking, fire aspect and thorns, by key
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.KNOCKBACK.location(), net.minecraft.world.item.enchantment.Enchantments.KNOCKBACK$1_20);
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.EFFICIENCY.location(), net.minecraft.world.item.enchantment.Enchantments.BLOCK_EFFICIENCY);
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.UNBREAKING.location(), net.minecraft.world.item.enchantment.Enchantments.UNBREAKING$1_20);
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.FIRE_ASPECT.location(), net.minecraft.world.item.enchantment.Enchantments.FIRE_ASPECT$1_20);
        enchantments.register(net.minecraft.world.item.enchantment.Enchantments.THORNS.location(), net.minecraft.world.item.enchantment.Enchantments.THORNS$1_20);
        // part 090: the vanilla armour trims its faction's armour takes at random
        MappedRegistry<net.minecraft.world.item.armortrim.TrimPattern> patterns = new MappedRegistry<>(Registries.TRIM_PATTERN);
        for (String id : new String[] {"sentry", "dune", "coast", "wild", "ward", "eye", "vex", "tide", "snout", "rib", "spire", "wayfinder", "shaper", "silence", "raiser", "host"}) {
            patterns.register(new ResourceLocation(id), new net.minecraft.world.item.armortrim.TrimPattern(new ResourceLocation(id)));
        }
        MappedRegistry<net.minecraft.world.item.armortrim.TrimMaterial> materials = new MappedRegistry<>(Registries.TRIM_MATERIAL);
        for (String id : new String[] {"quartz", "iron", "netherite", "redstone", "copper", "gold", "emerald", "diamond", "lapis", "amethyst"}) {
            materials.register(new ResourceLocation(id), new net.minecraft.world.item.armortrim.TrimMaterial(id));
        }
        // the world's structures: placed by hand (the newchunk verb), in no registry
        new MappedRegistry<>(Registries.STRUCTURE);
        // the world's biomes: the stand-in's world is plains
        MappedRegistry<net.minecraft.world.level.biome.Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        // Plains and the five Nether biomes only, far fewer than Minecraft's.
        biomes.register(new ResourceLocation("plains"), net.minecraft.world.level.biome.Biome.PLAINS);
        // part 090: the Nether's biomes, which its reactor paints into a chunk
        for (String id : new String[] {"nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas"}) {
            biomes.register(new ResourceLocation(id), new net.minecraft.world.level.biome.Biome(false, 2.0F));
        }
    }

    private RegistryAccess() {
    }

    /** The registries of a world as they stand once loaded (the same registries here). */
    public static final class Frozen extends RegistryAccess {
        public static final Frozen INSTANCE = new Frozen();

        private Frozen() {
        }
    }

    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        @SuppressWarnings("unchecked")
        Registry<E> registry = (Registry<E>) MappedRegistry.byKey((ResourceKey) key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.location());
        }
        return registry;
    }

    /** A registry whose entries come from data files. */
    private static final class DataRegistry<T> extends MappedRegistry<T> {
        private final Function<JsonObject, T> reader;

        DataRegistry(ResourceKey<? extends Registry<T>> key, Function<JsonObject, T> reader) {
            super(key);
            this.reader = reader;
        }

        /** A key with a data file counts as there, as in the game, where the data is loaded before it is asked for. */
        @Override
        public boolean containsKey(ResourceLocation id) {
            return getHolder(ResourceKey.create(key(), id)).isPresent();
        }

        /**
         * An entry is read and registered only when first asked for by key, so iteration, keySet
         * and getId show only those already asked for; Minecraft's data registries hold every
         * entry once loaded.
         */
        @Override
        public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entry) {
            if (!super.containsKey(entry.location())) {
                String path = "data/" + entry.location().getNamespace() + "/" + key().location().getPath() + "/" + entry.location().getPath() + ".json";
                try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
                    if (in != null) {
                        register(entry.location(), reader.apply(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.getHolder(entry);
        }
    }

    /** The registry with the key, if there is one. */
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        @SuppressWarnings("unchecked")
        Registry<E> registry = (Registry<E>) MappedRegistry.byKey((ResourceKey) key);
        return Optional.ofNullable(registry);
    }
}
