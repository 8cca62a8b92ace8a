/*
 * Defines a sword on the star steeleaf ironwood tier whose hit and block-break logic repeat the
 * shovel's. Each hit adds a 40-tick glow, and for player attackers StardustData applies resonance
 * damage based on whether the target glowed before the hit. A mage breaking a nonzero-hardness
 * block spends one stardust and syncs it instead of losing durability. No dig speed override
 * exists, so SwordItem's own speeds apply.
 */
package cn.ixvemex.generated.stardust;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class StarSteeleafIronwoodSwordItem extends SwordItem {
    public StarSteeleafIronwoodSwordItem(Item.Properties properties) {
        // SwordItem adds 3 attack damage and -2.2 attack speed to the tier's values.
        super(StarSteeleafIronwoodTier.TIER, 3, -2.2F, properties);
    }

    /** 攻击使目标发光，并触发星能共鸣伤害。 */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Sampled before super, so a glow already running is told apart from the one added below.
        boolean glowingBeforeHit = target.m_21023_(MobEffects.f_19619_);
        boolean result = super.m_7579_(stack, target, attacker);
        if (!target.m_9236_().f_46443_) {
            // Same 40-tick, particle-free glow as the shovel.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false, true));
            if (attacker instanceof Player player) {
                StardustData.applyResonanceDamage(player, target, glowingBeforeHit);
            }
        }
        return result;
    }

    /**
     * 法师破坏非瞬破方块时消耗 1 星尘代替耐久；星尘不足时正常消耗耐久。
     */
    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // Client calls and zero-hardness blocks keep the SwordItem default cost.
        if (level.f_46443_ || state.m_60800_(level, pos) == 0.0F) {
            return super.m_6813_(stack, level, state, pos, entity);
        }
        if (entity instanceof Player player && StardustData.isMage(player) && StardustData.dust(player) > 0) {
            StardustData.spend(player, 1);
            if (player instanceof ServerPlayer serverPlayer) {
                Network.sync(serverPlayer);
            }
            // True marks the break as handled, and durability is untouched because super is
            // skipped.
            return true;
        }
        return super.m_6813_(stack, level, state, pos, entity);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("tooltip.stardust.tools_glow"));
        // Both keys follow the base tooltip lines.
        tooltip.add(Component.m_237115_("tooltip.stardust.tools_durability"));
    }
}
