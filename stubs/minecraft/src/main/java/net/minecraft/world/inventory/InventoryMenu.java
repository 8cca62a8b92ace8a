// Stand-in for Minecraft's InventoryMenu: the player's own menu, open when no other is (the stand-in's
// holds no slots: nothing clicks in it).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final net.minecraft.resources.ResourceLocation BLOCK_ATLAS = net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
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
