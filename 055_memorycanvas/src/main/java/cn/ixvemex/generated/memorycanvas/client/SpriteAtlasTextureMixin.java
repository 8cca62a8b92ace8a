/*
 * After the atlas finishes an upload, passes the atlas object to LiveSpriteUpdater. Registration
 * therefore happens on each upload call, including repeated ones for the same atlas.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.client.LiveSpriteUpdater;

import net.minecraft.class_1059;
import net.minecraft.class_7766;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在原版图集的上传函数执行完毕后，把图集交给 {@link LiveSpriteUpdater} 登记。
 */
@Mixin(class_1059.class)
public abstract class SpriteAtlasTextureMixin {

    /**
     * TAIL placement means the upload has completed before the atlas is registered.
     */
    @Inject(method = "method_45848(Lnet/minecraft/class_7766$class_7767;)V", at = @At("TAIL"))
    private void memoryCanvas$registerAtlas(class_7766.class_7767 result, CallbackInfo ci) {
        LiveSpriteUpdater.registerAtlas((class_1059) (Object) this);
    }
}
