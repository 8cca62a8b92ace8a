/*
 * Keeps Theresia aimed at the highest-priority nearby living entity, and rescans each time m_8037_
 * runs instead of holding one target. Both m_8036_ and m_8037_ call findBestTarget and store the
 * result in f_26137_, which m_8056_ and m_8041_ pass to the mob's m_6710_ or clear. m_8045_ keeps
 * the goal running while f_26137_ is set and still passes the same m_6779_ check used to filter
 * candidates.
 */
package cn.ixvemex.generated.originfallcataclysm;

import java.util.Comparator;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.phys.AABB;

public final class TheresiaPriorityTargetGoal extends TargetGoal {
    private final Theresia theresia;

    public TheresiaPriorityTargetGoal(Theresia theresia) {
        super(theresia, true, false);
        this.theresia = theresia;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity best = findBestTarget();
        if (best == null) {
            return false;
        }
        this.f_26137_ = best;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return this.theresia.m_6084_()
                && !this.theresia.m_21525_()
                && this.f_26137_ != null
                && this.theresia.m_6779_(this.f_26137_);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        this.theresia.m_6710_(this.f_26137_);
    }

    @Override
    public void m_8037_() {
        LivingEntity best = findBestTarget();
        if (best != null) {
            this.f_26137_ = best;
            this.theresia.m_6710_(best);
        } else {
            // When no candidate is found, the mob's target is cleared but f_26137_ keeps the old
            // entity, so m_8045_ decides whether the goal goes on.
            this.theresia.m_6710_(null);
        }
    }

    @Override
    public void m_8041_() {
        // The mob's target is reset only if it is still the entity this goal set, so a different
        // target assigned meanwhile is left alone.
        if (this.theresia.m_5448_() == this.f_26137_) {
            this.theresia.m_6710_(null);
        }
        this.f_26137_ = null;
    }

    // Highest priority wins; among equal priorities the nearest entity is chosen.
    private LivingEntity findBestTarget() {
        // The range comes from a mob attribute and sets how far the search box reaches around the
        // mob's bounding box.
        double range = this.theresia.m_21133_(Attributes.f_22277_);
        AABB area = this.theresia.m_20191_().m_82400_(range);
        // Negating m_20280_ lets max prefer the smaller value, so at equal priority an entity
        // scoring 9 beats one scoring 25. An empty result gives null.
        return this.theresia.m_9236_().m_6443_(LivingEntity.class, area,
                        entity -> entity != this.theresia && this.theresia.m_6779_(entity)).stream()
                .max(Comparator.comparingInt(Theresia::targetPriority)
                        .thenComparingDouble(entity -> -this.theresia.m_20280_(entity)))
                .orElse(null);
    }
}
