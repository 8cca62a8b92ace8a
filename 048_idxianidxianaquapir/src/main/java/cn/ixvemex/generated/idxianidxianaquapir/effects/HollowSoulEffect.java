/*
 * Lowers movement speed by 60% and attack by 10, and registers a HOLLOW_SOUL reduction with
 * SoulHealthCap whose size depends on amplifier. The add override installs all three, the removal
 * override takes all three away, and each server-side tick re-runs the add path.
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
import net.minecraft.world.item.ItemStack;

/**
 * 虚魂：移速 −60%、攻击 −10；并按等级通过 SoulHealthCap 降低生命上限。
 */
public final class HollowSoulEffect extends MobEffect {
    /**
     * Fixed name-based ids give the same UUIDs on every run, so the add checks and the removals
     * match.
     */
    private static final UUID SPEED_ID = UUID.nameUUIDFromBytes("immortal_spells:hollow_soul_speed".getBytes(StandardCharsets.UTF_8));
    private static final UUID ATTACK_ID = UUID.nameUUIDFromBytes("immortal_spells:hollow_soul_attack".getBytes(StandardCharsets.UTF_8));

    public HollowSoulEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x000000);
    }

    @Override public List<ItemStack> getCurativeItems() { return Collections.emptyList(); }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        // MULTIPLY_TOTAL with -0.6 leaves 0.4 of the speed, so 0.1 becomes 0.04. The presence
        // check keeps repeated ticks from stacking.
        if (speed != null && speed.m_22111_(SPEED_ID) == null)
            speed.m_22118_(new AttributeModifier(SPEED_ID, "immortal_spells:hollow_soul_speed", -0.6, AttributeModifier.Operation.MULTIPLY_TOTAL));
        AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
        // A flat -10 ADDITION: a base attack of 12 becomes 2.
        if (attack != null && attack.m_22111_(ATTACK_ID) == null)
            attack.m_22118_(new AttributeModifier(ATTACK_ID, "immortal_spells:hollow_soul_attack", -10.0, AttributeModifier.Operation.ADDITION));
        // The current amplifier is passed on every tick, so the reduction follows level changes
        // while the effect is active.
        SoulHealthCap.wish(entity, SoulHealthCap.Source.HOLLOW_SOUL, SoulHealthCap.hollowReduction(amplifier));
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(SPEED_ID);
        AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
        if (attack != null) attack.m_22120_(ATTACK_ID);
        SoulHealthCap.retire(entity, SoulHealthCap.Source.HOLLOW_SOUL);
    }

    @Override public boolean m_6584_(int duration, int amplifier) { return true; }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Server side only; reinstalls any modifier that is missing and re-submits the health-cap
        // reduction.
        if (!entity.m_9236_().f_46443_) m_6385_(entity, entity.m_21204_(), amplifier);
    }
}
