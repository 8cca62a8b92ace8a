package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

/**
 * Bell Singularity in the maid's bauble slot.
 *
 * <p>While worn and not depleted it refreshes healing, resistance and strength once a second. On
 * death it spends one durability point and saves the maid like a totem, unless the damage bypasses
 * invulnerability.
 */
public class BellSingularityBauble implements IMaidBauble {

    @Override
    public void onTick(EntityMaid maid, ItemStack baubleItem) {
        // Buffs and the death-save are applied on the server only; an empty stack does nothing.
        if (maid.level().isClientSide() || baubleItem.isEmpty()) return;
        // A spent singularity is inert — no buffs, no heal.
        if (BellSingularityItem.isDepleted(baubleItem)) return;
        // Runs once every 20 ticks, so the effects below are reapplied each second.
        if (maid.tickCount % 20 != 0) return;
        // Instant heal every second.
        maid.addEffect(new MobEffectInstance(MobEffects.HEAL, 1, 3, false, false, false));
        // Resistance and strength, refreshed before they run out.
        maid.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 45, 3, false, false, true));
        // The 45-tick duration is longer than the 20-tick refresh period, so strength and
        // resistance never lapse between refreshes.
        maid.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 45, 2, false, false, true));
    }

    @Override
    public boolean onDeath(EntityMaid maid, ItemStack baubleItem, DamageSource damageSource) {
        // Damage that bypasses invulnerability, such as falling out of the world, is never
        // prevented, and no durability is spent.
        if (damageSource.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Returning false lets the death proceed.
        if (baubleItem.isEmpty() || BellSingularityItem.isDepleted(baubleItem)) return false;
        // Spend one durability per trigger.
        maid.hurtAndBreak(baubleItem, 1);
        // Bring the maid back to a sliver of health and strip the active effects, as a totem would.
        maid.setHealth(1.0f);
        // Effects are cleared before the new ones are added, so only the three below remain
        // afterwards.
        maid.removeAllEffects();
        maid.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        maid.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        maid.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
        // Totem particle burst and sound so the player sees the save.
        maid.level().broadcastEntityEvent(maid, (byte) 35);
        maid.playSound(SoundEvents.TOTEM_USE, 1.0f, 1.0f);
        // Returning true cancels the death.
        return true;
    }
}
