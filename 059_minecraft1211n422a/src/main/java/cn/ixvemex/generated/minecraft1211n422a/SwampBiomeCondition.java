/*
 * Loot condition that passes only when the loot origin lies in a biome whose registry path
 * contains "swamp", ignoring the namespace. It carries no settings.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.datafixers.util.Unit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.phys.Vec3;

/**
 * Loot condition for biomes whose id path contains "swamp".
 */
public final class SwampBiomeCondition implements LootItemCondition {
    /**
     * Codec.EMPTY stores nothing, so decoding builds a new condition and encoding writes only the
     * unit value.
     */
    public static final MapCodec<SwampBiomeCondition> CODEC = Codec.EMPTY.xmap(
            unit -> new SwampBiomeCondition(),
            condition -> Unit.INSTANCE
    );

    @Override
    public LootItemConditionType getType() {
        return GeneratedMod.SWAMP_BIOME_CONDITION.get();
    }

    @Override
    public boolean test(LootContext context) {
        Vec3 origin = context.getParamOrNull(LootContextParams.ORIGIN);
        // Without an origin, the condition fails rather than picking a position.
        if (origin == null) {
            return false;
        }

        ServerLevel level = context.getLevel();
        Holder<Biome> biome = level.getBiome(BlockPos.containing(origin));
        // unwrapKey is empty for a holder without a registry key, which counts as not a swamp. A
        // path such as "mangrove_swamp" matches.
        return biome.unwrapKey()
                .map(key -> key.location().getPath().contains("swamp"))
                .orElse(false);
    }
}
