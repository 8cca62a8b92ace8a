/*
 * An ElytraItem that takes only PHANTOM_ESSENCE stacks in its repair check and adds one gray
 * tooltip line keyed by its own key plus ".tooltip".
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

@SuppressWarnings("null")
public class PhantomWingsItem extends ElytraItem {
  public PhantomWingsItem(Item.Properties props) { super(props); }

  @Override
  public boolean m_6832_(ItemStack toRepair, ItemStack repair) {
    // Only the second stack is tested, and toRepair is ignored.
    return repair.m_150930_(ModItems.PHANTOM_ESSENCE.get());
  }

  @Override
  public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
    // The stack, level and flag are not consulted, so every stack shows the same line.
    lines.add(Component.m_237115_(this.m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
  }
}
