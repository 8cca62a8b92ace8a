/*
 * Heals its holder and multiplies mana regeneration. m_6385_ puts a MULTIPLY_TOTAL modifier under
 * a fixed UUID on MANA_REGEN, and m_6386_ removes it. m_6584_ gates m_6742_, so one point of
 * health is restored on the server side every HEAL_INTERVAL ticks of remaining duration.
 */
package cn.ixvemex.generated.idxianidxianaquapir.effects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

/**
 * 甘露：每 10 tick 回復生命，並提高法力回復。
 */
public final class SweetDewEffect extends MobEffect {
    public static final int HEAL_INTERVAL = 10;        // ticks
    public static final float HEAL_AMOUNT = 1.0f;      // 每次回復 1 點生命
    /** 法力回復 +0.5/等級。 */
    public static final double MANA_REGEN_PER_LEVEL = 0.5d;
    private static final java.util.UUID MANA_REGEN_ID =
            java.util.UUID.nameUUIDFromBytes("immortal_spells:sweet_dew_mana_regen".getBytes(StandardCharsets.UTF_8));

    public SweetDewEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x7CE8B8);
    }

    public static double manaRegenBonus(int amplifier) {
        // Levels are clamped to 1..3. Amplifier 0 gives +0.5 (regen ×1.5), and amplifier 2 or
        // higher gives +1.5 (regen ×2.5).
        int level = Math.max(1, Math.min(3, amplifier + 1));
        return MANA_REGEN_PER_LEVEL * level;
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        return Collections.emptyList();
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        AttributeInstance regen = entity.m_21051_(AttributeRegistry.MANA_REGEN.get());
        if (regen == null) {
            return;
        }
        // Removing first lets a reapplication with a new amplifier replace the old bonus under the
        // same id.
        regen.m_22120_(MANA_REGEN_ID);
        regen.m_22118_(new AttributeModifier(MANA_REGEN_ID,
                "immortal_spells:sweet_dew_mana_regen",
                manaRegenBonus(amplifier),
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        AttributeInstance regen = entity.m_21051_(AttributeRegistry.MANA_REGEN.get());
        if (regen != null) {
            regen.m_22120_(MANA_REGEN_ID);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // True when the remaining duration is a multiple of 10, for example at 200, 190 and 180
        // ticks, so healing happens twice a second.
        return duration % HEAL_INTERVAL == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) {
            return;
        }
        // Dead entities and those at or above max health are skipped, so healing stops once health
        // is full.
        if (entity.m_6084_() && !(entity.m_21223_() >= entity.m_21233_())) {
            entity.m_5634_(HEAL_AMOUNT);
        }
    }
}
