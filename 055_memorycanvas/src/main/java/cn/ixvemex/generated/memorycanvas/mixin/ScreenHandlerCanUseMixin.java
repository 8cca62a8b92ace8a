package cn.ixvemex.generated.memorycanvas.mixin;

import cn.ixvemex.generated.memorycanvas.PaintedBlockEntity;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_2248;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3914;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a painted block count as its origin block for the screen handler's "can use" check.
 *
 * <p>The check normally requires the block at the context's position to be the expected block.
 * This injection returns true early when the block entity at that position is a
 * {@link PaintedBlockEntity} whose {@link PaintedBlockEntity#origin()} is the expected block and the
 * player is within 8 blocks of the position's center. Otherwise the vanilla check runs unchanged.
 */
@Mixin(class_1703.class)
public abstract class ScreenHandlerCanUseMixin {

    @Inject(method = "method_17695(Lnet/minecraft/class_3914;Lnet/minecraft/class_1657;Lnet/minecraft/class_2248;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void memoryCanvas$wrappedCountsAsOrigin(class_3914 context, class_1657 player, class_2248 block, CallbackInfoReturnable<Boolean> cir) {
        try {
            // The FALSE default covers a context with no world or position, so the vanilla check
            // then runs.
            Boolean ok = context.method_17396((world, pos) -> {
                if (world == null || pos == null) return Boolean.FALSE;
                class_2586 blockEntity = world.method_8321(pos);
                // Any other block entity, or none at all, declines here.
                if (!(blockEntity instanceof PaintedBlockEntity be)) return Boolean.FALSE;
                class_2680 origin = be.origin();
                // A painted block with no origin never counts as any block.
                if (origin == null || !origin.method_27852(block)) return Boolean.FALSE;

                double dx = player.method_23317() - (pos.method_10263() + 0.5D);
                double dy = player.method_23318() - (pos.method_10264() + 0.5D);
                double dz = player.method_23321() - (pos.method_10260() + 0.5D);
                // Compares squared distance from the block's center to 64.0 (8 squared), so no
                // square root is needed. For example, a player 8 blocks straight above the center
                // gives 64 and passes, while 8.1 blocks gives 65.61 and fails.
                return dx * dx + dy * dy + dz * dz <= 64.0D;
            }, Boolean.FALSE);

            // Only a confirmed match cancels the check. A null or false result leaves the vanilla
            // check running.
            if (Boolean.TRUE.equals(ok)) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
            // Never break vanilla screen handling.
        }
    }
}
