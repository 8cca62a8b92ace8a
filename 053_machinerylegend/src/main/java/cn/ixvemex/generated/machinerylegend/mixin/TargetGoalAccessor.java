/*
 * Accessor exposing TargetGoal's mob field, so a goal mixin can reach the goal's owner.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TargetGoal.class)
public interface TargetGoalAccessor {
    @Accessor("mob")
    Mob machineryLegendGetMob();
}
