/*
 * Runs at the head of every method_5773 call on a class_1548, on the side where method_8608 is
 * false. A creeper that is within 6.25 of its target by method_5858, or already flagged by
 * method_7000, has method_7004 called if needed. Its counter field_7227 is then raised to two
 * below field_7228.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1548;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1548.class)
public abstract class CreeperEntityMixin {

    @Shadow
    private int field_7227;

    @Shadow
    private int field_7228;

    /** Creepers close to their target ignite and skip almost the whole fuse. */
    @Inject(method = "method_5773", at = @At("HEAD"))
    private void abyssTrial$accelerateFuse(CallbackInfo ci) {
        class_1548 self = (class_1548) (Object) this;
        if (self.method_73183().method_8608()) {
            return;
        }
        class_1309 target = self.method_5968();
        boolean closeToTarget = target != null && self.method_5858(target) <= 6.25D;
        // A creeper that is neither close nor already flagged leaves the vanilla tick untouched.
        if (!closeToTarget && !self.method_7000()) {
            return;
        }
        if (!self.method_7000()) {
            self.method_7004();
        }
        // The counter is only ever raised, never lowered. For example, with field_7228 at 30 a
        // counter at 5 jumps to 28, leaving two increments before it reaches the limit, while a
        // counter already at 29 stays where it is.
        int almostExploded = this.field_7228 - 2;
        if (this.field_7227 < almostExploded) {
            this.field_7227 = almostExploded;
        }
    }
}
