/*
 * Server and client menu for the lucky wheel: one stake slot at the wheel's centre, then 27
 * backpack slots and 9 hotbar slots. WheelSpinner runs a spin by calling takeStake, which empties
 * the slot and sets the spinning flag, and later finishSpin, which clears the flag and puts back
 * any prize. While spinning is true, the stake slot refuses placing and pickup and shift-click
 * moves are refused. Closing the menu then returns nothing, because the stake is held by the
 * spinner.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** 幸运轮盘的容器菜单，处理投注物槽位与玩家物品栏。
 *
 * 轮盘在界面上方居中绘制，物品槽压在它正中央圆心；中下方三个色按钮选色转——
 * 命运加码（红/黑 2 倍、绿 6 倍）写回物品倍率。只能投注可计价的物品。
 * 转动中物品槽锁定不可取放，转完停在槽位上，关闭菜单时退回给玩家。 */
public class WheelMenu extends AbstractContainerMenu {

    /** 界面宽度。 */
    public static final int WIDTH = 176;
    /** 界面高度。 */
    public static final int HEIGHT = 236;
    /** 圆心 X（即中线）。 */
    public static final int CENTER_X = 176 / 2;
    /** 圆心 Y。 */
    public static final int CENTER_Y = 54;
    /** 格子到圆心的环半径。 */
    public static final int RING_RADIUS = 31;
    /** 格子标签行高。 */
    public static final int CELL_HEIGHT = 10;
    /** 中心枢纽装饰半径。 */
    public static final int HUB_RADIUS = 15;
    /** 物品槽左上角 X（即圆心正中）。 */
    public static final int SLOT_X = CENTER_X - 9;
    /** 物品槽左上角 Y（即圆心正中）。 */
    public static final int SLOT_Y = CENTER_Y - 9;
    /** 数值行的渲染 Y。 */
    public static final int VALUE_Y = 94;
    /** 下注按钮行的顶边 Y。 */
    public static final int BUTTON_Y = 106;
    /** 下注按钮宽度。 */
    public static final int BUTTON_WIDTH = 48;
    /** 下注按钮高度。 */
    public static final int BUTTON_HEIGHT = 18;
    /** 三个下注按钮（红/黑/绿）左边的 X。 */
    public static final int[] BUTTON_X = {12, 64, 116};
    /** 状态行的渲染 Y。 */
    public static final int STATUS_Y = 128;
    /** 玩家物品栏左边的 X。 */
    public static final int INV_LEFT = 8;
    /** 玩家物品栏顶边的 Y。 */
    public static final int INV_TOP = 152;
    /** 玩家快捷栏的顶边 Y。 */
    public static final int HOTBAR_Y = 210;

    /** 总槽位数：1 投注槽 + 3x9 背包 + 9 快捷。 */
    private static final int TOTAL_SLOTS = 37;

    /**
     * A one-slot container outside the player inventory; its contents reach the player only
     * through removed or finishSpin.
     */
    private final SimpleContainer input;
    /**
     * Set by takeStake and cleared by finishSpin; every slot lock and the close handling read this
     * flag.
     */
    private boolean spinning;

    public WheelMenu(int windowId, Inventory inventory) {
        super(ModRegistries.WHEEL_MENU.get(), windowId);
        input = new SimpleContainer(1);
        // Added first so that it is menu slot index 0, which quickMoveStack relies on.
        addSlot(new StakeSlot(input, 0, SLOT_X, SLOT_Y, this));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots 1..27 map to inventory indices 9..35 on an 18-pixel grid; for
                // example, row 1, column 2 uses inventory index 2 + 9 + 9 = 20.
                addSlot(new Slot(inventory, col + row * 9 + 9, INV_LEFT + col * 18, INV_TOP + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Menu slots 28..36 are the hotbar, inventory indices 0..8.
            addSlot(new Slot(inventory, col, INV_LEFT + col * 18, HOTBAR_Y));
        }
    }

    /** 客户端工厂。 */
    public static WheelMenu clientCreate(int windowId, Inventory inventory) {
        return new WheelMenu(windowId, inventory);
    }

    /** 是否正在转动。 */
    public boolean isSpinning() {
        return spinning;
    }

    /** 当前压注物。 */
    public ItemStack stake() {
        return input.getItem(0);
    }

    /** 取走压注物并锁定槽位开始转动。空槽返回空物品。 */
    ItemStack takeStake() {
        ItemStack stack = input.getItem(0);
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The spinner keeps this copy, and the slot is cleared so the stake cannot be taken back
        // during the spin.
        ItemStack stake = stack.copy();
        input.setItem(0, ItemStack.EMPTY);
        spinning = true;
        // Sends the now-empty slot to the client right away.
        broadcastChanges();
        return stake;
    }

    /** 转完，把（可能加码过的）物品放回槽位，解除锁定。传空表示没有物品。 */
    void finishSpin(ItemStack prize) {
        spinning = false;
        // An empty prize means a miss, so the slot stays empty and the stake is lost.
        if (!prize.isEmpty()) {
            input.setItem(0, prize);
        }
        broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // No shift-click while spinning, so nothing enters or leaves the stake slot mid-spin.
        if (!slot.hasItem() || spinning) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == 0) {
            // Items from the stake slot go to slots 1..36, filled from the end (hotbar first)
            // because of the reversed flag.
            if (!moveItemStackTo(stack, 1, TOTAL_SLOTS, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The stake is returned only when the menu is not spinning. During a spin the slot is
        // empty and the stake sits in the spinner's pending entry, which hands it back on a hit.
        if (player instanceof ServerPlayer sp && !spinning) {
            ItemStack stack = input.removeItemNoUpdate(0);
            // If the inventory will not take the stack, it is dropped at the player's position.
            if (!stack.isEmpty() && !sp.getInventory().add(stack)) {
                sp.drop(stack, false);
            }
        }
    }

    /** 仅接受可计价物品的投注槽。 */
    public static class StakeSlot extends Slot {

        private final WheelMenu menu;

        public StakeSlot(SimpleContainer container, int index, int x, int y, WheelMenu menu) {
            super(container, index, x, y);
            this.menu = menu;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            if (menu.isSpinning()) {
                return false;
            }
            // Accepts only items with a positive unit price from CoinCategories; WheelSpinner.spin
            // applies the same rule.
            return CoinCategories.unitPrice(stack) > 0;
        }

        @Override
        public boolean mayPickup(Player player) {
            return !menu.isSpinning();
        }

        /** 转动中该槽位不激活。 */
        @Override
        public boolean isActive() {
            // Deactivating the slot during a spin adds to the place and pickup locks above.
            return !menu.isSpinning();
        }
    }
}
