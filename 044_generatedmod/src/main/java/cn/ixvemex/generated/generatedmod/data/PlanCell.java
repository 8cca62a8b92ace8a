/*
 * Holds the painting data for one plan grid cell: an optional biome id, an entity filter with a
 * forced-entity list, and a structure filter with a forced-structure list. Fields are public and
 * mutable. PlanProfile creates and edits cells, uses isEmpty to decide when to drop one, and calls
 * normalize to repair field values.
 */
package cn.ixvemex.generated.generatedmod.data;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PlanCell {
    public int x;
    public int z;
    public String biome = "";
    public FilterMode entityMode = FilterMode.NONE;
    /**
     * Insertion-ordered sets keep ids in the order they were added and collapse duplicates.
     */
    public Set<String> entities = new LinkedHashSet<>();
    public Set<String> forcedEntities = new LinkedHashSet<>();
    public int forcedEntityWeight = 50;
    public int forcedEntityHeight = 64;
    public FilterMode structureMode = FilterMode.NONE;
    public Set<String> structures = new LinkedHashSet<>();
    public Set<String> forcedStructures = new LinkedHashSet<>();
    public int forcedStructureWeight = 50;

    public PlanCell() {
    }

    public PlanCell(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public PlanCell(int x, int z, String biome) {
        this(x, z);
        this.biome = biome;
    }

    /**
     * Every set is rebuilt, so editing the copy's collections never changes this cell.
     */
    public PlanCell copy() {
        PlanCell copy = new PlanCell(x, z, biome);
        copy.entityMode = entityMode;
        copy.entities = new LinkedHashSet<>(entities);
        copy.forcedEntities = new LinkedHashSet<>(forcedEntities);
        copy.forcedEntityWeight = forcedEntityWeight;
        copy.forcedEntityHeight = forcedEntityHeight;
        copy.structureMode = structureMode;
        copy.structures = new LinkedHashSet<>(structures);
        copy.forcedStructures = new LinkedHashSet<>(forcedStructures);
        copy.forcedStructureWeight = forcedStructureWeight;
        return copy;
    }

    public boolean hasBiome() {
        return biome != null && !biome.isBlank();
    }

    public boolean hasEntityRule() {
        // A mode other than NONE counts as a rule even with no ids, and ids count as a rule even
        // under NONE.
        return entityMode != FilterMode.NONE || !entities.isEmpty();
    }

    public boolean hasForcedEntityRule() {
        return !forcedEntities.isEmpty();
    }

    public boolean hasStructureRule() {
        return structureMode != FilterMode.NONE || !structures.isEmpty();
    }

    public boolean hasForcedStructureRule() {
        return !forcedStructures.isEmpty();
    }

    /**
     * Weights and height are not checked, so a cell that differs from the defaults only in those
     * numbers still counts as empty.
     */
    public boolean isEmpty() {
        return !hasBiome() && !hasEntityRule() && !hasForcedEntityRule()
                && !hasStructureRule() && !hasForcedStructureRule();
    }

    /**
     * Null fields become defaults and null or blank ids are removed. Weights pass through
     * clampWeight, and the entity height is clamped to PlanProfile's height range, so 500 becomes
     * 319.
     */
    public void normalize() {
        biome = biome == null ? "" : biome.strip();
        if (entityMode == null) {
            entityMode = FilterMode.NONE;
        }
        if (entities == null) {
            entities = new LinkedHashSet<>();
        } else {
            entities.removeIf(id -> id == null || id.isBlank());
        }
        if (forcedEntities == null) {
            forcedEntities = new LinkedHashSet<>();
        } else {
            forcedEntities.removeIf(id -> id == null || id.isBlank());
        }
        forcedEntityWeight = clampWeight(forcedEntityWeight);
        forcedEntityHeight = PlanProfile.clampForceHeight(forcedEntityHeight);

        if (structureMode == null) {
            structureMode = FilterMode.NONE;
        }
        if (structures == null) {
            structures = new LinkedHashSet<>();
        } else {
            structures.removeIf(id -> id == null || id.isBlank());
        }
        if (forcedStructures == null) {
            forcedStructures = new LinkedHashSet<>();
        } else {
            forcedStructures.removeIf(id -> id == null || id.isBlank());
        }
        forcedStructureWeight = clampWeight(forcedStructureWeight);
    }

    /**
     * Non-positive weights fall back to 50 rather than the 1 that PlanProfile.clampForceWeight
     * gives, and anything above 100 is capped: 0 becomes 50, 75 stays 75, 250 becomes 100.
     */
    private static int clampWeight(int weight) {
        if (weight <= 0) {
            return 50;
        }
        return Math.max(1, Math.min(100, weight));
    }
}
