/*
 * Keeps a marker as a plain entity tag and, for marked living entities, pins the f_19600_ effect
 * at a fixed infinite-duration level. has, mark and unmark each do nothing harmful on null.
 * lockPower calls has first, so unmarked entities are never touched.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 「强欲大罪司教」标签。
 *
 *   1. has / mark / unmark：基于实体标签（无需自定 NBT）；
 *   2. lockPower：把带标签生物的力量效果锁在 amplifier 29（30 级）。
 */
public final class RegulusTags {

    private RegulusTags() {}

    /** 中文标签；作为实体标签持久化。 */
    public static final String GREED_ARCHBISHOP = "强欲大罪司教";

    /** 被锁定的力量等级（显示口径）。 */
    public static final double LOCKED_POWER_LEVEL = 30.0;

    /** 力量效果 amplifier 取值：30 级 → amplifier 29。 */
    public static final int LOCKED_POWER_AMPLIFIER = 29;

    /**
     * Returns false for null. mark and unmark likewise skip null, so callers can pass an entity
     * that may be absent.
     */
    public static boolean has(Entity e) {
        return e != null && e.m_19880_().contains(GREED_ARCHBISHOP);
    }

    public static void mark(Entity e) {
        if (e != null) e.m_20049_(GREED_ARCHBISHOP);
    }

    public static void unmark(Entity e) {
        if (e != null) e.m_20137_(GREED_ARCHBISHOP);
    }

    /**
     * 把该标记生物的力量状态效果锁在 30 级（amplifier = 29）。
     *
     * 若当前效果不是无限时长的 amplifier 29，就移除后重新施加。
     *
     * @return 实体带有该标签时为 true
     */
    public static boolean lockPower(LivingEntity e) {
        if (!has(e)) return false;
        MobEffectInstance cur = e.m_21124_(MobEffects.f_19600_);
        // Returns early when the effect is already correct. Any mismatch is removed and reapplied:
        // a finite duration, another amplifier, or no effect at all. For example, a level-2 effect
        // is replaced by amplifier 29.
        if (cur != null && cur.m_267577_() && cur.m_19564_() == LOCKED_POWER_AMPLIFIER) {
            return true; // 已正确锁死
        }
        e.m_21195_(MobEffects.f_19600_);
        // The trailing false, false, true follow MobEffectInstance's ambient, visible and showIcon
        // parameters.
        e.m_7292_(new MobEffectInstance(
                MobEffects.f_19600_,
                -1, // 无限时长
                LOCKED_POWER_AMPLIFIER,
                false, false, true));
        return true;
    }
}
