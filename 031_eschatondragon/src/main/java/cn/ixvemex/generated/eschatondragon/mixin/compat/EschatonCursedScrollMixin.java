/*
 * At each return of the target's static `getCurseAmount`, the computed value is passed through
 * `EschatonEnigmaticCompat.stackOntoScroll`. The return value is replaced only when that call
 * changes it.
 */
package cn.ixvemex.generated.eschatondragon.mixin.compat;

import cn.ixvemex.generated.eschatondragon.EschatonEnigmaticCompat;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * EnigmaticLegacy 兼容：在 {@code CursedScroll.getCurseAmount} 的返回值上叠加本模组的诅咒数。
 *
 * <p>用 <b>{@code targets} 字符串</b> 指定上游类；{@code require = 0}：找不到注入点时跳过。
 * <p>只在结果有变化时用 <b>setReturnValue</b> 改写返回值。
 */
@Mixin(targets = "auviotre.enigmatic.legacy.contents.item.scrolls.CursedScroll")
public abstract class EschatonCursedScrollMixin {

    /**
     * The handler is static because the injector must match the target method, which is static.
     */
    @Inject(
            method = "getCurseAmount",
            at = @At("RETURN"),
            require = 0,
            cancellable = true
    )
    private static void eschaton$stackEschatonCurses(LivingEntity target, CallbackInfoReturnable<Float> callback) {
        // `getReturnValueF` reads the float without boxing.
        float before = callback.getReturnValueF();
        float after = EschatonEnigmaticCompat.stackOntoScroll(target, before);
        // Uses exact float comparison; an unchanged result leaves the original return value in
        // place.
        if (after != before) {
            callback.setReturnValue(after);
        }
    }
}
