package cn.ixvemex.generated.blackopsarmorplate.mixin;

import cn.ixvemex.generated.blackopsarmorplate.PlateManager;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts damage to a server player so a Black-Ops plate can absorb part of it.
 *
 * <p>Hooks the {@code RETURN} of {@code modifyAppliedDamage}, so the plate works
 * on the already armor/enchant-reduced amount and takes the absorbed part off
 * the returned damage.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {

    @Inject(method = "modifyAppliedDamage", at = @At("RETURN"), cancellable = true)
    private void mod$absorbWithPlate(class_1282 source, float amount,
                                     CallbackInfoReturnable<Float> cir) {
        class_1309 self = (class_1309) (Object) this;
        // Only server players carry plates; other living entities keep the vanilla result.
        if (!(self instanceof class_3222 player)) return;

        // This is the damage already reduced by armor and enchantments, since the hook runs at
        // RETURN; a value of zero or less means nothing reaches the plate.
        float postArmor = cir.getReturnValue();
        if (postArmor <= 0f) return;

        float absorbed = PlateManager.absorb(player, postArmor);
        // The return value is left untouched unless the plate took a positive amount.
        if (absorbed > 0f) cir.setReturnValue(postArmor - absorbed);
    }
}
