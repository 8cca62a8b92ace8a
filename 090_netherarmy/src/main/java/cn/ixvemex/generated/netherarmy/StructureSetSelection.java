/*
 * Replays, for one chunk, the weighted pick of the structure set that lists a given structure, to
 * tell whether that structure or a sibling gets the chunk. isSelectedForThisChunk first finds the
 * sole owning set. It then seeds a random from the world seed and chunk coordinates and draws
 * weighted entries until the structure itself comes up or a sibling wins. In fast mode a sibling
 * wins at once when picked; otherwise it wins only if it has a valid generation point here.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * Decides whether the {@code StructureSet} owning this {@code Structure} picks it for a given chunk, by repeating
 * the set's weighted selection seeded with the chunk's large-feature seed.
 */
final class StructureSetSelection {
    private StructureSetSelection() {
    }

    /**
     * Returns true when the structure is picked or the roll does not apply, false when another
     * entry takes the chunk.
     */
    static boolean isSelectedForThisChunk(final Structure.GenerationContext context, final Structure self,
            final boolean fastQuery) {
        // Only a single owning set with random-spread placement gets the weighted roll; otherwise the structure is allowed.
        // With fastQuery the first roll decides; otherwise picked entries that cannot generate are dropped and the roll repeats.
        Registry<StructureSet> structureSets = context.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        StructureSet owningSet = null;
        // Counts the sets listing the structure; the break keeps a set that lists it twice from
        // counting twice.
        int owningSetCount = 0;
        for (Holder<StructureSet> holder : structureSets.holders().toList()) {
            StructureSet set = holder.value();
            for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                if (entry.structure().value() == self) {
                    owningSet = set;
                    owningSetCount++;
                    break;
                }
            }
        }
        // With no owning set the count check short-circuits before owningSet, still null, is read.
        if (owningSetCount != 1 || !(owningSet.placement() instanceof RandomSpreadStructurePlacement)) {
            return true;
        }

        // A mutable copy, since losing siblings are removed between rolls.
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<StructureSet.StructureSelectionEntry>(owningSet.structures());
        if (entries.size() == 1) {
            return true;
        }

        int totalWeight = 0;
        for (StructureSet.StructureSelectionEntry entry : entries) {
            totalWeight += entry.weight();
        }

        // setLargeFeatureSeed replaces the initial seed 0, so a given chunk of a given world
        // always yields the same sequence of rolls.
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        ChunkPos chunkPos = context.chunkPos();
        random.setLargeFeatureSeed(context.seed(), chunkPos.x, chunkPos.z);

        while (!entries.isEmpty()) {
            int roll = random.nextInt(totalWeight);
            int selectedIndex = 0;
            // Subtracts weights until the roll goes negative. With weights 3 and 1 (total 4), a
            // roll of 2 becomes -1 at the first entry and picks index 0. A roll of 3 becomes 0
            // there, then -1 at the second entry, and picks index 1.
            for (int i = 0; i < entries.size(); ++i) {
                roll -= entries.get(i).weight();
                if (roll < 0) {
                    selectedIndex = i;
                    break;
                }
            }

            StructureSet.StructureSelectionEntry selected = entries.get(selectedIndex);
            if (selected.structure().value() == self) {
                return true;
            }
            if (fastQuery) {
                return false;
            }
            Structure other = selected.structure().value();
            // Same context, except that the biome check uses the sibling's own biome set.
            Structure.GenerationContext otherContext = new Structure.GenerationContext(context.registryAccess(),
                    context.chunkGenerator(), context.biomeSource(), context.randomState(),
                    context.structureTemplateManager(), context.seed(), context.chunkPos(), context.heightAccessor(),
                    other.biomes()::contains);
            if (other.findValidGenerationPoint(otherContext).isPresent()) {
                return false;
            }

            // Dropping the sibling and its weight means the next roll, drawn from the same random
            // stream, ranges only over the remaining entries.
            totalWeight -= selected.weight();
            entries.remove(selectedIndex);
        }
        return false;
    }
}
