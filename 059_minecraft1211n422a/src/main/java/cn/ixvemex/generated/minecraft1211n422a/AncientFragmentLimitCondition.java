/*
 * A loot condition that passes only when the loot origin lies inside a valid ancient city
 * structure that still has a free slot in the per-level fragment counter. test resolves the
 * ancient city structure from the level's registry and finds the structure start at the origin
 * block. It then asks AncientFragmentSavedData to claim a slot, keyed by the start's chunk
 * position. Every passing test therefore uses up one of that structure's slots.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.datafixers.util.Unit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.phys.Vec3;

public final class AncientFragmentLimitCondition implements LootItemCondition {

    private static final ResourceKey<Structure> ANCIENT_CITY = ResourceKey.create(
            Registries.STRUCTURE,
            ResourceLocation.withDefaultNamespace("ancient_city")
    );

    /**
     * The condition has no settings, so the codec reads and writes nothing: decoding any input
     * makes a fresh condition, encoding gives Unit, and all instances behave the same.
     */
    public static final MapCodec<AncientFragmentLimitCondition> CODEC = Codec.EMPTY
            .<AncientFragmentLimitCondition>xmap(
                    unit -> new AncientFragmentLimitCondition(),
                    condition -> Unit.INSTANCE
            );

    @Override
    public LootItemConditionType getType() {
        return GeneratedMod.ANCIENT_FRAGMENT_LIMIT_CONDITION.get();
    }

    @Override
    public boolean test(LootContext context) {
        // With no origin there is no position to look up, so the condition fails instead of
        // throwing.
        Vec3 origin = context.getParamOrNull(LootContextParams.ORIGIN);
        if (origin == null) {
            return false;
        }
        ServerLevel level = context.getLevel();
        Structure structure = level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .get(ANCIENT_CITY);
        // A null here means the structure registry has no entry for the ancient city key, so
        // nothing can match.
        if (structure == null) {
            return false;
        }
        // BlockPos.containing floors the origin to the block that contains it, for example (10.7,
        // -30.2, 4.0) becomes (10, -31, 4).
        StructureStart start = level.structureManager()
                .getStructureAt(BlockPos.containing(origin), structure);
        if (start == null || !start.isValid()) {
            return false;
        }
        // The claim changes saved state, so it runs only after every lookup above has succeeded; a
        // failed lookup never uses up a slot.
        return AncientFragmentSavedData.get(level).tryClaim(start.getChunkPos().toLong());
    }
}
