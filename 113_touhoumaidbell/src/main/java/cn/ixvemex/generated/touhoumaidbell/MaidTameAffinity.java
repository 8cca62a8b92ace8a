/*
 * Stores a tame chance in percent, from 1 to 100 and starting at 1, plus the last petting tick of
 * each player, in a compound under TAG in the entity's persistent data. Readers never create that
 * compound; writers fetch or create it, update it and put it back.
 */
package cn.ixvemex.generated.touhoumaidbell;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public final class MaidTameAffinity {

    public static final int INITIAL = 1;
    public static final int MAX = 100;

    private static final String TAG = "WineFoxTameAffinity";
    private static final String KEY_CHANCE = "Chance";
    private static final String KEY_PET_CD = "PetCooldowns";

    /** 同一玩家两次摸头至少间隔 60 秒（20 tick/秒）。 */
    public static final int PET_COOLDOWN_TICKS = 20 * 60;

    private MaidTameAffinity() {
    }

    /**
     * Clamped on read, so a stored 0 reads as 1 and anything above 100 reads as 100.
     */
    public static int chance(LivingEntity entity) {
        CompoundTag root = entity.getPersistentData();
        if (root.get(TAG) instanceof CompoundTag tag && tag.contains(KEY_CHANCE)) {
            return Mth.clamp(tag.getInt(KEY_CHANCE), INITIAL, MAX);
        }
        return INITIAL;
    }

    public static int add(LivingEntity entity, int delta) {
        // Floors at INITIAL: chance 20 with delta -50 gives 1, and 95 with delta 10 gives 100.
        int value = Mth.clamp(chance(entity) + delta, INITIAL, MAX);
        CompoundTag root = entity.getPersistentData();
        Tag existing = root.get(TAG);
        CompoundTag tag = existing instanceof CompoundTag ct ? ct : new CompoundTag();
        tag.putInt(KEY_CHANCE, value);
        // Putting the compound back is what attaches a freshly created one; an existing one is
        // simply re-put as the same object.
        root.put(TAG, tag);
        return value;
    }

    /** 距下次允许摸头的剩余 tick；为 0 时可摸头。 */
    public static long petCooldownLeft(LivingEntity entity, UUID playerId, long currentTick) {
        CompoundTag root = entity.getPersistentData();
        if (root.get(TAG) instanceof CompoundTag tag
                && tag.get(KEY_PET_CD) instanceof CompoundTag cd
                && cd.contains(playerId.toString())) {
            long last = cd.getLong(playerId.toString());
            // With last 1000 and current 1500 this returns 1000+1200-1500 = 700, and from tick
            // 2200 on it returns 0.
            return Math.max(0L, last + PET_COOLDOWN_TICKS - currentTick);
        }
        return 0L;
    }

    public static void markPetted(LivingEntity entity, UUID playerId, long currentTick) {
        CompoundTag root = entity.getPersistentData();
        Tag existing = root.get(TAG);
        CompoundTag tag = existing instanceof CompoundTag ct ? ct : new CompoundTag();
        Tag cdExisting = tag.get(KEY_PET_CD);
        CompoundTag cd = cdExisting instanceof CompoundTag cct ? cct : new CompoundTag();
        // Keyed by the UUID string, which overwrites that player's earlier tick.
        cd.putLong(playerId.toString(), currentTick);
        tag.put(KEY_PET_CD, cd);
        root.put(TAG, tag);
    }
}
