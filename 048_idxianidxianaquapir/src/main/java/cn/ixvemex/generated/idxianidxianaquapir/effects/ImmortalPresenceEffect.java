/*
 * Grants a fixed speed multiplier, plus spell power and summon damage bonuses that grow with the
 * amplifier, and keeps a PresenceShield alive. On the server side m_6742_ runs every tick and
 * calls m_6385_ again. There, ensureModifier skips any attribute that already holds the right
 * modifier, and PresenceShield.ensure follows. m_6386_ takes all three modifiers off by their
 * fixed UUIDs and dismisses the shield, so adding and removing must use the same ids.
 */
package cn.ixvemex.generated.idxianidxianaquapir.effects;

import cn.ixvemex.generated.idxianidxianaquapir.event.PresenceShield;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianAttributes;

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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/** 不朽臨在：移速、法術威力與召喚物傷害加成，並維持護盾。 */
public final class ImmortalPresenceEffect extends MobEffect {
    /**
     * Name-based UUIDs are identical on every run, so adding and removing always address the same
     * modifier.
     */
    private static final java.util.UUID SPEED_ID =
            java.util.UUID.nameUUIDFromBytes("immortal_spells:immortal_presence_speed".getBytes(StandardCharsets.UTF_8));
    private static final java.util.UUID POWER_ID =
            java.util.UUID.nameUUIDFromBytes("immortal_spells:immortal_presence_power".getBytes(StandardCharsets.UTF_8));
    private static final java.util.UUID SUMMON_ID =
            java.util.UUID.nameUUIDFromBytes("immortal_spells:immortal_presence_summon".getBytes(StandardCharsets.UTF_8));

    public ImmortalPresenceEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x40E8D8);
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        // An empty list means no curative item, milk included, clears this effect.
        return Collections.emptyList();
    }

    /** 法術威力加成：1.0 / 1.5 / 2.0 / 2.5 / 3.0。 */
    public static double powerBonus(int amplifier) {
        // The amplifier is clamped to levels 1..5 before scaling. Amplifier 0 gives 0.5 + 0.5×1 =
        // 1.0, amplifier 4 gives 3.0, and amplifier 9 still gives 3.0.
        return 0.5d + 0.5d * Math.max(1, Math.min(5, amplifier + 1));
    }

    /** 召喚物威力：50% / 100% / 150% / 200% / 250%。 */
    public static double summonBonus(int amplifier) {
        // Uses the same 1..5 clamp without the base. Amplifier 2 gives 0.5×3 = 1.5, and a negative
        // amplifier still gives 0.5.
        return 0.5d * Math.max(1, Math.min(5, amplifier + 1));
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        // The speed bonus is a flat 0.75 MULTIPLY_TOTAL whatever the amplifier, so final speed is
        // multiplied by 1.75.
        ensureModifier(speed, SPEED_ID,
                "immortal_spells:immortal_presence_speed",
                0.75d, AttributeModifier.Operation.MULTIPLY_TOTAL);

        // POWER_ID is stripped from XIAN_SPELL_POWER so the power bonus only sits on the
        // SPELL_POWER attribute added next.
        AttributeInstance oldPower = entity.m_21051_(
                XianAttributes.XIAN_SPELL_POWER.get());
        if (oldPower != null) {
            oldPower.m_22120_(POWER_ID);
        }

        AttributeInstance power = entity.m_21051_(AttributeRegistry.SPELL_POWER.get());
        ensureModifier(power, POWER_ID,
                "immortal_spells:immortal_presence_power",
                powerBonus(amplifier), AttributeModifier.Operation.ADDITION);

        AttributeInstance summon = entity.m_21051_(AttributeRegistry.SUMMON_DAMAGE.get());
        ensureModifier(summon, SUMMON_ID,
                "immortal_spells:immortal_presence_summon",
                summonBonus(amplifier), AttributeModifier.Operation.ADDITION);
    }

    /**
     * Missing attributes are skipped. An existing modifier with the same amount and operation is
     * left alone, which keeps the per-tick call from removing and re-adding it every tick. The
     * amounts come from the same formulas, so == matches while the amplifier is unchanged. Any
     * difference, such as a new amplifier, is replaced under the same id.
     */
    private static void ensureModifier(AttributeInstance attribute, java.util.UUID id, String name,
                                       double amount, AttributeModifier.Operation operation) {
        if (attribute == null) {
            return;
        }
        AttributeModifier current = attribute.m_22111_(id);
        if (current != null && current.m_22218_() == amount && current.m_22217_() == operation) {
            return;
        }
        attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true for every duration lets the tick method below run every tick.
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Attributes and the shield are only maintained on the server side; re-running m_6385_
        // here restores a modifier if something else removed it.
        if (!entity.m_9236_().f_46443_) {
            m_6385_(entity, entity.m_21204_(), amplifier);
            PresenceShield.ensure(entity, amplifier);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        // Each removal is null-guarded because an entity may lack any of these attributes.
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(SPEED_ID);
        }
        AttributeInstance power = entity.m_21051_(AttributeRegistry.SPELL_POWER.get());
        if (power != null) {
            power.m_22120_(POWER_ID);
        }
        AttributeInstance summon = entity.m_21051_(AttributeRegistry.SUMMON_DAMAGE.get());
        if (summon != null) {
            summon.m_22120_(SUMMON_ID);
        }
        // The XIAN_SPELL_POWER copy is cleared here too, matching the cleanup in m_6385_.
        AttributeInstance oldPower = entity.m_21051_(
                cn.ixvemex.generated.idxianidxianaquapir.registry.XianAttributes.XIAN_SPELL_POWER.get());
        if (oldPower != null) {
            oldPower.m_22120_(POWER_ID);
        }
        // 效果結束或被解除時護盾立即消失。
        cn.ixvemex.generated.idxianidxianaquapir.event.PresenceShield.dismiss(entity);
    }
}
