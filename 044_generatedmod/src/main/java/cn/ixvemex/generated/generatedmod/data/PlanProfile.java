/*
 * Holds one plan: its id, name, radius, cell size, transition scale and a sparse list of painted
 * cells. A transient map from packed coordinates to cells mirrors that list for lookups and is
 * rebuilt when its size differs from the list's. Paint methods fetch or create a cell and
 * overwrite one rule, while clear methods reset one rule and erase the cell once isEmpty reports
 * nothing left. normalize clamps the settings, drops unusable cells, deduplicates by position and
 * sorts the rest.
 */
package cn.ixvemex.generated.generatedmod.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlanProfile {
    public static final int MIN_RADIUS = 16;
    public static final int MAX_RADIUS = 29_000_000;
    public static final int MIN_CELL_SIZE = 4;
    public static final int MAX_CELL_SIZE = 4096;
    public static final float MIN_TRANSITION_SCALE = 0.0F;
    public static final float MAX_TRANSITION_SCALE = 8.0F;
    public static final int MIN_FORCE_WEIGHT = 1;
    public static final int MAX_FORCE_WEIGHT = 100;
    public static final int DEFAULT_FORCE_WEIGHT = 50;
    public static final int MIN_FORCE_HEIGHT = -64;
    public static final int MAX_FORCE_HEIGHT = 319;
    public static final int DEFAULT_FORCE_HEIGHT = 64;

    public String id = UUID.randomUUID().toString();
    public String name = "新规划";
    public int radius = 4096;
    public int cellSize = 64;
    public float transitionScale = 1.0F;
    public List<PlanCell> cells = new ArrayList<>();

    /**
     * The map is not serialized and is built on first lookup. ensureIndex compares only sizes, so
     * changing a cell's x or z in place, or swapping cells without changing the count, leaves
     * stale keys until normalize or copy rebuilds the map.
     */
    private transient Map<Long, PlanCell> cellIndex;

    public static PlanProfile createDefault(String name) {
        PlanProfile profile = new PlanProfile();
        profile.name = name;
        return profile;
    }

    /**
     * Keeps the same id, and each cell is copied, so edits to the copy never reach this plan.
     */
    public PlanProfile copy() {
        PlanProfile copy = new PlanProfile();
        copy.id = this.id;
        copy.name = this.name;
        copy.radius = this.radius;
        copy.cellSize = this.cellSize;
        copy.transitionScale = this.transitionScale;
        copy.cells = new ArrayList<>();
        for (PlanCell cell : this.cells) {
            copy.cells.add(cell.copy());
        }
        copy.rebuildIndex();
        return copy;
    }

    public PlanProfile duplicate(String suffix) {
        PlanProfile copy = copy();
        copy.id = UUID.randomUUID().toString();
        copy.name = this.name + suffix;
        return copy;
    }

    public PlanCell getCell(int x, int z) {
        ensureIndex();
        return cellIndex.get(key(x, z));
    }

    /**
     * A new cell goes into both the list and the map, keeping their sizes equal so the next
     * ensureIndex does not rebuild.
     */
    public PlanCell getOrCreateCell(int x, int z) {
        ensureIndex();
        long key = key(x, z);
        PlanCell cell = cellIndex.get(key);
        if (cell == null) {
            cell = new PlanCell(x, z);
            cells.add(cell);
            cellIndex.put(key, cell);
        }
        return cell;
    }

    public PlanCell paint(int x, int z, String biome) {
        return paintBiome(x, z, biome);
    }

    public PlanCell paintBiome(int x, int z, String biome) {
        PlanCell cell = getOrCreateCell(x, z);
        // A null biome becomes an empty string. The id is not stripped here; normalize strips it
        // later.
        cell.biome = biome == null ? "" : biome;
        return cell;
    }

    public PlanCell paintEntityRule(int x, int z, FilterMode mode, Collection<String> entityIds) {
        PlanCell cell = getOrCreateCell(x, z);
        cell.entityMode = mode == null ? FilterMode.NONE : mode;
        cell.entities = cleanIds(entityIds);
        return cell;
    }

    public PlanCell paintForcedEntityRule(int x, int z, Collection<String> entityIds, int weight, int height) {
        PlanCell cell = getOrCreateCell(x, z);
        cell.forcedEntities = cleanIds(entityIds);
        // Out-of-range values are clamped: weight 0 becomes 1 and height 400 becomes 319.
        cell.forcedEntityWeight = clampForceWeight(weight);
        cell.forcedEntityHeight = clampForceHeight(height);
        return cell;
    }

    public PlanCell paintStructureRule(int x, int z, FilterMode mode, Collection<String> structureIds) {
        PlanCell cell = getOrCreateCell(x, z);
        cell.structureMode = mode == null ? FilterMode.NONE : mode;
        cell.structures = cleanIds(structureIds);
        return cell;
    }

    public PlanCell paintForcedStructureRule(int x, int z, Collection<String> structureIds, int weight) {
        PlanCell cell = getOrCreateCell(x, z);
        cell.forcedStructures = cleanIds(structureIds);
        cell.forcedStructureWeight = clampForceWeight(weight);
        return cell;
    }

    /**
     * Clearing a cell that was never painted does nothing. Clearing the last rule a cell holds
     * removes the cell from the plan.
     */
    public void clearBiome(int x, int z) {
        PlanCell cell = getCell(x, z);
        if (cell != null) {
            cell.biome = "";
            removeIfEmpty(cell);
        }
    }

    public void clearEntityRule(int x, int z) {
        PlanCell cell = getCell(x, z);
        if (cell != null) {
            cell.entityMode = FilterMode.NONE;
            cell.entities.clear();
            removeIfEmpty(cell);
        }
    }

    public void clearForcedEntityRule(int x, int z) {
        PlanCell cell = getCell(x, z);
        if (cell != null) {
            cell.forcedEntities.clear();
            // Weight and height return to their defaults, so a cell kept for its other rules does
            // not carry old values.
            cell.forcedEntityWeight = DEFAULT_FORCE_WEIGHT;
            cell.forcedEntityHeight = DEFAULT_FORCE_HEIGHT;
            removeIfEmpty(cell);
        }
    }

    public void clearStructureRule(int x, int z) {
        PlanCell cell = getCell(x, z);
        if (cell != null) {
            cell.structureMode = FilterMode.NONE;
            cell.structures.clear();
            removeIfEmpty(cell);
        }
    }

    public void clearForcedStructureRule(int x, int z) {
        PlanCell cell = getCell(x, z);
        if (cell != null) {
            cell.forcedStructures.clear();
            cell.forcedStructureWeight = DEFAULT_FORCE_WEIGHT;
            removeIfEmpty(cell);
        }
    }

    public void erase(int x, int z) {
        ensureIndex();
        PlanCell removed = cellIndex.remove(key(x, z));
        if (removed != null) {
            // PlanCell does not override equals, so this removes the exact instance that was found
            // in the map.
            cells.remove(removed);
        }
    }

    public boolean containsCell(int cellX, int cellZ) {
        long minX = (long) cellX * cellSize;
        long minZ = (long) cellZ * cellSize;
        long maxX = minX + cellSize - 1L;
        long maxZ = minZ + cellSize - 1L;
        // Coordinates are computed in long so large cell indices cannot wrap. A cell is inside
        // when its block range overlaps the square from -radius to radius: with radius 3072 and
        // cell size 128, cell -25 spans -3200 to -3073 and is outside, while cell 24 starts at
        // 3072 and is inside.
        return maxX >= -radius && minX <= radius && maxZ >= -radius && minZ <= radius;
    }

    public void normalize() {
        if (id == null || id.isBlank()) {
            id = UUID.randomUUID().toString();
        }
        if (name == null || name.isBlank()) {
            name = "未命名规划";
        }
        name = name.strip();
        if (name.length() > 48) {
            name = name.substring(0, 48);
        }
        // A NaN or infinite scale is reset to 1.0 first because Math.max and Math.min would carry
        // NaN through unchanged.
        radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
        cellSize = Math.max(MIN_CELL_SIZE, Math.min(MAX_CELL_SIZE, cellSize));
        if (!Float.isFinite(transitionScale)) {
            transitionScale = 1.0F;
        }
        transitionScale = Math.max(MIN_TRANSITION_SCALE, Math.min(MAX_TRANSITION_SCALE, transitionScale));

        if (cells == null) {
            cells = new ArrayList<>();
        }
        // Cells are keyed by position, so when two cells share one the later one in the list wins.
        // Empty cells and cells outside the radius are dropped.
        Map<Long, PlanCell> unique = new HashMap<>();
        for (PlanCell cell : cells) {
            if (cell == null) continue;
            cell.normalize();
            if (!cell.isEmpty() && containsCell(cell.x, cell.z)) {
                unique.put(key(cell.x, cell.z), cell);
            }
        }
        cells = new ArrayList<>(unique.values());
        // HashMap order is arbitrary, so sorting by z then x gives a row-by-row order.
        cells.sort((left, right) -> {
            int zCompare = Integer.compare(left.z, right.z);
            return zCompare != 0 ? zCompare : Integer.compare(left.x, right.x);
        });
        rebuildIndex();
    }

    private void removeIfEmpty(PlanCell cell) {
        if (cell.isEmpty()) {
            erase(cell.x, cell.z);
        }
    }

    private void ensureIndex() {
        if (cellIndex == null || cellIndex.size() != cells.size()) {
            rebuildIndex();
        }
    }

    private void rebuildIndex() {
        cellIndex = new HashMap<>();
        for (PlanCell cell : cells) {
            if (cell != null) {
                cellIndex.put(key(cell.x, cell.z), cell);
            }
        }
    }

    public static int clampForceWeight(int weight) {
        return Math.max(MIN_FORCE_WEIGHT, Math.min(MAX_FORCE_WEIGHT, weight));
    }

    public static int clampForceHeight(int height) {
        return Math.max(MIN_FORCE_HEIGHT, Math.min(MAX_FORCE_HEIGHT, height));
    }

    /**
     * Drops null and blank ids, keeps first-seen order and collapses duplicates. A null collection
     * gives an empty set, and the result is always a new set separate from the caller's
     * collection.
     */
    private static LinkedHashSet<String> cleanIds(Collection<String> ids) {
        LinkedHashSet<String> cleaned = new LinkedHashSet<>();
        if (ids != null) {
            for (String id : ids) {
                if (id != null && !id.isBlank()) {
                    cleaned.add(id);
                }
            }
        }
        return cleaned;
    }

    // Packs the cell coordinates into one long: x in the low 32 bits, z in the high 32 bits.
    private static long key(int x, int z) {
        // Masking before the shift stops a negative x from sign-extending into the z half: x = -1,
        // z = 2 gives 0x00000002FFFFFFFF.
        return ((long) x & 0xFFFF_FFFFL) | (((long) z & 0xFFFF_FFFFL) << 32);
    }
}
