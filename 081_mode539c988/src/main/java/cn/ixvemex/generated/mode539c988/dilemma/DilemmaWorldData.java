/*
 * Persists the rail scenes and per-player reward counters in the level's saved data under a single
 * key. get loads the stored tag through read on first access, or creates an empty instance when
 * none exists. save writes the same keys read expects, so the two must change together. Scenario
 * holds each scene's origin, facing, variant, progress state and captive UUIDs.
 */
package cn.ixvemex.generated.mode539c988.dilemma;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class DilemmaWorldData extends SavedData {
    /**
     * Values for Scenario.state, stored as plain ints.
     */
    public static final int WAITING = 0, COUNTDOWN = 1, AFTER_TRAIN = 2, FINISHED = 3;
    private static final String DATA_KEY = "mod_e539c988_trolley_dilemmas_v1";
    public final List<Scenario> scenarios = new ArrayList<>();
    /**
     * Maps a player UUID to a counter; values loaded from disk are reduced to 0..9.
     */
    public final Map<UUID, Integer> rewardProgress = new HashMap<>();

    public static DilemmaWorldData get(ServerLevel level) {
        // The factory passes null as the data fixer type, so stored tags are read as they are.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DilemmaWorldData::new, DilemmaWorldData::read, null),
                DATA_KEY);
    }

    private static DilemmaWorldData read(CompoundTag tag, HolderLookup.Provider registry) {
        DilemmaWorldData data = new DilemmaWorldData();
        // Type 10 is the NBT compound id; a list stored with another element type comes back
        // empty.
        var list = tag.getList("Scenarios", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            Scenario scene = new Scenario(new BlockPos(e.getInt("X"), e.getInt("Y"), e.getInt("Z")),
                    e.getInt("Facing"));
            scene.state = e.getInt("State");
            scene.ticks = e.getInt("Ticks");
            scene.leftSelected = e.getBoolean("LeftSelected");
            // byId turns an unknown or missing id into CLASSIC.
            scene.variant = DilemmaVariant.byId(e.getString("Variant"));
            var ids = e.getList("Captives", 10);
            for (int j = 0; j < ids.size(); j++) {
                CompoundTag id = ids.getCompound(j);
                // Entries without an Id UUID are skipped.
                if (id.hasUUID("Id")) scene.captives.add(id.getUUID("Id"));
            }
            data.scenarios.add(scene);
        }
        var rewards = tag.getList("RewardProgress", 10);
        for (int i = 0; i < rewards.size(); i++) {
            CompoundTag entry = rewards.getCompound(i);
            if (entry.hasUUID("Player")) data.rewardProgress.put(
                    entry.getUUID("Player"), Math.floorMod(entry.getInt("Count"), 10));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registry) {
        var list = new ListTag();
        for (Scenario scene : scenarios) {
            CompoundTag e = new CompoundTag();
            e.putInt("X", scene.origin.getX());
            e.putInt("Y", scene.origin.getY());
            e.putInt("Z", scene.origin.getZ());
            e.putInt("Facing", scene.facing);
            e.putInt("State", scene.state);
            e.putInt("Ticks", scene.ticks);
            e.putBoolean("LeftSelected", scene.leftSelected);
            e.putString("Variant", scene.variant.id);
            var ids = new ListTag();
            for (UUID uuid : scene.captives) {
                CompoundTag id = new CompoundTag();
                id.putUUID("Id", uuid);
                ids.add(id);
            }
            e.put("Captives", ids);
            list.add(e);
        }
        tag.put("Scenarios", list);
        var rewards = new ListTag();
        for (var entry : rewardProgress.entrySet()) {
            CompoundTag item = new CompoundTag();
            item.putUUID("Player", entry.getKey());
            item.putInt("Count", entry.getValue());
            rewards.add(item);
        }
        tag.put("RewardProgress", rewards);
        return tag;
    }

    public static final class Scenario {
        public final BlockPos origin;
        public final int facing;
        public final List<UUID> captives = new ArrayList<>();
        public int state = WAITING; public int ticks;
        public boolean leftSelected; public DilemmaVariant variant = DilemmaVariant.CLASSIC;
        /**
         * The transient keyword has no effect on NBT; these two fields are simply left out of save
         * and start false.
         */
        public transient boolean leverStateKnown;
        public transient boolean observedLeverPowered;

        public Scenario(BlockPos origin, int facing) {
            // immutable copies a mutable position, so later changes to the caller's BlockPos do
            // not move the scene.
            this.origin = origin.immutable();
            // facing is a 2D data value as read by Direction.from2DDataValue: 0 south, 1 west, 2
            // north, 3 east.
            this.facing = facing;
        }
        public Scenario(BlockPos origin, int facing, DilemmaVariant variant) {
            this(origin, facing);
            this.variant = variant;
        }
    }
}
