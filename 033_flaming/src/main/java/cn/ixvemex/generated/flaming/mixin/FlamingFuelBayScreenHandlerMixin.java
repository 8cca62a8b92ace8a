/*
 * Adds fuel-bay and extra input slots to the furnace menu and routes shift-clicks into them. On
 * the client the 3-slot container is swapped for a 16-slot one, and the size check is loosened to
 * also accept 5 or 16. The constructor tail then swaps or appends slots and records their menu
 * ids. quickMoveStack reads those ids to move items between the player inventory and the new
 * slots. While the ids are still -1 (layout never ran, or the container had fewer than 5 slots),
 * shift-clicks fall through to vanilla.
 */
package cn.ixvemex.generated.flaming.mixin;

import cn.ixvemex.generated.flaming.FlamingBayFuelSlot;
import cn.ixvemex.generated.flaming.FlamingFuelBayAccess;
import cn.ixvemex.generated.flaming.FlamingFurnaceMenuAccess;
import cn.ixvemex.generated.flaming.FlamingInactiveSlot;
import cn.ixvemex.generated.flaming.FlamingInputSlot;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1717;
import net.minecraft.class_1720;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1874;
import net.minecraft.class_2371;
import net.minecraft.class_3913;
import net.minecraft.class_3917;
import net.minecraft.class_3956;
import net.minecraft.class_5421;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1720.class)
public abstract class FlamingFuelBayScreenHandlerMixin implements FlamingFurnaceMenuAccess {
    /**
     * Descriptor of the constructor that takes no container or data argument; only its container
     * creation is redirected.
     */
    private static final String CLIENT_CONSTRUCTOR =
            "<init>(Lnet/minecraft/world/inventory/MenuType;Lnet/minecraft/world/item/crafting/RecipeType;"
                    + "Lnet/minecraft/world/inventory/RecipeBookType;ILnet/minecraft/world/entity/player/Inventory;)V";
    /**
     * Full constructor descriptor; both the size check redirect and the slot layout hook target
     * it.
     */
    private static final String CONSTRUCTOR =
            "<init>(Lnet/minecraft/world/inventory/MenuType;Lnet/minecraft/world/item/crafting/RecipeType;"
                    + "Lnet/minecraft/world/inventory/RecipeBookType;ILnet/minecraft/world/entity/player/Inventory;"
                    + "Lnet/minecraft/world/Container;Lnet/minecraft/world/inventory/ContainerData;)V";
    /**
     * The furnace container; quickMoveStack compares a slot's container with it to tell furnace
     * slots from player slots.
     */
    @Shadow private class_1263 field_7824;
    @Shadow @Final private class_3956<? extends class_1874> field_17494;

    /**
     * Start and exclusive end handed to moveItemStackTo, covering menu ids 3 to 38; bay slots are
     * appended after these, so they don't shift this range.
     */
    @Unique private static final int PLAYER_INV_FIRST_SLOT = 3;
    @Unique private static final int PLAYER_INV_LAST_SLOT = 39;
    /**
     * Menu ids of the two bay slots (container indices 3 and 4); -1 means layout has not run.
     */
    @Unique private int flaming$middleSlotId = -1;
    @Unique private int flaming$rightSlotId = -1;
    /**
     * Set only for the two recipe types checked in layoutSlots; it enables the input moves and the
     * hidden result slot.
     */
    @Unique private boolean flaming$triple;
    /**
     * Stay -1 unless the menu is triple and the container holds at least 16 slots.
     */
    @Unique private int flaming$subInput1Id = -1;
    @Unique private int flaming$subInput2Id = -1;

    /**
     * Reaches canSmelt, which FlamingSmeltableMixin also hooks, so custom rule recipes count as
     * smeltable here.
     */
    @Invoker("canSmelt") protected abstract boolean flaming$isSmeltable(class_1799 stack);

    @Override public class_3956<?> flaming$getRecipeType() { return field_17494; }
    @Override public class_1263 flaming$getFurnaceContainer() { return field_7824; }

    // The client-side container is sized to match the expanded 16-slot furnace container.
    @Redirect(method = CLIENT_CONSTRUCTOR,
            at = @At(value = "NEW", target = "Lnet/minecraft/world/SimpleContainer;"))
    private static class_1277 flaming$expandClientInventory(int size) {
        // A vanilla size of 3 becomes 16, giving room for container indices 0 to 15; any other
        // requested size passes through unchanged.
        return new class_1277(size == 3 ? 16 : size);
    }

    @Redirect(method = CONSTRUCTOR,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/AbstractFurnaceMenu;checkContainerSize(Lnet/minecraft/world/Container;I)V"))
    private void flaming$allowExpandedSize(class_1263 inventory, int expected) {
        // Accepts the size vanilla expects, 5 (bay only) or 16 (bay plus extra inputs); e.g. 7
        // throws.
        int size = inventory.method_5439();
        if (size != expected && size != 5
                && size != 16) {
            throw new IllegalArgumentException("Container size " + size + " doesn't match expected " + expected);
        }
    }

    @Inject(method = CONSTRUCTOR, at = @At("TAIL"))
    private void flaming$layoutSlots(class_3917<?> menuType, class_3956<? extends class_1874> recipeType,
            class_5421 recipeBookType, int syncId, class_1661 playerInventory,
            class_1263 inventory, class_3913 data, CallbackInfo ci) {
        // With fewer than 5 slots, container indices 3 and 4 don't exist, so the vanilla layout is
        // kept and the bay ids stay -1.
        if (inventory.method_5439() < 5) return;
        class_1720 self = (class_1720) (Object) this;
        class_2371<class_1735> slots = self.field_7761;
        FlamingFuelBayAccess access = (FlamingFuelBayAccess) this;
        flaming$triple = class_3956.field_17547.equals(recipeType) || class_3956.field_17548.equals(recipeType);

        if (flaming$triple) {
            class_1735 input = slots.size() > 0 ? slots.get(0) : null;
            if (input != null) {
                // Slots replaced with set() don't get their index assigned the way addSlot does,
                // so field_7874 is copied over; quickMoveStack later reads it as the menu id.
                class_1735 moved = new FlamingInputSlot(inventory, 0, 44, 17, recipeType);
                moved.field_7874 = input.field_7874;
                slots.set(0, moved);
            }
            if (slots.size() > 2) {
                class_1735 result = slots.get(2);
                if (result != null) {
                    // The result slot keeps its old position but is replaced by an inactive slot.
                    class_1735 hidden = new FlamingInactiveSlot(inventory, 2, result.field_7873, result.field_7872);
                    hidden.field_7874 = result.field_7874;
                    slots.set(2, hidden);
                }
            }
        }

        class_1735 fuel = slots.size() > 1 ? slots.get(1) : null;
        // Exact class match, so a slot of any other class, including a subclass, stays as it is.
        if (fuel != null && fuel.getClass() == class_1717.class) {
            // Triple menus shift the fuel column left to x 44; others keep x 56; y is 53 either
            // way.
            int fuelX = flaming$triple ? 44 : 56;
            int fuelY = flaming$triple ? 53 : 53;
            FlamingBayFuelSlot baySlot = new FlamingBayFuelSlot(self, inventory, 1, fuelX, fuelY);
            baySlot.field_7874 = fuel.field_7874;
            slots.set(1, baySlot);
        }

        int fuelX = flaming$triple ? 44 : 56;
        int fuelY = flaming$triple ? 53 : 53;
        // Bay slots sit 18 pixels apart to the right of the fuel slot: x 62 and 80 when triple, 74
        // and 92 otherwise.
        class_1735 middleSlot = access.flaming$addBaySlot(new FlamingBayFuelSlot(self, inventory, 3, fuelX + 18, fuelY));
        class_1735 rightSlot = access.flaming$addBaySlot(new FlamingBayFuelSlot(self, inventory, 4, fuelX + 36, fuelY));
        flaming$middleSlotId = middleSlot.field_7874;
        flaming$rightSlotId = rightSlot.field_7874;

        // A 5-slot container gets the bay but no extra inputs, so the sub-input ids stay -1.
        if (flaming$triple && inventory.method_5439() >= 16) {
            class_1735 in2 = access.flaming$addBaySlot(new FlamingInputSlot(inventory, 5, 62, 17, recipeType));
            class_1735 in3 = access.flaming$addBaySlot(new FlamingInputSlot(inventory, 6, 80, 17, recipeType));
            flaming$subInput1Id = in2.field_7874;
            flaming$subInput2Id = in3.field_7874;
        }
    }

    /**
     * Returning without setting a value lets the vanilla quickMoveStack run; any setReturnValue
     * cancels it.
     */
    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void flaming$shiftClickIntoFuelBay(class_1657 player, int index,
            CallbackInfoReturnable<class_1799> cir) {
        if (flaming$middleSlotId < 0 || flaming$rightSlotId < 0) return;
        class_1703 self = (class_1703) (Object) this;
        class_1735 source = self.method_7611(index);
        if (source == null || source.method_7677().method_7960()) return;

        // Anything in an appended slot goes straight back to the player inventory.
        if (index == flaming$middleSlotId || index == flaming$rightSlotId
                || index == flaming$subInput1Id || index == flaming$subInput2Id) {
            flaming$shiftExtraBayToPlayerInventory(player, source, cir);
            return;
        }
        // The vanilla furnace slots (input, fuel, result) are left to vanilla handling.
        if (source.field_7871 == field_7824) return;
        class_1799 moving = source.method_7677();

        // Smeltable items never reach the fuel path; in non-triple menus the helper sets nothing,
        // so vanilla handles them.
        if (flaming$isSmeltable(moving)) {
            flaming$shiftSmeltableIntoInputs(player, source, moving, cir);
            return;
        }

        // Slot 1's placement test decides what counts as fuel; items it rejects fall through to
        // vanilla.
        class_1735 leftSlot = self.method_7611(1);
        if (leftSlot == null || !leftSlot.method_7680(moving)) {
            return;
        }

        class_1799 original = moving.method_7972();
        FlamingFuelBayAccess access = (FlamingFuelBayAccess) this;
        // Fills slot 1, then the middle bay slot, then the right one, each as a one-slot range
        // (end = start + 1); e.g. 64 coal can top off slot 1 and spill into the bay.
        boolean moved = access.flaming$insertIntoSlots(moving, 1, 2, false);
        moved |= access.flaming$insertIntoSlots(moving, flaming$middleSlotId, flaming$middleSlotId + 1, false);
        moved |= access.flaming$insertIntoSlots(moving, flaming$rightSlotId, flaming$rightSlotId + 1, false);
        if (!moved) return;

        // A used-up stack leaves the source holding the empty stack; a partial move only marks the
        // slot changed.
        if (moving.method_7960()) {
            source.method_7673(class_1799.field_8037);
        } else {
            source.method_7668();
        }
        // Empty is returned when the count didn't change; otherwise the source slot's method_7667
        // gets the remainder and the copy taken before moving is returned.
        if (moving.method_7947() == original.method_7947()) cir.setReturnValue(class_1799.field_8037);
        else {
            source.method_7667(player, moving);
            cir.setReturnValue(original);
        }
    }

    @Unique
    private void flaming$shiftSmeltableIntoInputs(class_1657 player, class_1735 source,
            class_1799 moving, CallbackInfoReturnable<class_1799> cir) {
        // Without triple mode nothing is set, so the vanilla smeltable handling takes over.
        if (!flaming$triple) return;
        FlamingFuelBayAccess access = (FlamingFuelBayAccess) this;
        class_1799 original = moving.method_7972();
        // Fills slot 0, then the two extra inputs. If the extra inputs are absent, their ids are
        // -1 and they are skipped.
        boolean moved = access.flaming$insertIntoSlots(moving, 0, 1, false);
        moved |= flaming$subInput1Id >= 0 && access.flaming$insertIntoSlots(moving, flaming$subInput1Id, flaming$subInput1Id + 1, false);
        moved |= flaming$subInput2Id >= 0 && access.flaming$insertIntoSlots(moving, flaming$subInput2Id, flaming$subInput2Id + 1, false);
        // Setting empty when nothing fits cancels vanilla, so a smeltable isn't pushed to some
        // other slot.
        if (!moved) {
            cir.setReturnValue(class_1799.field_8037);
            return;
        }
        if (moving.method_7960()) {
            source.method_7673(class_1799.field_8037);
        } else {
            source.method_7668();
        }
        if (moving.method_7947() == original.method_7947()) cir.setReturnValue(class_1799.field_8037);
        else {
            source.method_7667(player, moving);
            cir.setReturnValue(original);
        }
    }

    @Unique
    private void flaming$shiftExtraBayToPlayerInventory(class_1657 player, class_1735 source,
            CallbackInfoReturnable<class_1799> cir) {
        class_1799 moving = source.method_7677();
        class_1799 original = moving.method_7972();
        FlamingFuelBayAccess access = (FlamingFuelBayAccess) this;
        // Items from an appended slot can only go to menu ids 3 to 38; if none fit, the item stays
        // and empty is returned.
        if (!access.flaming$insertIntoSlots(moving, PLAYER_INV_FIRST_SLOT, PLAYER_INV_LAST_SLOT, false)) {
            cir.setReturnValue(class_1799.field_8037);
            return;
        }
        if (moving.method_7960()) {
            source.method_7673(class_1799.field_8037);
        } else {
            source.method_7668();
        }
        if (moving.method_7947() == original.method_7947()) cir.setReturnValue(class_1799.field_8037);
        else {
            source.method_7667(player, moving);
            cir.setReturnValue(original);
        }
    }

}
