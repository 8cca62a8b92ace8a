/*
 * Redirects three calls that class_1670.method_7488 makes on its class_1295 cloud, changing the
 * cloud's radius, its growth and the effect it adds. The changes apply only when the projectile's
 * owner is a class_1510 that DragonTrial reports in phase one. Each redirect re-checks the owner
 * through abyssTrial$isPhaseOneBreath and otherwise passes the original argument on, so other
 * fireballs behave exactly as before.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import cn.ixvemex.generated.ultimatedifficulty300.boss.DragonTrial;

import net.minecraft.class_1293;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1510;
import net.minecraft.class_1670;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_1670.class)
public abstract class DragonFireballBreathMixin {

    private boolean abyssTrial$isPhaseOneBreath() {
        // An owner that is null or not a dragon fails the instanceof test, so the result is false.
        class_1297 owner = ((class_1670) (Object) this).method_24921();
        return owner instanceof class_1510 dragon && DragonTrial.isAbyssPhaseOne(dragon);
    }

    /** Phase one's breath cloud covers a wider area. */
    @Redirect(method = "method_7488",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1295;method_5603(F)V"))
    private void abyssTrial$widerBreathCloud(class_1295 cloud, float radius) {
        // For example, a radius of 3.0 becomes 4.5.
        cloud.method_5603(abyssTrial$isPhaseOneBreath() ? radius * 1.5F : radius);
    }

    /**
     * In phase one the cloud grows towards a radius of 10.5 over its duration
     * instead of using the vanilla growth.
     */
    @Redirect(method = "method_7488",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1295;method_5596(F)V"))
    private void abyssTrial$widerBreathGrowth(class_1295 cloud, float growth) {
        if (!abyssTrial$isPhaseOneBreath()) {
            cloud.method_5596(growth);
            return;
        }
        int duration = cloud.method_5605();
        // The floor of 1 prevents a division by zero when the duration is 0.
        float denom = Math.max(1, duration);
        // The remaining distance to 10.5 is spread evenly over the duration. For example, a radius
        // of 4.5 with a duration of 600 gives (10.5 - 4.5) / 600 = 0.01 per tick.
        float phaseOneGrowth = (10.5F - cloud.method_5599()) / denom;
        // Clamping at zero means a cloud already wider than 10.5 stops growing rather than
        // shrinking.
        cloud.method_5596(Math.max(0.0F, phaseOneGrowth));
    }

    /** And it hits harder while it does. */
    @Redirect(method = "method_7488",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1295;method_5610(Lnet/minecraft/class_1293;)V"))
    private void abyssTrial$doubledBreathDamage(class_1295 cloud, class_1293 effect) {
        if (!abyssTrial$isPhaseOneBreath()) {
            cloud.method_5610(effect);
            return;
        }
        // The first two constructor arguments are copied from the original effect, and the third
        // is its method_5578 value plus one. For example, 1 becomes 2.
        cloud.method_5610(new class_1293(effect.method_5579(), effect.method_5584(),
                effect.method_5578() + 1));
    }
}
