/*
 * Defines a shovel on the shared star steeleaf ironwood tier. It digs blocks in one tag at a fixed
 * 8.0 speed, gives a struck target a 40-tick glow, and passes each player hit to StardustData for
 * resonance damage. When a mage breaks a block whose m_60800_ value is nonzero, one stardust is
 * spent instead of durability, and Network.sync then updates that player's copy.
 */
package cn.ixvemex.generated.stardust;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class StarSteeleafIronwoodShovelItem extends ShovelItem {
    /** 钻石级挖掘速度 (8.0)。 */
    private static final float DIAMOND_SPEED = 8.0F;

    public StarSteeleafIronwoodShovelItem(Item.Properties properties) {
        // ShovelItem adds 1.5 attack damage and -2.8 attack speed on top of the tier's values.
        super(StarSteeleafIronwoodTier.TIER, 1.5F, -2.8F, properties);
    }

    /** 挖掘速度：铲可挖方块为钻石级速度，其余方块为 1.0。 */
    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // Any block outside the tag returns 1.0 whatever the tier, so the tier's speed never
        // applies to it.
        return state.m_204336_(BlockTags.f_144283_) ? DIAMOND_SPEED : 1.0F;
    }

    /** 攻击使目标发光，并触发星能共鸣伤害。 */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Read before the hit, because after the glow added below this would always be true.
        boolean glowingBeforeHit = target.m_21023_(MobEffects.f_19619_);
        boolean result = super.m_7579_(stack, target, attacker);
        // The glow and resonance run only when f_46443_ is false, but the base result is returned
        // either way.
        if (!target.m_9236_().f_46443_) {
            // 40 ticks at amplifier 0; the booleans are ambient, visible and show-icon, so no
            // particles but the icon shows.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false, true));
            if (attacker instanceof Player player) {
                // Non-player attackers still cause the glow but never resonance damage.
                StardustData.applyResonanceDamage(player, target, glowingBeforeHit);
            }
        }
        return result;
    }

    /**
     * 法师挖掘非瞬破方块时消耗 1 星尘代替耐久；星尘不足时正常消耗耐久。
     */
    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // Client calls and zero-hardness blocks take the default cost, so instant breaks never use
        // stardust.
        if (level.f_46443_ || state.m_60800_(level, pos) == 0.0F) {
            return super.m_6813_(stack, level, state, pos, entity);
        }
        // Needs at least one stardust; with zero, even a mage pays durability.
        if (entity instanceof Player player && StardustData.isMage(player) && StardustData.dust(player) > 0) {
            StardustData.spend(player, 1);
            if (player instanceof ServerPlayer serverPlayer) {
                Network.sync(serverPlayer);
            }
            // Returning without calling super skips the durability loss for this block.
            return true;
        }
        return super.m_6813_(stack, level, state, pos, entity);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Appended after the base tooltip lines as translation keys.
        tooltip.add(Component.m_237115_("tooltip.stardust.tools_glow"));
        tooltip.add(Component.m_237115_("tooltip.stardust.tools_durability"));
    }
}
