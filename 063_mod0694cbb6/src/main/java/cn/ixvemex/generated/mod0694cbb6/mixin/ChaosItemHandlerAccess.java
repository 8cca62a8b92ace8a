/*
 * Exposes the stacks list inside a Forge ItemStackHandler, so callers can reach the backing list
 * without the handler's slot methods.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value=ItemStackHandler.class,remap=false)
public interface ChaosItemHandlerAccess
{
  @Accessor("stacks")
  NonNullList<ItemStack> brainhole$stacks();

}
