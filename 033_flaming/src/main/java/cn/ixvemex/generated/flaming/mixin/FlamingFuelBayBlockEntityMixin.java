/*
 * Adds a fuel bay to furnace block entities and, for two recipe types, a 16-slot layout with extra
 * input and storage slots. Construction first widens the 3-slot item list to 5 slots, then copies
 * it into 16 slots for the triple types. Each server tick passes the inventory to
 * FlamingFurnaceLogic and FuelBays and marks the block entity changed when any step reports a
 * change. For 16-slot lists, the burn check and the burn step are replaced so results go to the
 * slot found by findStorageOutputSlot, and canPlaceItem limits what each slot accepts.
 */
package cn.ixvemex.generated.flaming.mixin;

import cn.ixvemex.generated.flaming.FlamingFurnaceAccess;
import cn.ixvemex.generated.flaming.FlamingFurnaceLogic;
import cn.ixvemex.generated.flaming.FuelBays;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1860;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2591;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_3956;
import net.minecraft.class_5455;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the fuel bay to furnace inventories, expands the inventory of the
 * two triple recipe types to 16 slots and routes their smelting output
 * into storage slots.
 */
@Mixin(class_2609.class)
public abstract class FlamingFuelBayBlockEntityMixin {

    /**
     * Item list shared with the target class; its size after construction (5 or 16 when vanilla
     * asked for 3) is what the canBurn and burn hooks test.
     */
    @Shadow
    protected class_2371<class_1799> field_11984;

    // the vanilla 3-slot list becomes the 5-slot bay list
    @Redirect(method = "<init>",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/core/NonNullList;withSize(ILjava/lang/Object;)Lnet/minecraft/core/NonNullList;"))
    private class_2371<class_1799> flaming$expandFuelBaySize(int vanillaSize, Object emptySentinel) {
        // Only the 3-slot request is widened, e.g. withSize(3, empty) yields a 5-slot list; any
        // other size passes through with its own filler.
        if (vanillaSize == 3) {
            return class_2371.method_10213(5, class_1799.field_8037);
        }
        return class_2371.method_10213(vanillaSize, (class_1799) emptySentinel);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void flaming$expandTripleInventory(class_2591<?> type,
            class_2338 pos, class_2680 state,
            class_3956<?> recipeType, CallbackInfo ci) {
        // Runs after the redirect, so either triple type normally arrives with 5 slots; a list of
        // any other size is left as it is.
        if (!(((Object) class_3956.field_17547).equals(recipeType)
                || ((Object) class_3956.field_17548).equals(recipeType))
                || this.field_11984.size() != 5) {
            return;
        }

        // Slots 0 to 4 keep their stacks from the 5-slot list, and slots 5 to 15 start empty.
        class_2371<class_1799> expanded = class_2371.method_10213(16, class_1799.field_8037);
        for (int slot = 0; slot < this.field_11984.size(); slot++) {
            expanded.set(slot, this.field_11984.get(slot));
        }
        this.field_11984 = expanded;
    }

    /** Whether the furnace uses one of the two triple recipe types. */
    private static boolean flaming$isTriple(class_2609 self) {
        // A furnace that does not implement FlamingFurnaceAccess counts as not triple.
        if (self instanceof FlamingFurnaceAccess access) {
            class_3956<?> type = access.flaming$getRecipeType();
            return ((Object) class_3956.field_17547).equals(type) || ((Object) class_3956.field_17548).equals(type);
        }
        return false;
    }

    /** Whether the slot list has the expanded 16-slot layout. */
    private static boolean flaming$isTripleLayout(class_2371<class_1799> items) {
        // Only the size is checked, so canBurn and burn treat any 16-slot list as the triple
        // layout, whatever its recipe type.
        return items.size() == 16;
    }

    /**
     * Serverside tick of the furnace.
     */
    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void flaming$advanceFuelBay(
            class_1937 level, class_2338 pos, class_2680 state,
            class_2609 self, CallbackInfo ci) {
        if (level.field_9236) return;
        try {
            class_1263 inventory = self;
            FlamingFurnaceAccess access = (FlamingFurnaceAccess) (Object) self;
            // The result of campfireTick gates the later steps: -1 lets the bay advance and
            // secondary ignition run, any other value skips them, and tickPairs gets true unless
            // the result is 0.
            int primaryRemaining = FlamingFurnaceLogic.campfireTick(access, inventory);
            boolean dirty = false;
            dirty |= FlamingFurnaceLogic.advanceInputs(self, level, access);
            if (primaryRemaining == -1) {
                dirty |= FuelBays.advance(inventory);
                dirty |= FlamingFurnaceLogic
                        .secondaryIgnite(self, level, access);
            }
            // Fuel slot stack limits are trimmed every tick, whatever campfireTick returned.
            if (FuelBays.trimStackLimits(inventory,
                    FuelBays.FUEL_SLOTS, level, pos)) {
                dirty = true;
            }
            if (FlamingFurnaceLogic.tickPairs(self, level, access,
                    primaryRemaining != 0)) {
                dirty = true;
            }
            // Each step's change flag is OR-ed in, so method_5431 runs at most once per tick and
            // only when some step changed something.
            if (dirty) {
                self.method_5431();
            }
        } catch (Throwable ignored) {
            // fuel bay failures must not break the vanilla tick
        }
    }

    @Inject(method = "canBurn", at = @At("HEAD"), cancellable = true)
    private static void flaming$canBurnIntoStorage(
            class_5455 registryAccess, class_1860<?> recipe,
            class_2371<class_1799> items, int maxStackSize,
            CallbackInfoReturnable<Boolean> cir) {
        // Lists of other sizes return here and get the vanilla answer.
        if (!flaming$isTripleLayout(items)) return;
        if (recipe == null) return;
        // The answer depends on slot 0 alone: true only when its recipe result is not empty and
        // findStorageOutputSlot returns 0 or more; an empty slot 0 answers false.
        if (items.size() > 0 && !items.get(0).method_7960()) {
            class_1799 result = ((class_1860) recipe)
                    .method_8116(new class_1277(items.get(0)),
                            registryAccess);
            cir.setReturnValue(!result.method_7960()
                    && FlamingFurnaceLogic.findStorageOutputSlot(
                            items, result) >= 0);
        } else {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "burn", at = @At("HEAD"), cancellable = true)
    private static void flaming$burnIntoStorage(
            class_5455 registryAccess, class_1860<?> recipe,
            class_2371<class_1799> items, int maxStackSize,
            CallbackInfoReturnable<Boolean> cir) {
        if (!flaming$isTripleLayout(items)) return;
        if (recipe == null) {
            cir.setReturnValue(false);
            return;
        }
        // Slot 0 is the source, and the result is assembled from a container wrapping only that
        // stack.
        class_1799 source = items.get(0);
        class_1799 result = ((class_1860) recipe)
                .method_8116(new class_1277(source), registryAccess);
        int slot = FlamingFurnaceLogic.findStorageOutputSlot(items, result);
        if (slot < 0) {
            cir.setReturnValue(false);
            return;
        }
        class_1799 existing = items.get(slot);
        // An empty storage slot receives a copy of the result; otherwise the result's count is
        // added to the stack already there.
        if (existing.method_7960()) {
            items.set(slot, result.method_7972());
        } else {
            existing.method_7933(result.method_7947());
        }
        // One source item is used per burn; once none remain, slot 0 is set to the empty stack.
        source.method_7934(1);
        if (source.method_7960()) {
            items.set(0, class_1799.field_8037);
        }
        // this result swaps the first matching item in a fuel slot for another item
        if (result.method_31574(class_1802.field_8535)) {
            for (int i : FuelBays.FUEL_SLOTS) {
                if (items.get(i).method_31574(class_1802.field_8550)) {
                    items.set(i, new class_1799(class_1802.field_8705));
                    break;
                }
            }
        }
        // Every path past the layout check sets a return value, so the vanilla burn body never
        // runs for a 16-slot list.
        cir.setReturnValue(true);
    }

    /** Whether {@code stack} may go into an input slot of a triple furnace;
     * any failure while checking answers false. */
    private static boolean flaming$acceptsInput(
            class_2609 self, class_1799 stack) {
        // Empty stacks and furnaces that are not triple are refused before any recipe lookup.
        if (stack.method_7960() || !flaming$isTriple(self)) {
            return false;
        }
        try {
            FlamingFurnaceAccess access = (FlamingFurnaceAccess) self;
            return FlamingFurnaceLogic
                    .isSmeltable(self.method_10997(), access.flaming$getRecipeType(), stack);
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true)
    private void flaming$checkExtraFuelSlot(int index, class_1799 stack,
                                            CallbackInfoReturnable<Boolean> cir) {
        class_2609 self = (class_2609) (Object) this;
        // Triple furnaces are checked first, so their storage and input slots never reach the fuel
        // bay rules below.
        if (flaming$isTriple(self)) {
            // storage slots are output-only
            if (FuelBays.isStorageSlot(index)) {
                cir.setReturnValue(false);
                return;
            }
            // slots 0, 5 and 6 are input slots
            if ((index == 0 || index == 5
                    || index == 6) && !stack.method_7960()) {
                cir.setReturnValue(flaming$acceptsInput(self, stack));
                return;
            }
        }
        class_1263 self2 = (class_1263) (Object) this;
        // Extra fuel slots are decided entirely by FuelBays.acceptsInFuelSlot, for any furnace
        // type.
        if (FuelBays.isExtraFuelSlot(index)) {
            cir.setReturnValue(FuelBays.acceptsInFuelSlot(self2, index, stack));
            return;
        }
        // Slot 1 overrides only campfires and bucket stacks of more than one: two campfires are
        // refused, one campfire into an empty slot is allowed, and any other stack keeps the
        // vanilla answer.
        if (index != 1) return;
        if (FuelBays.isCampfire(stack)) {
            // a single campfire, and only into an empty slot
            cir.setReturnValue(stack.method_7947() == 1
                    && self2.method_5438(index).method_7960());
        } else if (FuelBays.isBucket(stack) && stack.method_7947() > 1) {
            // buckets go in one at a time
            cir.setReturnValue(false);
        }
    }
}
