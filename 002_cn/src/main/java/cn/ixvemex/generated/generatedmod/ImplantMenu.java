/*
 * Builds the surgical-table menu: one single-item slot per ImplantSlotType, backed by a container
 * loaded from ImplantData, followed by the player's main inventory and hotbar. A container
 * listener keeps a snapshot of the implant slots. On the server, each change is compared against
 * that snapshot to decide whether to play the install sound and is then saved through ImplantData;
 * the snapshot is refreshed last. Shift-click moves implants between the two areas, swapping out
 * an occupied target slot. The menu stays open only while the player lies on a surgical table
 * within 5 blocks, and closing it saves again and resyncs the palm cannon arm state.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** 植入体菜单：植入体插槽、玩家背包与快速转移。 */
public final class ImplantMenu extends AbstractContainerMenu {
    /**
     * Implant slots take menu indices 0 to this count minus 1, in ImplantSlotType ordinal order,
     * and the player slots follow.
     */
    public static final int IMPLANT_SLOT_COUNT = ImplantSlotType.values().length;

    private final Player owner;
    private final SimpleContainer implants;
    /**
     * Copies of the implant stacks as of the last change, compared against the live container to
     * spot installs and removals.
     */
    private final ItemStack[] previousImplants = new ItemStack[IMPLANT_SLOT_COUNT];

    public ImplantMenu(int containerId, Inventory inventory) {
        super(GeneratedMod.IMPLANT_MENU.get(), containerId);
        this.owner = inventory.player;
        this.implants = ImplantData.loadImplants(owner);
        for (int index = 0; index < IMPLANT_SLOT_COUNT; index++) {
            previousImplants[index] = implants.getItem(index).copy();
        }
        // The sound check must run before rememberImplants, because it compares the new contents
        // with the old snapshot. On the client only the snapshot is refreshed.
        implants.addListener(ignored -> {
            if (!owner.level().isClientSide) {
                playInstallationSoundIfNeeded();
                ImplantData.saveImplants(owner, implants);
            }
            rememberImplants();
        });

        // Seven coordinate pairs indexed by slot type ordinal, so the loop below relies on
        // ImplantSlotType having at most seven values.
        int[][] positions = {
                {34, 32}, {250, 32}, {34, 68}, {250, 68}, {34, 104}, {250, 104}, {142, 104}
        };
        ImplantSlotType[] types = ImplantSlotType.values();
        for (int index = 0; index < IMPLANT_SLOT_COUNT; index++) {
            addSlot(new ImplantSlot(implants, index, positions[index][0], positions[index][1], types[index]));
        }
        // Main inventory slots 9–35 go in three rows from y 154, then hotbar slots 0–8 at y 212.
        // Their menu indices run from IMPLANT_SLOT_COUNT to IMPLANT_SLOT_COUNT + 35.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 154 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 212));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack source = slot.getItem();
        ItemStack original = source.copy();
        ItemStack displaced = ItemStack.EMPTY;
        if (index < IMPLANT_SLOT_COUNT) {
            // From an implant slot, the stack goes to any player slot, filled from the last slot
            // backwards so the hotbar is tried first.
            if (!moveItemStackTo(source, IMPLANT_SLOT_COUNT, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (source.getItem() instanceof ImplantItem implantItem) {
            // Menu index equals the slot type ordinal, because the constructor adds the implant
            // slots in that order.
            int target = implantItem.slot().ordinal();
            Slot implantSlot = slots.get(target);
            if (implantSlot.hasItem()) {
                ItemStack previous = implantSlot.getItem().copy();
                // The occupant is taken out first so the move can land; if the move still fails,
                // it is put back and nothing changes.
                implantSlot.set(ItemStack.EMPTY);
                if (!moveItemStackTo(source, target, target + 1, false)) {
                    implantSlot.set(previous);
                    return ItemStack.EMPTY;
                }
                displaced = previous;
            } else if (!moveItemStackTo(source, target, target + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Non-implant items in player slots have no quick-move target.
            return ItemStack.EMPTY;
        }
        if (source.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The old implant goes back only once the source slot is settled, so it is not cleared with
        // it. It may land in that slot again, so a swap ends the shift-click loop.
        if (!displaced.isEmpty()) {
            if (!player.getInventory().add(displaced)) {
                player.drop(displaced, false);
            }
            return ItemStack.EMPTY;
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid only while the player is lying down and has a recorded table position. That
        // position must hold a surgical table the player is on, with its centre within 5 blocks
        // (25 is 5 squared). No table position gives false.
        return ImplantData.isLying(player)
                && ImplantData.tablePos(player).map(pos -> player.level().getBlockState(pos).is(GeneratedMod.SURGICAL_TABLE.get())
                && SurgicalTableBlock.isOnSurgicalTable(player, pos)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 25.0).orElse(false);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide) {
            ImplantData.saveImplants(player, implants);
            if (player instanceof ServerPlayer serverPlayer) {
                PalmCannonManager.syncArmState(serverPlayer);
            }
        }
    }

    /**
     * Plays the anvil and piston sounds once when any slot went from empty to filled or the
     * reverse. Replacing one implant with another plays nothing.
     */
    private void playInstallationSoundIfNeeded() {
        for (int index = 0; index < IMPLANT_SLOT_COUNT; index++) {
            ItemStack before = previousImplants[index];
            ItemStack after = implants.getItem(index);
            if (before.isEmpty() != after.isEmpty()) {
                owner.level().playSound(null, owner.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.9F, 1.0F);
                owner.level().playSound(null, owner.blockPosition(), SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.9F, 1.0F);
                return;
            }
        }
    }

    private void rememberImplants() {
        for (int index = 0; index < IMPLANT_SLOT_COUNT; index++) {
            previousImplants[index] = implants.getItem(index).copy();
        }
    }

    private static final class ImplantSlot extends Slot {
        private final ImplantSlotType type;

        private ImplantSlot(SimpleContainer inventory, int index, int x, int y, ImplantSlotType type) {
            super(inventory, index, x, y);
            this.type = type;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Only an ImplantItem whose slot type matches this slot can be placed here.
            return stack.getItem() instanceof ImplantItem implantItem && implantItem.slot() == type;
        }

        @Override
        public int getMaxStackSize() {
            // Each implant slot holds a single item.
            return 1;
        }
    }
}
