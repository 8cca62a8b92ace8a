/*
 * Mixin into Projectile.shootFromRotation that lets ThrowStyleState reshape throws. The owner
 * argument is stored in a unique field at HEAD. The first float argument goes through adjustPitch,
 * and the velocity passed to setDeltaMovement is rescaled to adjustSpeed's result. The field is
 * cleared at RETURN, so it holds an owner only during a call.
 */
package cn.ixvemex.generated.tacticalthrowing.mixin;

import cn.ixvemex.generated.tacticalthrowing.ThrowStyleState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(Projectile.class)
public abstract class ProjectileMixin {
    @Unique
    private Entity tacticalThrowing$owner;

    @Inject(method = "shootFromRotation", at = @At("HEAD"))
    private void tacticalThrowing$captureOwner(Entity owner, float x, float y, float z, float velocity, float inaccuracy, CallbackInfo ci) {
        this.tacticalThrowing$owner = owner;
    }

    @Inject(method = "shootFromRotation", at = @At("RETURN"))
    private void tacticalThrowing$clearOwner(Entity owner, float x, float y, float z, float velocity, float inaccuracy, CallbackInfo ci) {
        this.tacticalThrowing$owner = null;
    }

    @ModifyVariable(method = "shootFromRotation", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float tacticalThrowing$adjustPitch(float pitch) {
        return ThrowStyleState.adjustPitch(this.tacticalThrowing$owner, pitch);
    }

    // Rescales the launch velocity to the adjusted speed, keeping its direction
    @ModifyArgs(
            method = "shootFromRotation",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/projectile/Projectile;setDeltaMovement(DDD)V")
    )
    private void tacticalThrowing$adjustVelocity(Args args) {
        Entity owner = this.tacticalThrowing$owner;
        double x = args.get(0);
        double y = args.get(1);
        double z = args.get(2);
        float speed = (float) Math.sqrt(x * x + y * y + z * z);
        float adjusted = ThrowStyleState.adjustSpeed(owner, speed);
        // A zero vector has no direction and would divide by zero, so it passes unchanged. For
        // example, (3, 0, 4) has speed 5; an adjusted speed of 2.5 gives scale 0.5 and the result
        // (1.5, 0, 2).
        if (speed > 0.0F) {
            double scale = adjusted / speed;
            args.set(0, x * scale);
            args.set(1, y * scale);
            args.set(2, z * scale);
        }
    }
}
