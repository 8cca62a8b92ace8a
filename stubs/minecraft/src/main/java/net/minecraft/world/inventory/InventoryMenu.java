// Stand-in for Minecraft's InventoryMenu: the player's own menu, open when no other is (the stand-in's
// holds no slots; of the clicks only a SWAP reaches the inventory).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final net.minecraft.resources.ResourceLocation BLOCK_ATLAS = net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private final Inventory inventory;

    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        this.inventory = inventory;
    }

    /**
     * A SWAP click (a number key, or F, over a slot): the menu's slot (9 to 35 the main inventory,
     * 36 to 44 the hotbar) trades stacks with hotbar slot {@code button} or the off hand (40), as the
     * game's menu does; any other click as before.
     */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        int index = slotId >= 36 && slotId <= 44 ? slotId - 36 : slotId >= 9 && slotId <= 35 ? slotId : -1;
        // Unlike Minecraft, a SWAP over the crafting, armour or off-hand slots is not traded here:
        // index stays -1 and the click goes to the base menu.
        if (clickType == ClickType.SWAP && index >= 0 && (button >= 0 && button < 9 || button == Inventory.SLOT_OFFHAND)) {
            ItemStack held = inventory.getItem(button);
            inventory.setItem(button, inventory.getItem(index));
            inventory.setItem(index, held);
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing in this stub, while Minecraft's menu moves the stack
        // between the hotbar, main inventory, armour and off-hand slots.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
    // part 090 (nether army)
    public static final net.minecraft.resources.ResourceLocation EMPTY_ARMOR_SLOT_HELMET = net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_armor_slot_helmet");
    public static final net.minecraft.resources.ResourceLocation EMPTY_ARMOR_SLOT_CHESTPLATE = net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_armor_slot_chestplate");
    public static final net.minecraft.resources.ResourceLocation EMPTY_ARMOR_SLOT_LEGGINGS = net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_armor_slot_leggings");
    public static final net.minecraft.resources.ResourceLocation EMPTY_ARMOR_SLOT_BOOTS = net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_armor_slot_boots");
    public static final net.minecraft.resources.ResourceLocation EMPTY_ARMOR_SLOT_SHIELD = net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_armor_slot_shield");

    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);

    /** The 2x2 crafting grid. */
    public CraftingContainer getCraftSlots() {
        return craftSlots;
    }
}
