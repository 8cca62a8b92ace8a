/*
 * Makes every world report Hard difficulty and a locked difficulty. Both getters return fixed
 * values at their first instruction, so the stored setting is never read through them.
 */
package cn.ixvemex.generated.abyssaltrials.mixin;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.storage.PrimaryLevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PrimaryLevelData.class)
public abstract class LevelPropertiesMixin {
    @Inject(method = "getDifficulty", at = @At("HEAD"), cancellable = true)
    private void abyssal$forceHard(CallbackInfoReturnable<Difficulty> callbackInfo) {
        callbackInfo.setReturnValue(Difficulty.HARD);
    }

    @Inject(method = "isDifficultyLocked", at = @At("HEAD"), cancellable = true)
    private void abyssal$forceLocked(CallbackInfoReturnable<Boolean> callbackInfo) {
        callbackInfo.setReturnValue(true);
    }
}
