/*
 * Shovel on Tiers.IRON with a tag-based flat m_8102_ value and an on-hit mark. Each hit gives the
 * target a 40-tick MobEffects.f_19619_ effect, and hits by players go to
 * StardustData.applyResonanceDamage. In m_6813_, a mage player with dust spends one unit, synced
 * to the client via Network, and the superclass handling is bypassed.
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
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class StarIronShovelItem extends ShovelItem {
  private static final float DIAMOND_SPEED = 8.0F;

  public StarIronShovelItem(Item.Properties properties) {
    // Attack damage bonus 1.5 and attack speed modifier -2.8 are added on top of Tiers.IRON.
    super(Tiers.IRON, 1.5F, -2.8F, properties);
  }

  @Override
  public float m_8102_(ItemStack stack, BlockState state) {
    // A state in BlockTags.f_144283_ returns 8.0, and anything else returns 1.0, whatever the tier
    // would give.
    return state.m_204336_(BlockTags.f_144283_) ? DIAMOND_SPEED : 1.0F;
  }

  @Override
  public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    // This must be captured before m_7292_ adds the effect; read afterwards, it would be true on
    // every hit.
    boolean glowingBeforeHit = target.m_21023_(MobEffects.f_19619_);
    boolean result = super.m_7579_(stack, target, attacker);
    // The effect and the resonance call run only when the target's level has f_46443_ false.
    if (!target.m_9236_().f_46443_) {
      target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false, true));

      if (attacker instanceof Player player) {
        StardustData.applyResonanceDamage(player, target, glowingBeforeHit);
      }
    }
    return result;
  }

  @Override
  public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
    if (level.f_46443_ || state.m_60800_(level, pos) == 0.0F)
      return super.m_6813_(stack, level, state, pos, entity);
    // All three checks must pass. For example, a mage with dust at 0 falls through to the closing
    // super call.
    if (entity instanceof Player player && StardustData.isMage(player) && StardustData.dust(player) > 0) {
      StardustData.spend(player, 1);
      // The sync is sent only for a ServerPlayer.
      if (player instanceof ServerPlayer serverPlayer)
        Network.sync(serverPlayer);
      return true;
    }
    return super.m_6813_(stack, level, state, pos, entity);
  }

  @Override
  public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    // The superclass lines are added first, so the two stardust keys appear below them.
    super.m_7373_(stack, level, tooltip, flag);
    tooltip.add(Component.m_237115_("tooltip.stardust.tools_glow"));
    tooltip.add(Component.m_237115_("tooltip.stardust.tools_durability"));
  }
}
