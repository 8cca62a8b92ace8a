/*
 * Takes over handleFallDamage for falls of 3.0 or more. It handles riders, the landing sound and
 * the damage itself, then adds a timed effect whose length depends on the item in one equipment
 * slot. Setting the callback's return value ends the original method. Shorter falls leave it
 * untouched. The @Shadow methods let this code call the target class's own members.
 */
package cn.ixvemex.generated.realisticfalls.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3414;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    @Shadow
    protected abstract int method_23329(float fallDistance, float damageMultiplier);

    @Shadow
    public abstract boolean method_5643(class_1282 damageSource, float amount);

    @Shadow
    public abstract class_1799 method_6118(class_1304 slot);

    @Shadow
    public abstract boolean method_6092(class_1293 effect);

    @Shadow
    protected abstract class_3414 method_6041(int damage);

    @Shadow
    protected abstract void method_23328();

    @Inject(method = "handleFallDamage", at = @At("HEAD"), cancellable = true)
    private void realisticFalls$handleFallDamage(float fallDistance, float damageMultiplier, class_1282 source,
                                                 CallbackInfoReturnable<Boolean> cir) {
        // A fall of exactly 3.0 is not below the limit and is still replaced; shorter falls never
        // set cir, so the original runs.
        if (fallDistance < 3.0F) {
            return;
        }

        // What the cancelled original does besides: the riders land with the same fall, and a
        // hurting landing sounds.
        for (class_1297 passenger : ((class_1297) (Object) this).method_5685()) {
            passenger.method_5747(fallDistance, damageMultiplier, source);
        }
        // Damage is computed as if the fall were 1.0 longer, e.g. 3.0 is passed as 4.0; zero
        // damage skips the sound and method_23328.
        int damage = this.method_23329(fallDistance + 1.0F, damageMultiplier);
        if (damage > 0) {
            ((class_1297) (Object) this).method_5783(this.method_6041(damage), 1.0F, 1.0F);
            this.method_23328();
        }
        // Short-circuits, so method_5643 runs only for positive damage, and its result becomes the
        // return value.
        boolean damaged = damage > 0 && this.method_5643(source, damage);
        // Runs for every replaced fall, even when no damage was dealt.
        this.realisticFalls$applyLandingSlow();
        cir.setReturnValue(damaged);
    }

    /**
     * Checks the item against the listed constants in order, and the first match sets the
     * duration.
     */
    private void realisticFalls$applyLandingSlow() {
        class_1792 boots = this.method_6118(class_1304.field_6166).method_7909();
        int duration;
        // These two give 0, which skips the effect entirely.
        if (boots == class_1802.field_8370 || boots == class_1802.field_22030) {
            duration = 0;
        } else if (boots == class_1802.field_8753) {
            duration = 500;
        } else if (boots == class_1802.field_8313) {
            duration = 300;
        } else if (boots == class_1802.field_8660) {
            duration = 200;
        } else if (boots == class_1802.field_8285) {
            duration = 100;
        } else {
            // Any item not listed gets the longest duration, 600.
            duration = 600;
        }

        if (duration > 0) {
            // Amplifier 0; a fresh instance is built on each landing.
            this.method_6092(new class_1293(class_1294.field_5909, duration, 0));
        }
    }
}
