package cn.ixvemex.generated.mod0694cbb6;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Zhimiao Xuanwei: the final damage a holder deals is copied, times sharedDamageMultiplier, to the
 * holder's other enemies within shareRadius of the target. Copies go out under sources of their own,
 * which are never copied again.
 */
public final class XuanweiService {
    private static final Set<DamageSource> SHARED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static boolean sharing;

    private XuanweiService() {}

    public static boolean isShared(DamageSource source) {
        return source != null && SHARED.contains(source);
    }

    /** Whether copies are being dealt right now. */
    public static boolean sharing() {
        return sharing;
    }

    /** The damage the target takes (unchanged); under Zhimiao Xuanwei its copies go to the others. */
    public static float finalDamage(LivingEntity target, DamageSource source, float damage) {
        if (sharing || isShared(source) || damage <= 0.0F || !(source.m_7639_() instanceof LivingEntity owner)
                || owner == target || !DaoAuthorityService.has(owner, GeneratedMod.ZHIMIAO_XUANWEI)) return damage;
        float copy = (float) (damage * AbilityTuning.XUANWEI_DAMAGE.get());
        if (copy <= 0.0F) return damage;
        double radius = AbilityTuning.XUANWEI_RADIUS.get();
        sharing = true;
        try {
            for (LivingEntity other : target.m_9236_().m_6443_(LivingEntity.class, target.m_20191_().m_82400_(radius),
                    other -> other != target && other != owner && DaoCombatService.enemy(owner, other))) {
                DamageSource shared = owner.m_269291_().m_269333_(owner);
                SHARED.add(shared);
                try {
                    other.m_6469_(shared, copy);
                } finally {
                    SHARED.remove(shared);
                }
            }
        } finally {
            sharing = false;
        }
        return damage;
    }
}
