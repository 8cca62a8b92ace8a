/*
 * Marks a living entity: it gets a -75% total speed modifier and a BLOOD_EYE reduction registered
 * with SoulHealthCap. Each tick on the server side, m_6742_ re-runs the add path and then
 * redirects other entities' projectiles within 8 blocks toward the marked entity. The removal
 * override takes both the modifier and the reduction away.
 */
package cn.ixvemex.generated.idxianidxianaquapir.effects;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 血瞳 —— 咒印。受术者移速 −75%；每刻把 8 格内他人的飞弹吸向受术者；
 * 并通过 SoulHealthCap 降低生命上限。
 */
public final class BloodEyeEffect extends MobEffect {

    /**
     * Used with MULTIPLY_TOTAL, which scales by 1 + amount, so speed ends at 0.25 of its value:
     * 0.1 becomes 0.025.
     */
    private static final double SLOWNESS_V = -0.75;
    private static final double PULL_RANGE = 8.0;

    /**
     * Built from a fixed name, so the id is the same on every run and both the add and remove
     * paths find the same modifier.
     */
    private static final UUID SPEED_ID = uuid("speed");

    public BloodEyeEffect() {
        super(MobEffectCategory.HARMFUL, 0x7A0F14); // 暗红
    }

    private static UUID uuid(String key) {
        return UUID.nameUUIDFromBytes(("immortal_spells:blood_eye_" + key).getBytes(StandardCharsets.UTF_8));
    }

    @Override public List<ItemStack> getCurativeItems() { return Collections.emptyList(); }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap map, int amp) {
        AttributeInstance inst = entity.m_21051_(Attributes.f_22279_);
        // The presence check makes the per-tick call a no-op once the modifier is installed,
        // instead of adding a second one under the same id.
        if (inst != null && inst.m_22111_(SPEED_ID) == null) {
            inst.m_22118_(new AttributeModifier(SPEED_ID, "immortal_spells:blood_eye_speed", SLOWNESS_V, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        SoulHealthCap.wish(entity, SoulHealthCap.Source.BLOOD_EYE, SoulHealthCap.bloodEyeReduction());
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap map, int amp) {
        AttributeInstance inst = entity.m_21051_(Attributes.f_22279_);
        if (inst != null) inst.m_22120_(SPEED_ID);
        SoulHealthCap.retire(entity, SoulHealthCap.Source.BLOOD_EYE);
    }

    @Override public boolean m_6584_(int d, int a) { return true; }

    @Override
    public void m_6742_(LivingEntity entity, int amp) {
        if (entity.m_9236_().f_46443_) return;
        // Re-running the add path each tick reinstalls the speed modifier if it was removed and
        // re-submits the health-cap reduction.
        m_6385_(entity, entity.m_21204_(), amp);
        attractProjectiles(entity);
    }

    private static void attractProjectiles(LivingEntity marked) {
        Vec3 eye = marked.m_20191_().m_82399_();
        AABB box = marked.m_20191_().m_82400_(PULL_RANGE);
        List<Projectile> list = marked.m_9236_().m_6443_(Projectile.class, box,
                e -> e.m_6084_());
        for (Projectile p : list) {
            // Projectiles whose m_19749_ is the marked entity itself are not pulled.
            if (p.m_19749_() == marked) continue;
            Vec3 dir = eye.m_82546_(p.m_20182_());
            double d2 = dir.m_82556_();
            // Near-zero vectors are skipped because normalising them would divide by about zero;
            // d2 above 64 drops box corners that lie outside the 8-block sphere.
            if (d2 < 1.0E-6 || d2 > PULL_RANGE * PULL_RANGE) continue;
            dir = dir.m_82541_();
            // Fast projectiles only change direction, while slow ones are raised to 0.45: 0.2
            // becomes 0.45, but 1.5 stays 1.5.
            double speed = Math.max(0.45, p.m_20184_().m_82553_());
            p.m_20256_(dir.m_82490_(speed));
            p.f_19812_ = true;
        }
    }
}
