/*
 * Exposes a mob's hand and armor item lists, so callers can work on the backing lists directly
 * instead of through equipment setters.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Mob.class)
public interface ChaosMobEquipmentAccess
{
  @Accessor("handItems")
  NonNullList<ItemStack> brainhole$hands();

  @Accessor("armorItems")
  NonNullList<ItemStack> brainhole$armor();

}
