/*
 * Moves registry names from the old namespace onto current ids. register adds aliases to the
 * block, item, block entity and piece registers. Kept names keep their path under the mod's own
 * id, and retired names point to fixed vanilla blocks. blockTarget gives the same block mapping as
 * a direct lookup.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public final class LegacyMappings {
    public static final String OLD_MOD_ID = "mod_ed266e74";
    /**
     * Each name here is aliased twice, as a block and as an item, under the same path in the new
     * namespace.
     */
    public static final Set<String> RETAINED_BLOCKS = Set.of("weathered_limestone", "serpent_scalestone", "mossy_ancient_stone", "glimmer_scalestone", "shed_pattern_stone", "lich_mural", "limestone_stairs", "limestone_slab", "sealed_niche");
    /**
     * The targets go through ResourceLocation.parse, so each one must be a valid namespaced id.
     */
    private static final Map<String, String> RETIRED_BLOCKS = Map.of("giant_cloud", "minecraft:white_wool", "giant_mossy_cobblestone", "minecraft:mossy_cobblestone", "giant_canopy_log", "minecraft:oak_log", "giant_canopy_leaves", "minecraft:oak_leaves", "giant_roots", "minecraft:rooted_dirt", "naga_gate", "minecraft:air");

    private LegacyMappings() {}

    public static void register(IEventBus bus) {
        for (String name : RETAINED_BLOCKS) {
            ResourceLocation old = ResourceLocation.fromNamespaceAndPath(OLD_MOD_ID, name);
            GeneratedMod.BLOCKS.addAlias(old, GeneratedMod.id(name));
            GeneratedMod.ITEMS.addAlias(old, GeneratedMod.id(name));
        }
        RETIRED_BLOCKS.forEach((retiredName, target) -> {
            ResourceLocation oldRetired = ResourceLocation.fromNamespaceAndPath(OLD_MOD_ID, retiredName);
            GeneratedMod.BLOCKS.addAlias(oldRetired, ResourceLocation.parse(target));
            GeneratedMod.ITEMS.addAlias(oldRetired, ResourceLocation.parse(target));
        });
        // sealed_niche is the only name that also gets a block entity alias.
        GeneratedMod.BLOCK_ENTITIES.addAlias(ResourceLocation.fromNamespaceAndPath(OLD_MOD_ID, "sealed_niche"), GeneratedMod.id("sealed_niche"));
        for (String piece : Set.of("serpents_court", "renewed_landmark", "grand_landmark")) {
            GeneratedMod.PIECES.addAlias(ResourceLocation.fromNamespaceAndPath(OLD_MOD_ID, piece), GeneratedMod.id(piece));
        }
    }

    /**
     * Returns null for a foreign namespace or an unknown path. For example,
     * mod_ed266e74:giant_roots gives minecraft:rooted_dirt, and mod_ed266e74:lich_mural gives the
     * mod's own lich_mural id.
     */
    public static ResourceLocation blockTarget(ResourceLocation old) {
        if (!OLD_MOD_ID.equals(old.getNamespace())) return null;
        if (RETAINED_BLOCKS.contains(old.getPath())) return GeneratedMod.id(old.getPath());
        String fallback = RETIRED_BLOCKS.get(old.getPath());
        return fallback == null ? null : ResourceLocation.parse(fallback);
    }
}
