/*
 * Remembers which stack moveItemStackTo is moving and, at its first three slot stack limit
 * lookups, replaces the slot's plain limit with a smaller item-aware one when a bucket or campfire
 * goes into a fuel bay slot. The head hook saves the moving stack and the tail hook restores the
 * enclosing one, so the limit applies only during the call. With require = 0, a hook whose target
 * is not found is skipped without an error.
 */
package cn.ixvemex.generated.flaming.mixin;

import cn.ixvemex.generated.flaming.FuelBays;

import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While a bucket or campfire stack is moved with moveItemStackTo, fuel bay
 * slots use their item-aware stack limit instead of the plain one.
 */
@Mixin(class_1703.class)
public abstract class FlamingFuelBayMoveLimitMixin {

    private static final String MOVE_TO_SLOT =
            "moveItemStackTo(Lnet/minecraft/world/item/ItemStack;IIZ)Z";

    @Unique
    private class_1799 flaming$movingStack = class_1799.field_8037;

    /**
     * Stack of the enclosing call, so one level of nested moves restores the outer stack; with
     * deeper nesting the outermost call sees the empty stack once the inner calls return.
     */
    @Unique
    private class_1799 flaming$outerMovingStack = class_1799.field_8037;

    @Inject(method = MOVE_TO_SLOT, at = @At("HEAD"), require = 0)
    private void flaming$rememberMoving(class_1799 moved, int start, int endExclusive,
                                         boolean backwards,
                                         CallbackInfoReturnable<Boolean> cir) {
        flaming$outerMovingStack = flaming$movingStack;
        flaming$movingStack = moved;
    }

    @Inject(method = MOVE_TO_SLOT, at = @At("TAIL"), require = 0)
    private void flaming$forgetMoving(CallbackInfoReturnable<Boolean> cir) {
        flaming$movingStack = flaming$outerMovingStack;
        flaming$outerMovingStack = class_1799.field_8037;
    }

    @Redirect(method = MOVE_TO_SLOT,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/inventory/Slot;getMaxStackSize()I",
                    ordinal = 0),
            require = 0)
    private int flaming$mergeLimit(class_1735 slot) {
        return flaming$itemAwareLimit(slot);
    }

    @Redirect(method = MOVE_TO_SLOT,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/inventory/Slot;getMaxStackSize()I",
                    ordinal = 1),
            require = 0)
    private int flaming$emptySlotTestLimit(class_1735 slot) {
        return flaming$itemAwareLimit(slot);
    }

    @Redirect(method = MOVE_TO_SLOT,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/inventory/Slot;getMaxStackSize()I",
                    ordinal = 2),
            require = 0)
    private int flaming$emptySlotSplitLimit(class_1735 slot) {
        return flaming$itemAwareLimit(slot);
    }

    @Unique
    private int flaming$itemAwareLimit(class_1735 slot) {
        int fallback = slot.method_7675();
        class_1799 moving = flaming$movingStack;
        // Outside a moveItemStackTo call the remembered stack is empty, so the plain limit is
        // returned.
        if (moving == null || moving.method_7960()) {
            return fallback;
        }
        // only buckets and campfires get the item-aware limit
        if (!FuelBays.isBucket(moving) && !FuelBays.isCampfire(moving)) {
            return fallback;
        }
        // and only in fuel bay slots
        if (!FuelBays.isFuelBaySlotObject(slot)) {
            return fallback;
        }
        // The plain limit stays the upper bound: a slot limit of 64 and an item-aware limit of 1
        // give 1, and the item-aware value can never raise the limit above 64.
        return Math.min(fallback, slot.method_7676(moving));
    }
}
