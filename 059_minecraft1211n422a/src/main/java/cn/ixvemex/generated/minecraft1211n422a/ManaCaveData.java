/*
 * Keeps, for each server level, a saved list of mana cave positions and marks some of them as
 * large. Callers report caves through add, which merges any report within 64 blocks of a stored
 * cave into that cave. nearest, isLarge and isNearCave answer queries against the stored list. All
 * public instance methods and save share the instance lock, and each change made by add calls
 * setDirty so the level writes the data out.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class ManaCaveData extends SavedData {
    private static final String FILE_NAME = "dimensional_mana_mana_caves";

    private static final Factory<ManaCaveData> FACTORY = new Factory<>(
            ManaCaveData::new, ManaCaveData::load, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    private final List<BlockPos> caves = new ArrayList<>();
    /**
     * This is a subset of caves. save writes the large flag once per entry of caves, so only
     * positions that are also in caves persist.
     */
    private final Set<BlockPos> largeCaves = new HashSet<>();

    public static ManaCaveData get(final ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, FILE_NAME);
    }

    /**
     * A report closer than 64 blocks to a stored cave is not added; a large report instead
     * upgrades that cave. Example: with (0,64,0) stored, adding (30,64,40) gives 900+1600=2500,
     * which is below 4096, so the two merge. setDirty runs only if the upgrade changed the set.
     */
    public synchronized void add(final BlockPos pos, final boolean large) {
        for (final BlockPos existing : caves) {
            if (existing.distSqr(pos) < 64.0 * 64.0) {
                if (large && largeCaves.add(existing)) {
                    setDirty();
                }
                return;
            }
        }
        final BlockPos immutable = pos.immutable();
        caves.add(immutable);
        if (large) {
            largeCaves.add(immutable);
        }
        setDirty();
    }

    /**
     * Scans every cave for the smallest squared distance. On a tie the earlier-added cave is kept,
     * and an empty list gives Optional.empty.
     */
    public synchronized Optional<BlockPos> nearest(final BlockPos origin) {
        BlockPos result = null;
        double best = Double.MAX_VALUE;
        for (final BlockPos cave : caves) {
            final double score = cave.distSqr(origin);
            if (score < best) {
                best = score;
                result = cave;
            }
        }
        return Optional.ofNullable(result);
    }

    public synchronized boolean isLarge(final BlockPos cave) {
        return largeCaves.contains(cave);
    }

    public synchronized boolean isNearCave(final BlockPos pos, final int radius) {
        // The radius is widened to long before squaring, so a large radius cannot overflow int. A
        // radius of 48 gives 2304, and the comparison uses <=, so a cave exactly on the boundary
        // counts as near.
        final long radiusSquared = (long) radius * radius;
        for (final BlockPos cave : caves) {
            if (cave.distSqr(pos) <= radiusSquared) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        final ListTag list = new ListTag();
        for (final BlockPos cave : caves) {
            final CompoundTag entry = new CompoundTag();
            entry.putInt("x", cave.getX());
            entry.putInt("y", cave.getY());
            entry.putInt("z", cave.getZ());
            entry.putBoolean("large", largeCaves.contains(cave));
            list.add(entry);
        }
        tag.put("caves", list);
        return tag;
    }

    private static ManaCaveData load(final CompoundTag tag, final HolderLookup.Provider registries) {
        final ManaCaveData data = new ManaCaveData();
        // If the caves key is missing, the list is empty and the data starts empty. Entries are
        // rebuilt in saved order with fresh BlockPos objects; since BlockPos equality is by
        // coordinates, isLarge still matches them.
        final ListTag list = tag.getList("caves", Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            final CompoundTag entry = list.getCompound(index);
            final BlockPos pos = new BlockPos(
                    entry.getInt("x"), entry.getInt("y"), entry.getInt("z"));
            data.caves.add(pos);
            if (entry.getBoolean("large")) {
                data.largeCaves.add(pos);
            }
        }
        return data;
    }
}
