// Stand-in for Minecraft's CombatRules: how armour, toughness and protection cut damage.
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    private CombatRules() {
    }

    /** Armour takes 4% a point (at least a fifth of the armour, at most 20 points), less for big hits against toughness. */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float effective = Mth.clamp(armor - damage / toughnessFactor, armor * 0.2F, 20.0F);
        // Weapon enchantments can change armour's share in Minecraft, not here.
        return damage * (1.0F - effective / 25.0F);
    }

    /** Protection takes 4% a point, at most 20 points. */
    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        return damage * (1.0F - Mth.clamp(protection, 0.0F, 20.0F) / 25.0F);
    }
}
