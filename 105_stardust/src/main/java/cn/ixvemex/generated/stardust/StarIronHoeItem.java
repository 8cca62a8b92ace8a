/*
 * Iron-tier hoe that follows the axe's pattern with its own block tag. It mines that tag at a
 * fixed 8 and all else at 1. Every server-side hit adds glowing, and a player attacker also
 * triggers StardustData resonance damage. Mage players with dust spend one dust per broken block
 * instead of hoe durability.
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
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Iron-tier hoe whose mining speed is fixed by its own rule rather than by the tier.
 */
public class StarIronHoeItem extends HoeItem {
  private static final float DIAMOND_SPEED = 8.0F;

  public StarIronHoeItem(Item.Properties properties) {
    // Attack damage -2 and attack speed -1 added to the iron tier's values.
    super(Tiers.IRON, -2, -1.0F, properties);
  }

  @Override
  public float m_8102_(ItemStack stack, BlockState state) {
    // Returns a flat 8, diamond's speed, on tagged blocks and 1 elsewhere, ignoring the tier's own
    // speed.
    return state.m_204336_(BlockTags.f_144281_) ? DIAMOND_SPEED : 1.0F;
  }

  @Override
  public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    // Captured before super and before the glow below, so the result reflects only earlier
    // glowing.
    boolean glowingBeforeHit = target.m_21023_(MobEffects.f_19619_);
    boolean result = super.m_7579_(stack, target, attacker);
    if (!target.m_9236_().f_46443_) {
      // Two seconds of glowing, amplifier 0, hidden particles, visible icon; reapplied on every
      // hit.
      target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false, true));

      if (attacker instanceof Player player) {
        StardustData.applyResonanceDamage(player, target, glowingBeforeHit);
      }
    }
    return result;
  }

  @Override
  public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
    // Nothing changes for client calls or blocks with zero destroy speed.
    if (level.f_46443_ || state.m_60800_(level, pos) == 0.0F)
      return super.m_6813_(stack, level, state, pos, entity);
    // With at least one dust, a mage pays one and super is skipped, so the hoe takes no damage.
    // Without dust, normal wear applies.
    if (entity instanceof Player player && StardustData.isMage(player) && StardustData.dust(player) > 0) {
      StardustData.spend(player, 1);
      // The client copy of the dust count is updated right away.
      if (player instanceof ServerPlayer serverPlayer)
        Network.sync(serverPlayer);
      return true;
    }
    return super.m_6813_(stack, level, state, pos, entity);
  }

  @Override
  public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    super.m_7373_(stack, level, tooltip, flag);
    // Appended after any tooltip lines the superclass adds.
    tooltip.add(Component.m_237115_("tooltip.stardust.tools_glow"));
    tooltip.add(Component.m_237115_("tooltip.stardust.tools_durability"));
  }
}
