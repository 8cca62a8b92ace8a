package cn.ixvemex.generated.tacticalthrowing.mixin;

import cn.ixvemex.generated.tacticalthrowing.ThrowStyleState;

import net.minecraft.class_1297;
import net.minecraft.class_1676;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Adjusts projectile velocity when throwing style is enabled.
 *
 * <p>{@code method_24919(Entity, float, float, float, float, float)} receives the shooting entity as
 * its first argument. This mixin captures that entity and rewrites the speed argument of the final
 * {@code method_7485(double, double, double, float, float)} call based on {@code ThrowStyleState}.</p>
 *
 * <p>When throwing style is enabled:
 * <ul>
 *   <li>Pitch is adjusted for airborne throwers before vanilla calculates velocity.</li>
 *   <li>Speed is scaled by a distance multiplier (LMB vs RMB vs both).</li>
 *   <li>Sprinting throws get a boost, airborne throws get a slight penalty.</li>
 * </ul>
 */
@Mixin(class_1676.class)
public abstract class ProjectileEntityMixin {

    /**
     * Shooter seen by the current method_24919 call; it is set at entry and cleared on return.
     */
    @Unique
    private class_1297 generatedMod$owner;

    @Inject(method = "method_24919(Lnet/minecraft/class_1297;FFFFF)V", at = @At("HEAD"))
    private void generatedMod$captureOwner(class_1297 shooter, float pitch, float yaw, float roll, float speed, float divergence, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Captured at HEAD so the pitch and speed handlers later in the same call can read the
        // owner.
        this.generatedMod$owner = shooter;
    }

    @Inject(method = "method_24919(Lnet/minecraft/class_1297;FFFFF)V", at = @At("RETURN"))
    private void generatedMod$clearOwner(class_1297 shooter, float pitch, float yaw, float roll, float speed, float divergence, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Cleared so a later speed change outside this call cannot reuse an old shooter.
        this.generatedMod$owner = null;
    }

    /**
     * Also injected at HEAD; if this runs before captureOwner the owner is still null and pitch
     * passes through unchanged.
     */
    @ModifyVariable(method = "method_24919(Lnet/minecraft/class_1297;FFFFF)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float generatedMod$adjustPitch(float pitch) {
        return ThrowStyleState.adjustPitch(this.generatedMod$owner, pitch);
    }

    @ModifyArgs(method = "method_24919(Lnet/minecraft/class_1297;FFFFF)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1676;method_7485(DDDFF)V"))
    private void generatedMod$adjustVelocity(org.spongepowered.asm.mixin.injection.invoke.arg.Args args) {
        // Index 3 is the float speed argument of method_7485, after the three double direction
        // components.
        float speed = (float) args.get(3);
        float adjustedSpeed = ThrowStyleState.adjustSpeed(this.generatedMod$owner, speed);
        args.set(3, adjustedSpeed);
    }
}
