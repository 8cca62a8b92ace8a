/*
 * Applies the server-side bonuses for wearing a complete war armor set. Forge events drive refresh
 * on every equipment change and every player tick; it adds or removes a max-health and a speed
 * modifier under fixed UUIDs. The same full-set test also gates the damage scaling in hurt, the
 * regeneration in tick and the veto on two effects in effect. Client-side levels are skipped
 * throughout.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.UUID;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class WarArmorEffects {
    /**
     * Fixed UUIDs let each refresh find and replace its own modifier instead of stacking a new
     * one.
     */
    private static final UUID HEALTH = UUID.fromString("613bc09f-d538-45ab-9d37-39a1c6157861");
    private static final UUID SPEED = UUID.fromString("613bc09f-d538-45ab-9d37-39a1c6157862");
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * True only when all four armor slots hold a WarArmorItem of set s whose own slot matches the
     * slot it is worn in; any empty or mismatched slot gives false.
     */
    public static boolean full(LivingEntity e, WarEquipment.SetMaterial s) {
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = e.m_6844_(slot);
            if (!(stack.m_41720_() instanceof WarArmorItem armor) || armor.m_40401_() != s || armor.m_40402_() != slot) return false;
        }
        return true;
    }

    /**
     * Skips the update when the value is unchanged; otherwise it removes the old modifier and adds
     * the new one. A value of 0 just removes it, so losing the set clears the bonus.
     */
    private static void modifier(AttributeInstance i, UUID id, double value, AttributeModifier.Operation op) {
        if (i == null) return;
        AttributeModifier old = i.m_22111_(id);
        if (old != null && old.m_22218_() == value) return;
        if (old != null) i.m_22120_(id);
        if (value != 0.0) i.m_22118_(new AttributeModifier(id, "守誓套装", value, op));
    }

    private static void refresh(LivingEntity e) {
        if (e.m_9236_().f_46443_) return;
        boolean oath = full(e, WarEquipment.SetMaterial.VERDANT_OATH);
        modifier(e.m_21051_(Attributes.f_22276_), HEALTH, oath ? 20.0 : 0.0, AttributeModifier.Operation.ADDITION);
        // The imperial set is checked first, so its 0.08 wins; MULTIPLY_TOTAL turns 0.08 into
        // about +8% speed.
        double speed = full(e, WarEquipment.SetMaterial.IMPERIAL_ARCHER) ? 0.08 : full(e, WarEquipment.SetMaterial.THORN_ARCHER) ? 0.06 : 0.0;
        modifier(e.m_21051_(Attributes.f_22279_), SPEED, speed, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // Removing the +20 health bonus can leave health above the new maximum, so it is clamped
        // down.
        if (e.m_21223_() > e.m_21233_()) e.m_21153_(e.m_21233_());
        if (oath) {
            e.m_21195_(GeneratedMod.THORN_EFFECT.get());
            e.m_21195_(GeneratedMod.CORRUPTION_EFFECT.get());
        }
    }

    @SubscribeEvent public static void equip(LivingEquipmentChangeEvent event) { refresh(event.getEntity()); }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server runs, so refresh happens once per player tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        refresh(event.player);
        // f_19797_ % 40 passes at ticks 0, 40, 80 and so on, which gives one point of healing
        // every 40 ticks.
        if (!event.player.m_6084_() || event.player.f_19797_ % 40 != 0 || !full(event.player, WarEquipment.SetMaterial.VERDANT_OATH)) return;
        // 每两秒恢复一点生命，已有生命恢复效果时跳过。
        if (!event.player.m_21023_(MobEffects.f_19605_)) event.player.m_5634_(1.0F);
    }

    @SubscribeEvent public static void hurt(LivingHurtEvent event) {
        // Sources in the DamageTypeTags.f_268738_ tag keep their full amount for every set.
        if (event.getEntity().m_9236_().f_46443_ || event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        if (full(event.getEntity(), WarEquipment.SetMaterial.VERDANT_OATH)) {
            float amount = event.getAmount() * 0.8F;
            // Both cuts stack for these two types: 10 damage becomes 8, then 4.8.
            if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) amount *= 0.6F;
            event.setAmount(amount);
        } else if (full(event.getEntity(), WarEquipment.SetMaterial.THORN_ARCHER)
                && (event.getSource().m_276093_(ThornEffect.DAMAGE) || event.getSource().m_276093_(CorruptionEffect.DAMAGE))) {
            event.setAmount(event.getAmount() * 0.5F);
        }
    }

    /**
     * Vetoes the two effects before they land, while refresh removes any that are already active.
     */
    @SubscribeEvent public static void effect(MobEffectEvent.Applicable event) {
        if ((event.getEffectInstance().m_19544_() == GeneratedMod.THORN_EFFECT.get()
                || event.getEffectInstance().m_19544_() == GeneratedMod.CORRUPTION_EFFECT.get())
                && full(event.getEntity(), WarEquipment.SetMaterial.VERDANT_OATH)) {
            event.setResult(Event.Result.DENY);
        }
    }
}
