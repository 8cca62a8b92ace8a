package cn.ixvemex.generated.eschatondragon.mixin;

import cn.ixvemex.generated.eschatondragon.GeneratedMod;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sets the vanilla {@link Entity} {@code noPhysics} flag at the start of every {@code baseTick} while the player
 * has PLANE_SHIFT, so the player can pass through blocks.
 */
@Mixin(Entity.class)
public abstract class EntityNoPhysicsMixin {

    @Inject(method = "baseTick", at = @At("HEAD"), require = 0)
    private void eschaton$phaseThroughBlocks(CallbackInfo ci) {
        // This only ever sets the flag to true and runs on every side that ticks the player.
        if ((Object) this instanceof Player player && player.hasEffect(GeneratedMod.PLANE_SHIFT)) {
            player.noPhysics = true;
        }
    }
}
