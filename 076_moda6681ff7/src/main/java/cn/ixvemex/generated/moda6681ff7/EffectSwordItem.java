/*
 * A sword whose hit effect is chosen by the Behavior value fixed at construction: three behaviors
 * apply status effects, and the blast behavior counts hits in the stack's tag to trigger an
 * explosion every second hit. The tooltip line comes from the item's key plus ".tooltip".
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 命中附带状态效果或蓄能的剑，按 {@link Behavior} 区分：腐心、爆破、毒咬、凋零触击。
 */
public class EffectSwordItem extends SwordItem {

    /**
     * Each constant maps to one case of the switch in the hit method.
     */
    public enum Behavior { ROTTEN, BLAST, VENOM, WITHER_TOUCH }

    /**
     * Fixed per item instance, so one registered item always uses the same behavior.
     */
    private final Behavior behavior;

    public EffectSwordItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties, Behavior behavior) {
        super(tier, attackDamage, attackSpeed, properties);
        this.behavior = behavior;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Reads the level from the attacker, not the target as the other weapon items do.
        Level level = attacker.m_9236_();
        if (!level.m_5776_()) {
            switch (behavior) {
                case ROTTEN -> { // 腐心：凋零 + 饥饿 + 虚弱；玩家攻击时有 35% 几率回复 2 点生命
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 120, 1));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 1));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
                    // Only a Player attacker can heal, and only when the random float is below
                    // 0.35.
                    if (attacker instanceof Player player && level.m_213780_().m_188501_() < 0.35F) {
                        player.m_5634_(2.0F);
                    }
                }
                case BLAST -> { // 爆破：每命中 2 次在目标处引发一次不破坏方块的爆炸
                    CompoundTag tag = stack.m_41784_();
                    // The count lives in the stack's own tag, so it follows that stack. Example: a
                    // stored 0 gives a charge of 1, which is saved; the next hit gives 2, which
                    // resets the count to 0 and explodes.
                    int charge = tag.m_128451_("blast_hits") + 1;
                    if (charge >= 2) {
                        tag.m_128405_("blast_hits", 0);
                        // Power 2.0 with Level.ExplosionInteraction.NONE, credited to the attacker
                        // and centred on the target.
                        level.m_255391_(attacker, target.m_20185_(), target.m_20186_(), target.m_20189_(), 2.0F, false, Level.ExplosionInteraction.NONE);
                    } else {
                        tag.m_128405_("blast_hits", charge);
                    }
                }
                case VENOM -> { // 毒咬：中毒 + 缓慢 + 虚弱
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 2));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
                }
                case WITHER_TOUCH -> { // 凋零触击：凋零 + 挖掘疲劳
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 2));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 120, 1));
                }
                // Every constant already has a case, so this branch does nothing.
                default -> {
                }
            }
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
