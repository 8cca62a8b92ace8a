/*
 * Hooks the tail of method_6121 on the shared class_1308 base, so it runs for every such mob and
 * then filters down to class_1560 attackers. The effect is applied only when the call returned
 * TRUE and the target is a class_1657.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1560;
import net.minecraft.class_1657;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1308.class)
public abstract class EndermanBlindnessMixin {

    /** When an enderman lands a hit, the player is blinded for three seconds. */
    @Inject(method = "method_6121", at = @At("TAIL"))
    private void abyssTrial$blindPlayerOnHit(class_3218 world, class_1297 target,
                                             CallbackInfoReturnable<Boolean> cir) {
        // A null result also stops here, because Boolean.TRUE.equals(null) is false.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) {
            return;
        }
        if (!((Object) this instanceof class_1560)) {
            return;
        }
        if (target instanceof class_1657 player) {
            // 60 ticks is three seconds at twenty ticks per second.
            player.method_6092(new class_1293(class_1294.field_5919, 60, 0, false, true));
        }
    }
}
