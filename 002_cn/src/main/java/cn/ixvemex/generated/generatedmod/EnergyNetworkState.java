/*
 * Keeps a saved set of lower converter positions whose charge reached the maximum, stored as
 * packed longs in the overworld's data storage. EnergyConverterBlock.updateEnergy adds or removes
 * a position based on its count, and removeConverter drops it when the block goes. Both calls
 * ignore levels outside the microcosm dimensions. isBatteryCharged reports whether at least one
 * position is stored.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Tracks fully powered converters in microcosm dimensions, stored with the overworld's data. */
public final class EnergyNetworkState extends SavedData {
    private static final String DATA_NAME = "generated_mod_energy_network";
    private static final Factory<EnergyNetworkState> FACTORY =
            new Factory<>(EnergyNetworkState::new, EnergyNetworkState::load);

    /**
     * Holds BlockPos.asLong values. Set semantics let add and remove report whether the contents
     * changed.
     */
    private final Set<Long> poweredConverters = new HashSet<>();

    private static EnergyNetworkState load(CompoundTag tag, HolderLookup.Provider provider) {
        EnergyNetworkState state = new EnergyNetworkState();
        // A missing tag reads as an empty array, so fresh data loads as an empty set.
        Arrays.stream(tag.getLongArray("PoweredConverters")).forEach(state.poweredConverters::add);
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putLongArray("PoweredConverters", poweredConverters.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    private static EnergyNetworkState get(MinecraftServer server) {
        // Always uses the overworld's storage, whichever level asks, so every microcosm level
        // shares one instance.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public static boolean isBatteryCharged(MinecraftServer server) {
        // A null server counts as not charged.
        return server != null && !get(server).poweredConverters.isEmpty();
    }

    public static void updateConverter(ServerLevel level, BlockPos position, int energy) {
        if (!MicrocosmDimensions.isMicrocosm(level)) {
            return;
        }

        EnergyNetworkState state = get(level.getServer());
        // Full converters are added and all others removed. Each call returns true only on a real
        // change: a first report of 4 is added and marked dirty, while a repeated 4 changes
        // nothing and is not saved again.
        boolean changed = energy >= EnergyConverterBlock.MAX_ENERGY
                ? state.poweredConverters.add(position.asLong())
                : state.poweredConverters.remove(position.asLong());
        if (changed) {
            state.setDirty();
        }
    }

    public static void removeConverter(ServerLevel level, BlockPos position) {
        // Non-microcosm positions are never added, so there is nothing to remove.
        if (!MicrocosmDimensions.isMicrocosm(level)) {
            return;
        }

        EnergyNetworkState state = get(level.getServer());
        if (state.poweredConverters.remove(position.asLong())) {
            state.setDirty();
        }
    }
}
