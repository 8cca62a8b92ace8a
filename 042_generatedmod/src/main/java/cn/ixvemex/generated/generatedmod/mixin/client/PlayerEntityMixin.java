/*
 * Client-side hook on the return of class_1657's getDisplayName. It looks up the player's cached
 * title profile by the id from method_5667. When that profile is active, it swaps the finished
 * name for the full title decoration.
 */
package cn.ixvemex.generated.generatedmod.mixin.client;

import cn.ixvemex.generated.generatedmod.client.ClientTitleCache;
import cn.ixvemex.generated.generatedmod.title.TitleProfile;
import cn.ixvemex.generated.generatedmod.title.TitleTexts;

import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin {
    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
    private void generatedMod$decorateFullTitle(CallbackInfoReturnable<class_2561> callback) {
        class_1657 player = (class_1657) (Object) this;
        TitleProfile profile = ClientTitleCache.get(player.method_5667());
        if (profile.active()) {
            // The decoration wraps the value returned so far, so the text the original method
            // built is kept inside it.
            callback.setReturnValue(TitleTexts.decorateFullName(profile, callback.getReturnValue()));
        }
    }
}
