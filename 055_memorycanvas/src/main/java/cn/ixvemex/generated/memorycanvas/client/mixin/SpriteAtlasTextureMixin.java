/*
 * Registers every class_1059 atlas with LiveSpriteUpdater at the tail of method_45848, after that
 * method has finished with its class_7766.class_7767 result.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import cn.ixvemex.generated.memorycanvas.client.LiveSpriteUpdater;

import net.minecraft.class_1059;
import net.minecraft.class_7766;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 注入 {@code class_1059#method_45848(class_7766$class_7767)}。
 */
@Mixin(class_1059.class)
public abstract class SpriteAtlasTextureMixin {

    /**
     * 图集载入完成后把该图集登记到 {@link LiveSpriteUpdater}；对所有图集都生效，无闸门。
     */
    @Inject(method = "method_45848(Lnet/minecraft/class_7766$class_7767;)V", at = @At("TAIL"))
    private void memoryCanvas$registerAtlas(class_7766.class_7767 result, CallbackInfo ci) {
        // Runs each time method_45848 completes, so one atlas may be registered more than once;
        // only the atlas instance is passed on, not the result.
        LiveSpriteUpdater.registerAtlas((class_1059) (Object) this);
    }
}
