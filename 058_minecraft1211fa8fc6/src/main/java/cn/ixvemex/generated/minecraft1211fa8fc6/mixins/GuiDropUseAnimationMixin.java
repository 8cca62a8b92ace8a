/*
 * Cancels method_6104 on class_746 before its body runs, deciding only from the target's own
 * field_3937.field_1755 being non-null. The hand argument is not consulted, so either hand is
 * treated alike.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6.mixins;

import cn.ixvemex.generated.minecraft1211fa8fc6.BugFix;
import cn.ixvemex.generated.minecraft1211fa8fc6.BugFixConfig;

import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MC-302687：在物品栏等 GUI 中按 Q 丢弃物品时，会触发挥手（长矛戳刺）动画。
 *
 * <p>修复：在客户端玩家挥手方法 method_6104 的 HEAD 拦截，有屏幕打开时取消挥手。
 */
@Mixin(class_746.class)
public abstract class GuiDropUseAnimationMixin {

    /**
     * The shadow binds to the target instance's field, so the check reads its live value on each
     * call.
     */
    @Shadow
    protected class_310 field_3937;

    @Inject(
            method = "method_6104(Lnet/minecraft/class_1268;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void wjys$cancelGuiDropSwingHand(class_1268 hand, CallbackInfo ci) {
        if (!BugFixConfig.isEnabled(BugFix.MC302687)) {
            return;
        }
        // 有屏幕打开时取消该挥手
        if (this.field_3937.field_1755 != null) {
            ci.cancel();
        }
    }
}
