package cn.ixvemex.generated.moda119c52d.mixin;

import cn.ixvemex.generated.moda119c52d.BambooShootGrowth;

import net.minecraft.class_1937;
import net.minecraft.class_2211;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After bamboo grows on the server and a new stalk sits above, gives the growth
 * logic a chance to sprout a bamboo shoot.
 */
@Mixin(class_2211.class)
public abstract class BambooBlockMixin {
    /**
     * Runs at the end of the leaf update, so the stalk placed by this growth step already exists
     * when the shoot check reads the world.
     */
    @Inject(method = "updateLeaves", at = @At("TAIL"))
    private void bambooShoot$maybeSproutShoot(class_2680 state, class_1937 world,
                                              class_2338 pos, class_5819 random, int height,
                                              CallbackInfo ci) {
        // Only server worlds sprout shoots, and only when the block above pos is bamboo, meaning a
        // new stalk was actually added; otherwise growth logic is skipped.
        if (world instanceof class_3218 serverWorld
                && world.method_8320(pos.method_10084()).method_26204() instanceof class_2211) {
            BambooShootGrowth.onBambooGrew(serverWorld, pos);
        }
    }
}
