/*
 * Accessor interface that reads and writes the private duration field of MobEffectInstance; cast
 * an instance to this interface to use it.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MobEffectInstance.class)
public interface MobEffectInstanceDurationAccess {

    @Accessor("duration")
    void netherarmy$setDuration(int duration);

    @Accessor("duration")
    int netherarmy$getDuration();
}
