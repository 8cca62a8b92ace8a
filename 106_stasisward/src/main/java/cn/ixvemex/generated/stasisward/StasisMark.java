/*
 * Keeps a timed mark on living entities, stored as a long expiry game tick in their persistent
 * data. apply writes or extends the mark on the server side and adds two status effects for the
 * remaining time. is reports whether the mark has not yet expired, and tick deletes an expired
 * tag. is compares against game time itself, so its result does not depend on tick having run.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** 凝时印记：在实体持久数据中记下到期的游戏时刻。 */
public final class StasisMark {
    public static final String TAG = "bss_stasis_mark";

    private StasisMark() {}

    public static boolean is(LivingEntity entity) {
        var data = entity.getPersistentData();
        // Type 4 requires the tag to be a long; the mark counts only while game time is before the
        // stored tick.
        return data.m_128425_(TAG, 4) && entity.m_9236_().m_46467_() < data.m_128454_(TAG);
    }

    /** 盖印/续印（续印取较晚的到期时刻）；首次盖印时放出粒子。 */
    public static void apply(LivingEntity target, int ticks) {
        if (target.m_9236_().f_46443_) return;
        long now = target.m_9236_().m_46467_();
        var data = target.getPersistentData();
        long until = now + ticks;
        // Extending never shortens the mark. Example: at tick 1000 with a stored expiry of 1200,
        // applying 100 ticks keeps 1200, and the effects last 200 ticks.
        if (data.m_128425_(TAG, 4)) until = Math.max(until, data.m_128454_(TAG));
        // Checked before the write below, so fresh means no unexpired mark existed; only then do
        // the particles play.
        boolean fresh = !is(target);
        data.m_128356_(TAG, until);
        int dur = (int) (until - now);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 0, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, dur, 0, true, false));
        if (fresh && target.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123760_, target.m_20185_(), target.m_20186_() + 1.1, target.m_20189_(), 7, 0.32, 0.36, 0.32, 0.012);
            sl.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + 0.6, target.m_20189_(), 3, 0.2, 0.5, 0.2, 0.0);
        }
    }

    public static void tick(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) return;
        var data = entity.getPersistentData();
        // Expired marks are removed here; on the client side the method does nothing.
        if (data.m_128425_(TAG, 4) && entity.m_9236_().m_46467_() >= data.m_128454_(TAG)) data.m_128473_(TAG);
    }
}
