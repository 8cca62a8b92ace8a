/*
 * Invoker that exposes LivingEntity's dropAllDeathLoot, so outside code can drop an entity's death
 * loot for a given level and damage source.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface LivingEntityLootAccessor {
    @Invoker("dropAllDeathLoot")
    void machineryLegendDropAllDeathLoot(ServerLevel level, DamageSource damageSource);
}
