/*
 * Exposes an experience orb's count field and its repairPlayerItems method, so other code can read
 * the count and run item repair for a given player and experience amount.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ExperienceOrb.class)
public interface DaoExperienceAccess
{
  @Accessor("count")
  int brainhole$count();

  @Invoker("repairPlayerItems")
  int brainhole$repair(Player player,int experience);

}
