/*
 * A diamond-tier sword whose extra hit behaviour, repair item and tooltip line come from two
 * constructor values: the effect code, and a MATERIALS id resolved through
 * WarEquipment.material().
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class WarMeleeItem extends SwordItem {
    private final int effect;
    private final String repair;

    public WarMeleeItem(int damage, float speed, int effect, String repair) {
        super(Tiers.DIAMOND, damage, speed, new Properties());
        this.effect = effect;
        this.repair = repair;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity victim, LivingEntity attacker) {
        // The extra effects apply only when the attacker's level flag is false, while the base hit
        // logic after this block runs in every case.
        if (!attacker.m_9236_().f_46443_) {
            // Code 0 pushes the victim with strength 0.9, using the coordinate differences from
            // victim to attacker. It then applies a 40-tick effect at amplifier 1.
            if (effect == 0) {
                victim.m_147240_(0.9, attacker.m_20185_() - victim.m_20185_(),
                        attacker.m_20189_() - victim.m_20189_());
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 1), attacker);
            }
            if (effect == 1)
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 60, 0), attacker);
            // Codes 2 and 3 both infect the victim, for 120 and 80 ticks respectively; code 3 also
            // applies the 40-tick effect at amplifier 0.
            if (effect >= 2) ThornEffect.infect(victim, attacker, effect == 2 ? 120 : 80);
            if (effect == 3)
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 0), attacker);
        }
        return super.m_7579_(stack, victim, attacker);
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack ingredient) {
        // An ingredient is accepted only if it is the item registered under this weapon's repair
        // id.
        return ingredient.m_150930_(WarEquipment.material(repair));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        // The effect code selects the key, so code 2 reads tooltip.netsha_floral_boss.weapon_2.
        lines.add(Component.m_237115_("tooltip.netsha_floral_boss.weapon_" + effect));
    }
}
