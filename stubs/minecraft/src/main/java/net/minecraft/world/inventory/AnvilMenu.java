// Stand-in for Minecraft's AnvilMenu: the item to work, the material, the result, then the player's inventory.
// A change of the inputs asks the listeners (NeoForge's AnvilUpdateEvent) for the result and its level cost
// (vanilla's own combining is the engine's); the result is taken when the player pays the levels.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Anvil menu whose result comes only from the listeners, the first non-empty answer winning; with
 * no answer the result is empty and the cost 0, unlike the game, which itself repairs, combines
 * enchantments and renames.
 */
public class AnvilMenu extends AbstractContainerMenu {
    private final Player player;
    protected final ContainerLevelAccess access;
    private final Container inputSlots = new SimpleContainer(2) {
        @Override
        public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            createResult();
        }
    };
    private final Container resultSlots = new SimpleContainer(1);
    private final DataSlot cost = DataSlot.standalone();
    private int repairItemCountCost;
    private String itemName = "";

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId);
        this.player = inventory.player;
        this.access = access;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return AnvilMenu.this.mayPickup(player, hasItem());
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                AnvilMenu.this.onTake(player, stack);
            }
        });
        for (int slot = 0; slot < 36; slot++) {
            addSlot(new Slot(inventory, (slot + 9) % 36, 8 + slot % 9 * 18, slot < 27 ? 84 + slot / 9 * 18 : 142));
        }
        addDataSlot(cost);
    }

    /** Whether the result may be taken: by a creative player, or one with the levels, when it costs any. */
    protected boolean mayPickup(Player player, boolean hasItem) {
        return (player.getAbilities().instabuild || player.experienceLevel >= cost.get()) && cost.get() > 0;
    }

    /**
     * Unlike the game, taking the result here never damages or breaks the anvil block, nor plays
     * its sound.
     */
    protected void onTake(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) {
            player.giveExperienceLevels(-cost.get());
        }
        inputSlots.setItem(0, ItemStack.EMPTY);
        ItemStack material = inputSlots.getItem(1);
        if (repairItemCountCost > 0 && !material.isEmpty() && material.getCount() > repairItemCountCost) {
            material.shrink(repairItemCountCost);
            inputSlots.setItem(1, material);
        } else {
            inputSlots.setItem(1, ItemStack.EMPTY);
        }
        cost.set(0);
    }

    public void createResult() {
        long[] made = {0L, 0L};
        ItemStack result = ItemStack.EMPTY;
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            ItemStack answer = listener.anvilUpdate(player, inputSlots.getItem(0), inputSlots.getItem(1), itemName, made);
            if (!answer.isEmpty()) {
                result = answer;
                break;
            }
        }
        resultSlots.setItem(0, result);
        cost.set((int) made[0]);
        repairItemCountCost = (int) made[1];
        broadcastChanges();
    }

    public boolean setItemName(String name) {
        this.itemName = name == null ? "" : name;
        createResult();
        return true;
    }

    public int getCost() {
        return cost.get();
    }

    /** The prior work penalty of a worked item: twice the old one, plus one. */
    public static int calculateIncreasedRepairCost(int oldRepairCost) {
        return (int) Math.min(oldRepairCost * 2L + 1L, Integer.MAX_VALUE);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Shift-clicking an inventory slot moves nothing here, unlike the game, which moves the
        // item into the anvil's input slots.
        if (index > 2 || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        if (!moveItemStackTo(stack, 3, 39, index == 2)) {
            return ItemStack.EMPTY;
        }
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, stack);
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true here, unlike the game, which checks that the block is still an anvil and the
        // player is within reach.
        return true;
    }
}
