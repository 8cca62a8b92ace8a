package cn.ixvemex.generated.stardust;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/**
 * Gloves whose effect counts only while it is equipped in a Curios slot.
 */
public final class StarIronGlovesItem extends StardustAccessoryItem {

  public StarIronGlovesItem(Item.Properties properties) {
    super(properties);
  }

  /**
   * Counts only when CuriosCompat reports this very item equipped on the user; holding it is not
   * checked here.
   */
  @Override
  public boolean isEffectActive(LivingEntity user) {
    return CuriosCompat.hasEquippedItem(user, this);
  }

  @Override
  protected String tooltipKey() {
    return "item.stardust.star_iron_gloves.tooltip";
  }
}
