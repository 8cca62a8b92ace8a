/*
 * A sword that slows and weakens every target it hits, and hits zombies and skeletons a second
 * time for 6 damage with stronger slowness.
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 亡痕骨刃：命中施加缓慢与虚弱；对僵尸和骷髅额外造成 6 点伤害并加重缓慢。
 */
public class BoneReaperItem extends SwordItem {

    public BoneReaperItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) {
        super(tier, attackDamage, attackSpeed, properties);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!target.m_9236_().m_5776_()) {
            // Applied to every target first; undead then also get the stronger slowness below.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 2));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
            if (target instanceof Zombie || target instanceof AbstractSkeleton) {
                // f_19802_ is reset right before the second m_6469_ call, which deals 6.0 inside
                // the same swing.
                target.f_19802_ = 0;
                target.m_6469_(target.m_9236_().m_269111_().m_269425_(), 6.0F);
                // Issued after the amplifier-2 slowness, with the same 140-tick duration but
                // amplifier 3.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 3));
            }
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
