/*
 * Exposes an armor stand's hand and armor item lists, so callers can read or change those backing
 * lists directly instead of going through slot methods.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ArmorStand.class)
public interface ChaosArmorStandAccess
{
  @Accessor("handItems")
  NonNullList<ItemStack> brainhole$hands();

  @Accessor("armorItems")
  NonNullList<ItemStack> brainhole$armor();

}
