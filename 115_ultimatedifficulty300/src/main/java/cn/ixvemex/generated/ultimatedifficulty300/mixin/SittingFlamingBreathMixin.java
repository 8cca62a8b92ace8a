/*
 * Applies the fireball breath changes to class_1523: two calls that method_6855 makes on its
 * class_1295 cloud are redirected. The radius is widened by half and the added effect's
 * method_5578 value is raised by one, but only when the phase's dragon is in DragonTrial's phase
 * one. The dragon is fetched through AbstractPhaseAccessor. Unlike the fireball mixin, the growth
 * rate here is left alone.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import cn.ixvemex.generated.ultimatedifficulty300.boss.DragonTrial;

import net.minecraft.class_1293;
import net.minecraft.class_1295;
import net.minecraft.class_1523;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_1523.class)
public abstract class SittingFlamingBreathMixin {

    private boolean abyssTrial$isPhaseOneFlame() {
        return DragonTrial.isAbyssPhaseOne(((AbstractPhaseAccessor) (Object) this).abyssGetDragon());
    }

    /** Phase one's perch breath is wider. */
    @Redirect(method = "method_6855",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1295;method_5603(F)V"))
    private void abyssTrial$widerFlamingBreath(class_1295 cloud, float radius) {
        // For example, a radius of 2.0 becomes 3.0, while other dragons keep 2.0.
        cloud.method_5603(abyssTrial$isPhaseOneFlame() ? radius * 1.5F : radius);
    }

    /** And it hits harder. */
    @Redirect(method = "method_6855",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1295;method_5610(Lnet/minecraft/class_1293;)V"))
    private void abyssTrial$doubledFlamingDamage(class_1295 cloud, class_1293 effect) {
        if (!abyssTrial$isPhaseOneFlame()) {
            cloud.method_5610(effect);
            return;
        }
        // The first two constructor arguments are copied from the original effect, and only the
        // third is raised by one.
        cloud.method_5610(new class_1293(effect.method_5579(), effect.method_5584(),
                effect.method_5578() + 1));
    }
}
