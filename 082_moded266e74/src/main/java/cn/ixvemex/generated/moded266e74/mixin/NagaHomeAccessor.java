/*
 * Lets outside code call non-public methods of the naga boss: its restriction point, plus reading
 * and setting its dazed and charging flags.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import net.minecraft.core.GlobalPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(targets = "twilightforest.entity.boss.Naga", remap = false)
public interface NagaHomeAccessor {
    /**
     * Each invoker calls the method named in its annotation.
     */
    @Invoker(value = "getRestrictionPoint", remap = false) GlobalPos serpentsCourt$getHome();
    @Invoker(value = "isDazed", remap = false) boolean serpentsCourt$isDazed();
    @Invoker(value = "isCharging", remap = false) boolean serpentsCourt$isCharging();
    @Invoker(value = "isStunlessCharging", remap = false) boolean serpentsCourt$isStunlessCharging();
    @Invoker(value = "setCharging", remap = false) void serpentsCourt$setCharging(boolean charging);
    @Invoker(value = "setDazed", remap = false) void serpentsCourt$setDazed(boolean dazed);
}
