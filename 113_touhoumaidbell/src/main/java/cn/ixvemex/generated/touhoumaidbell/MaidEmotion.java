/*
 * Keeps two values per entity, trust and fear, each clamped to 0..100, in a compound stored under
 * TAG inside the entity's persistent data. Reads call tag with create false, so looking at an
 * entity never adds the compound, and missing keys fall back to 20 trust and 0 fear. Every write
 * goes through set, which clamps both values, creates the compound if needed and, for maids,
 * passes the new fear to CuteActivityCompat.mirrorHeart.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * 女仆情绪状态：信任度（0-100）与惊恐度（0-100）。
 * <p>
 * 两项都存到实体 persistentData。
 */
public final class MaidEmotion {

    public static final int MAX = 100;
    public static final int DEFAULT_TRUST = 20;
    /** 初始惊恐度。 */
    public static final int DEFAULT_FEAR = 0;
    private static final String TAG = "VividWineFoxEmotion";
    private static final String KEY_TRUST = "Trust";
    private static final String KEY_FEAR = "Fear";

    private MaidEmotion() {
    }

    /**
     * Stored values are clamped again on read, so out-of-range data still yields 0..100.
     */
    public static int trust(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        if (tag != null && tag.contains(KEY_TRUST)) {
            return Mth.clamp(tag.getInt(KEY_TRUST), 0, MAX);
        }
        return DEFAULT_TRUST;
    }

    public static int fear(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        if (tag != null && tag.contains(KEY_FEAR)) {
            return Mth.clamp(tag.getInt(KEY_FEAR), 0, MAX);
        }
        return DEFAULT_FEAR;
    }

    public static void set(LivingEntity entity, int trust, int fear) {
        int t = Mth.clamp(trust, 0, MAX);
        int f = Mth.clamp(fear, 0, MAX);
        CompoundTag tag = tag(entity, true);
        tag.putInt(KEY_TRUST, t);
        tag.putInt(KEY_FEAR, f);
        // 惊恐度同步到 CuteActivity 兼容层。
        if (entity instanceof EntityMaid maid) {
            CuteActivityCompat.mirrorHeart(maid, f);
        }
    }

    /**
     * Rewrites both values: trust 95 with delta 10 gives 105, clamped to 100, while fear is
     * re-read and written back unchanged, and 100 is returned.
     */
    public static int addTrust(LivingEntity entity, int delta) {
        int value = Mth.clamp(trust(entity) + delta, 0, MAX);
        set(entity, value, fear(entity));
        return value;
    }

    public static int addFear(LivingEntity entity, int delta) {
        int value = Mth.clamp(fear(entity) + delta, 0, MAX);
        set(entity, trust(entity), value);
        return value;
    }

    /**
     * A non-compound tag under TAG counts as absent: null is returned when create is false, and it
     * is replaced by an empty compound when create is true.
     */
    private static CompoundTag tag(LivingEntity entity, boolean create) {
        CompoundTag root = entity.getPersistentData();
        Tag existing = root.get(TAG);
        if (existing instanceof CompoundTag compound) {
            return compound;
        }
        if (!create) {
            return null;
        }
        CompoundTag fresh = new CompoundTag();
        root.put(TAG, fresh);
        return fresh;
    }
}
