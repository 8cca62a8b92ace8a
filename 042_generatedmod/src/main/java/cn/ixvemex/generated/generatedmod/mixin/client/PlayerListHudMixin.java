/*
 * Client-side hook on the return of class_355's getPlayerName, keyed by getId() of the entry's
 * method_2966 result. When the cached profile is active, it swaps in the compact decoration rather
 * than the full one used for display names.
 */
package cn.ixvemex.generated.generatedmod.mixin.client;

import cn.ixvemex.generated.generatedmod.client.ClientTitleCache;
import cn.ixvemex.generated.generatedmod.title.TitleProfile;
import cn.ixvemex.generated.generatedmod.title.TitleTexts;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_355.class)
public abstract class PlayerListHudMixin {
    @Inject(method = "getPlayerName", at = @At("RETURN"), cancellable = true)
    private void generatedMod$decorateCompactTitle(class_640 entry, CallbackInfoReturnable<class_2561> callback) {
        TitleProfile profile = ClientTitleCache.get(entry.method_2966().getId());
        if (profile.active()) {
            // Wrapping the current return value keeps whatever text the original method produced.
            callback.setReturnValue(TitleTexts.decorateCompactName(profile, callback.getReturnValue()));
        }
    }
}
