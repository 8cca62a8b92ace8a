/*
 * Keeps every residence in a single SavedData stored in the overworld's data storage, and writes
 * each one to NBT and reads it back. All lookups are linear scans over one list in insertion
 * order. add refuses a residence that overlaps an existing one. Block changes are noted by
 * residence id through markChanged, and refreshDirty later runs DecorPointService.recalculate on
 * each noted residence. The dirty id set lives only in memory and is not included in save.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class ResidenceData extends SavedData {
    /**
     * When lookups find more than one match, the first in list order wins. Changes to residences
     * must call setDirty to be saved, while dirtyResidences is separate and unrelated to that
     * saved-data flag.
     */
    private static final String STORAGE_ID = "more_than_decoration_residences"; private final List<Residence> residences = new ArrayList<>(); private final Set<UUID> dirtyResidences = new HashSet<>();
    /**
     * Always uses the overworld's storage, so every dimension shares one instance. It loads from
     * disk on first access if a saved tag exists, and otherwise starts empty.
     */
    public static ResidenceData get(MinecraftServer server) { return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(ResidenceData::new, ResidenceData::load), STORAGE_ID); }
    /**
     * The keys must match those written by save. An entry that throws a RuntimeException, such as
     * a dimension string that ResourceLocation.parse rejects, is dropped on its own without
     * stopping the rest of the load.
     */
    public static ResidenceData load(CompoundTag tag, HolderLookup.Provider registries) { ResidenceData data = new ResidenceData(); ListTag list = tag.getList("residences", Tag.TAG_COMPOUND); for (int index = 0; index < list.size(); index++) { CompoundTag entry = list.getCompound(index); try { ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(entry.getString("dimension"))); data.residences.add(Residence.load(entry.getUUID("id"), entry.getUUID("owner"), entry.getString("name"), dimension, entry.getInt("min_x"), entry.getInt("min_y"), entry.getInt("min_z"), entry.getInt("max_x"), entry.getInt("max_y"), entry.getInt("max_z"), entry.getInt("current"), entry.getInt("highest"), entry.getInt("cores"), entry.getBoolean("protected"), entry.getBoolean("undestroyable"))); } catch (RuntimeException ignored) { /* malformed entries are skipped */ } } return data; }
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) { ListTag list = new ListTag(); for (Residence residence : residences) { CompoundTag entry = new CompoundTag(); entry.putUUID("id", residence.id()); entry.putUUID("owner", residence.owner()); entry.putString("name", residence.name()); entry.putString("dimension", residence.dimension().location().toString()); entry.putInt("min_x", residence.minX()); entry.putInt("min_y", residence.minY()); entry.putInt("min_z", residence.minZ()); entry.putInt("max_x", residence.maxX()); entry.putInt("max_y", residence.maxY()); entry.putInt("max_z", residence.maxZ()); entry.putInt("current", residence.currentDecorPoint()); entry.putInt("highest", residence.highestDecorPoint()); entry.putInt("cores", residence.decorCoreCount()); entry.putBoolean("protected", residence.protectedResidence()); entry.putBoolean("undestroyable", residence.undestroyable()); list.add(entry); } tag.put("residences", list); return tag; }
    /**
     * Returns an unmodifiable snapshot, so callers cannot change the stored list through it.
     */
    public List<Residence> all() { return List.copyOf(residences); }
    public Residence find(UUID id) { for (Residence residence : residences) if (residence.id().equals(id)) return residence; return null; }
    /**
     * Checks both the dimension and the position, and returns null when no residence contains the
     * point.
     */
    public Residence findContaining(ServerLevel level, BlockPos pos) { for (Residence residence : residences) if (residence.contains(level.dimension(), pos)) return residence; return null; }
    public List<Residence> ownedBy(UUID owner) { return residences.stream().filter(residence -> residence.owner().equals(owner)).toList(); }
    /**
     * Names are compared case-insensitively, so "Home" and "home" both match. The result can hold
     * several residences.
     */
    public List<Residence> namedFor(UUID owner, String name) { return residences.stream().filter(residence -> residence.owner().equals(owner) && residence.name().equalsIgnoreCase(name)).toList(); }
    /**
     * Compares against every existing residence first. On an overlap it returns false and changes
     * nothing, so nothing is marked for saving.
     */
    public boolean add(Residence residence) { for (Residence existing : residences) if (existing.overlaps(residence)) return false; residences.add(residence); setDirty(); return true; }
    public boolean remove(Residence residence) { boolean removed = residences.remove(residence); if (removed) setDirty(); return removed; }
    public Residence removeById(UUID id) { for (Residence residence : residences) if (residence.id().equals(id)) { residences.remove(residence); setDirty(); return residence; } return null; }
    /**
     * Positions outside all residences are ignored, and repeated changes in one residence collapse
     * into a single id in the set.
     */
    public void markChanged(ServerLevel level, BlockPos pos) { Residence residence = findContaining(level, pos); if (residence != null) dirtyResidences.add(residence.id()); }
    /**
     * The pending ids are copied and the set cleared before recalculating, so ids marked during
     * recalculation wait for the next call instead of changing the set being looped over. An id
     * whose residence was removed, or whose dimension has no loaded level, is dropped and not
     * retried.
     */
    public void refreshDirty(MinecraftServer server) { if (dirtyResidences.isEmpty()) return; Set<UUID> pending = new HashSet<>(dirtyResidences); dirtyResidences.clear(); for (UUID id : pending) { Residence residence = find(id); if (residence == null) continue; ServerLevel level = server.getLevel(residence.dimension()); if (level != null) DecorPointService.recalculate(server, level, residence); } }
}
