/*
 * Builds the configuration container for a SoulsandFigurine, with slots in this index order: four
 * armor slots, main hand, off hand, four storage slots, then the player's 27 main-inventory slots
 * and 9 hotbar slots. Armor and hand slots hold no items of their own. Each one reads and writes
 * one equipment slot of the entity through a one-slot container and notifies the entity on change.
 * Storage slots map onto the entity's own inventory container. Shift-click routing relies on the
 * index constants matching the order the constructor adds slots.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.datafixers.util.Pair;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;

/**
 * 营养舱容器菜单 — 10格: 0-3装备 / 4-5主副手 / 6-9存储 / 10-45玩家背包。
 *
 * <p>装备/手持槽直接读写实体装备位，每次变动后通知实体；存储槽映射实体自身库存。
 * 仅有配置权的玩家可保持容器打开。
 */
public final class SoulsandFigurineMenu extends AbstractContainerMenu {
    /**
     * Menu slot indices. They hold only because the constructor adds slots in exactly this order,
     * and both the shift-click code and the screen index by them.
     */
    public static final int ARMOR_SLOT_START = 0;
    public static final int ARMOR_SLOT_COUNT = 4;
    public static final int MAINHAND_SLOT = 4;
    public static final int OFFHAND_SLOT = 5;
    public static final int STORAGE_SLOT_START = 6;
    public static final int STORAGE_SLOT_COUNT = 4;
    public static final int FIGURINE_SLOT_COUNT = 10;

    /**
     * Player slots follow the figurine slots: 10–36 are the main inventory and 37–45 the hotbar.
     * The END values are exclusive bounds, which is the form moveItemStackTo takes.
     */
    public static final int PLAYER_INV_START = FIGURINE_SLOT_COUNT;
    public static final int PLAYER_INV_END = PLAYER_INV_START + 27;
    public static final int PLAYER_HOTBAR_START = PLAYER_INV_END;
    public static final int PLAYER_HOTBAR_END = PLAYER_HOTBAR_START + 9;

    /**
     * Icons and equipment slots share index order with the armor menu slots, so entry i of each
     * belongs to menu slot i.
     */
    private static final ResourceLocation[] ARMOR_SLOT_ICONS = {
        InventoryMenu.EMPTY_ARMOR_SLOT_HELMET,
        InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
        InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS,
        InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS
    };
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private final SoulsandFigurine figurine;
    private final Container storage;

    public SoulsandFigurineMenu(int containerId, Inventory playerInventory, SoulsandFigurine figurine) {
        super(GeneratedMod.SOULSAND_FIGURINE_MENU.get(), containerId);
        // Both fields must be set before any slot is built, because each equipment slot reads the
        // figurine from the enclosing menu as it is constructed.
        this.figurine = figurine;
        this.storage = figurine.getInventory();

        for (int i = 0; i < ARMOR_SLOT_COUNT; i++) {
            // Armor slots stack vertically at x 8, with y 8, 26, 44 and 62 from head to feet.
            this.addSlot(new FigurineEquipmentSlot(ARMOR_SLOTS[i], 8, 8 + i * 18, ARMOR_SLOT_ICONS[i]));
        }
        // The main hand gets no icon, so that slot shows nothing when empty.
        this.addSlot(new FigurineEquipmentSlot(EquipmentSlot.MAINHAND, 77, 44, null));
        this.addSlot(new FigurineEquipmentSlot(EquipmentSlot.OFFHAND, 77, 62, InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD));
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                // This is a 2x2 grid mapping storage container indices 0–3 onto menu slots 6–9.
                // For example, row 1, col 0 uses container index 2 at (98, 36).
                this.addSlot(new Slot(this.storage, row * 2 + col, 98 + col * 18, 18 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player container indices 9–35 are the main inventory; row 0 starts at 9 because
                // 0–8 are the hotbar.
                this.addSlot(new Slot(playerInventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar uses player container indices 0–8 and is added last, as menu slots 37–45.
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    public SoulsandFigurine getFigurine() {
        return figurine;
    }

    public int getFigurineSlotCount() {
        return FIGURINE_SLOT_COUNT;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the entity dies, the player loses configuration rights, or the
        // player leaves the 4-block interaction range.
        return this.figurine.isAlive() && this.figurine.canConfigure(player) && player.canInteractWithEntity(this.figurine, 4.0);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < PLAYER_INV_START) {
            // Stacks from any figurine slot go to the player slots, filled from the end, so the
            // hotbar is tried first.
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // From the player side, the order tried is the matching armor slot, then a shield to
            // the off hand, then a weapon to the main hand, each only if that slot is empty;
            // anything else goes to storage.
            int armorIndex = armorIndex(this.figurine.getEquipmentSlotForItem(stack));
            // The hasItem check keeps an equipped piece in place. For example, a second helmet
            // finds slot 0 occupied and falls through to storage.
            if (armorIndex >= 0 && this.getSlot(armorIndex).mayPlace(stack) && !this.getSlot(armorIndex).hasItem()) {
                if (!this.moveItemStackTo(stack, armorIndex, armorIndex + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (isShieldStack(stack) && !this.getSlot(OFFHAND_SLOT).hasItem()) {
                if (!this.moveItemStackTo(stack, OFFHAND_SLOT, OFFHAND_SLOT + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (isWeaponStack(stack) && !this.getSlot(MAINHAND_SLOT).hasItem()) {
                if (!this.moveItemStackTo(stack, MAINHAND_SLOT, MAINHAND_SLOT + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stack, STORAGE_SLOT_START, PLAYER_INV_START, false)) {
                // When storage is full, the stack shuffles between main inventory and hotbar. A
                // stack from menu slot 15 goes to 37–45; one from slot 40 goes to 10–36.
                int from = index < PLAYER_HOTBAR_START ? PLAYER_HOTBAR_START : PLAYER_INV_START;
                int to = index < PLAYER_HOTBAR_START ? PLAYER_HOTBAR_END : PLAYER_HOTBAR_START;
                if (!this.moveItemStackTo(stack, from, to, false)) {
                    return ItemStack.EMPTY;
                }
            }
        }
        // An emptied source slot is cleared through setByPlayer; a partly moved one is only marked
        // changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    /**
     * Maps HEAD, CHEST, LEGS and FEET to menu slots 0–3, which works because the armor slots are
     * added first. Any other equipment slot, such as a hand, gives -1.
     */
    private static int armorIndex(EquipmentSlot slot) {
        for (int i = 0; i < ARMOR_SLOT_COUNT; i++) {
            if (ARMOR_SLOTS[i] == slot) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isShieldStack(ItemStack stack) {
        return stack.getItem() instanceof ShieldItem;
    }

    /**
     * Tridents are matched by item. The others are matched by item class: swords, axes, bows,
     * crossbows and maces.
     */
    private static boolean isWeaponStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.is(Items.TRIDENT)) {
            return true;
        }
        return stack.getItem() instanceof SwordItem
                || stack.getItem() instanceof AxeItem
                || stack.getItem() instanceof BowItem
                || stack.getItem() instanceof CrossbowItem
                || stack.getItem() instanceof MaceItem;
    }

    /** 装备/手持槽：每格包装实体的一个装备位，最多放一件物品。 */
    private final class FigurineEquipmentSlot extends Slot {
        /**
         * The entity equipment slot that this menu slot stands for.
         */
        private final EquipmentSlot slot;
        private final ResourceLocation emptyIcon;

        private FigurineEquipmentSlot(EquipmentSlot slot, int x, int y, ResourceLocation emptyIcon) {
            // The container index is 0 because the wrapping container has a single slot. The class
            // is non-static so it can reach the menu's figurine.
            super(new EquipmentContainer(SoulsandFigurineMenu.this.figurine, slot), 0, x, y);
            this.slot = slot;
            this.emptyIcon = emptyIcon;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            if (stack.isEmpty()) {
                return false;
            }
            EquipmentSlot target = SoulsandFigurineMenu.this.figurine.getEquipmentSlotForItem(stack);
            if (this.slot.isArmor()) {
                return target == this.slot;
            }
            return !target.isArmor();
        }

        @Override
        public int getMaxStackSize() {
            // Each slot holds one item, so larger stacks are split down to this size when placed.
            return 1;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Tells the entity its equipment changed after the slot is marked.
            SoulsandFigurineMenu.this.figurine.onEquipmentChanged();
        }

        @Override
        public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
            // Returning null draws no placeholder; otherwise the icon is looked up in the block
            // atlas.
            return this.emptyIcon == null ? null : Pair.of(InventoryMenu.BLOCK_ATLAS, this.emptyIcon);
        }
    }

    /** 单槽容器薄壳：读写委托实体装备栏，使Shift快速移动/交换沿用标准容器逻辑。 */
    private static final class EquipmentContainer implements Container {
        /**
         * Every method ignores the index argument and reads or writes this one equipment slot on
         * this entity.
         */
        private final SoulsandFigurine figurine;
        private final EquipmentSlot slot;

        private EquipmentContainer(SoulsandFigurine figurine, EquipmentSlot slot) {
            this.figurine = figurine;
            this.slot = slot;
        }

        @Override
        public int getContainerSize() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return this.figurine.getItemBySlot(this.slot).isEmpty();
        }

        @Override
        public ItemStack getItem(int index) {
            return this.figurine.getItemBySlot(this.slot);
        }

        @Override
        public ItemStack removeItem(int index, int count) {
            ItemStack current = this.figurine.getItemBySlot(this.slot);
            if (current.isEmpty()) {
                return ItemStack.EMPTY;
            }
            // split cuts count items off the equipped stack and leaves the rest in it. The
            // remainder is written back and the entity notified; taking 1 of 1 leaves an empty
            // stack equipped.
            ItemStack split = current.split(count);
            this.figurine.setItemSlot(this.slot, current);
            this.setChanged();
            return split;
        }

        @Override
        public ItemStack removeItemNoUpdate(int index) {
            // Takes the whole stack out without notifying the entity, unlike removeItem.
            ItemStack current = this.figurine.getItemBySlot(this.slot);
            this.figurine.setItemSlot(this.slot, ItemStack.EMPTY);
            return current;
        }

        @Override
        public void setItem(int index, ItemStack stack) {
            // Every write goes through the entity's setItemSlot and then notifies it.
            this.figurine.setItemSlot(this.slot, stack);
            this.setChanged();
        }

        @Override
        public void setChanged() {
            this.figurine.onEquipmentChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            // Unlike the menu's own check, no distance limit applies here.
            return this.figurine.isAlive() && this.figurine.canConfigure(player);
        }

        @Override
        public void clearContent() {
            // Empties the slot without notifying the entity.
            this.figurine.setItemSlot(this.slot, ItemStack.EMPTY);
        }
    }
}
