/*
 * Appends the lines from TrialClient.shiftDetailFor to the list that getTooltipFromItem on
 * class_465 returns, after that method has finished. It stops early in three cases: the stack is
 * null or method_7960 is true, the static class_437.method_25442 check is false, or a line already
 * contains the translated marker text.
 */
package cn.ixvemex.generated.roguelikearoguelikear.mixin;

import cn.ixvemex.generated.roguelikearoguelikear.TrialClient;
import cn.ixvemex.generated.roguelikearoguelikear.TrialLang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_465.class)
public class TrialTooltipMixin {
    @Inject(method = "getTooltipFromItem(Lnet/minecraft/item/ItemStack;)Ljava/util/List;", at = @At("RETURN"), cancellable = true)
    private void trial$shiftDetail(class_1799 stack, CallbackInfoReturnable<List<class_2561>> cir) {
        List<class_2561> lines = cir.getReturnValue();
        if (stack == null || stack.method_7960() || !class_437.method_25442()) {
            return;
        }

        // Skip if the detail lines were already added to this tooltip
        boolean already = false;
        // Each line is matched through getString, so the marker counts wherever it appears inside
        // a line's text.
        for (class_2561 line : lines) {
            if (line.getString().contains(TrialLang.tr("Shift 详情"))) {
                already = true;
                break;
            }
        }
        if (already) {
            return;
        }

        List<class_2561> extra = TrialClient.shiftDetailFor(stack);
        // An empty result leaves the original return value in place.
        if (extra.isEmpty()) {
            return;
        }

        // The lines are copied into a new ArrayList, so the returned list itself is never
        // modified, and the copy with the added lines becomes the new return value.
        List<class_2561> out = new ArrayList<>(lines);
        out.addAll(extra);
        cir.setReturnValue(out);
    }
}
