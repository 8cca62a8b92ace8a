/*
 * An ArmorItem that carries a set id string, exposes it through getSetId and shows it in its
 * tooltip. ModItems passes bone, blaze or void.
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

@SuppressWarnings("null")
public class SetArmorItem extends ArmorItem {
  private final String setId;

  public SetArmorItem(ArmorMaterial material, Type type, Item.Properties props, String setId) {
    super(material, type, props);
    this.setId = setId;
  }

  public String getSetId() { return setId; }

  @Override
  public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
    // The first tooltip line uses the item's own key plus ".tooltip", in gray.
    lines.add(Component.m_237115_(this.m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
    // The id is joined into the key, so "bone" yields tooltip.monster_gear.set.bone; a null id
    // would yield tooltip.monster_gear.set.null.
    lines.add(Component.m_237115_("tooltip.monster_gear.set." + setId).m_130940_(ChatFormatting.DARK_PURPLE));
  }
}
