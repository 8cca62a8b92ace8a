/*
 * Read-only shop screen with one display slot per shelf entry, filled by the server. populate
 * writes the shelf through DailyShop.fill and records the ledger day. syncFromShop repopulates and
 * pushes slot changes only when that day has moved on, so DailyShopEvents can call it after every
 * redraw. Display slots refuse placing and taking, and shift-click moves nothing.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 每日随机商店菜单。
 *
 * <p>{@value DailyShop#SLOTS} 个商品展示槽（{@link DisplaySlot}），展示槽里的物品带有
 * {@link ModRegistries#SHOP_PRICE} 价格组件；展示槽禁止玩家放置/取出。
 * 购买由槽下标发包（{@link DailyShopBuyPayload}）→ {@link DailyShop#buy}。
 *
 * <p>服务端跨日刷新：{@link DailyShopEvents} 重roll 后遍历在线玩家 syncFromShop 就地刷新展示槽，
 * 已开着的界面无需重开。
 */
public class DailyShopMenu extends AbstractContainerMenu {
    /** 展示槽首格坐标与行距。 */
    public static final int ROW_LEFT = 10;
    /**
     * Slot i sits at x 10, y 30 + 22·i, so slot 6 is at y 162.
     */
    public static final int ROW_TOP = 30;
    public static final int ROW_HEIGHT = 22;

    private final SimpleContainer display = new SimpleContainer(DailyShop.SLOTS);
    /** 上次填充的游戏日，用于跨日检测。 */
    private long day = Long.MIN_VALUE;

    public DailyShopMenu(int windowId, Inventory inventory) {
        super(ModRegistries.DAILY_SHOP_MENU.get(), windowId);
        for (int i = 0; i < DailyShop.SLOTS; i++) {
            addSlot(new DisplaySlot(display, i, ROW_LEFT, ROW_TOP + i * ROW_HEIGHT));
        }
    }

    /** 客户端工厂（签名 {@code (int, Inventory)}）。 */
    public static DailyShopMenu clientCreate(int windowId, Inventory inventory) {
        // The client builds the same slot layout around an empty container; the contents arrive
        // through the server's slot sync.
        return new DailyShopMenu(windowId, inventory);
    }

    /** 服务端：填充商店货架并记当前日。 */
    public void populate(MinecraftServer server) {
        DailyShop.fill(this, server);
        // The day is read after fill because fill may redraw the shelf, so it records the day
        // actually shown.
        day = DailyShop.Ledger.get(server).day();
    }

    /** 服务端：跨日就地刷新展示槽并广播变化。无跨日时 no-op。 */
    public void syncFromShop(MinecraftServer server) {
        if (DailyShop.Ledger.get(server).day() == day) {
            return;
        }
        populate(server);
        // broadcastChanges sends the changed slots to the client, so an open screen updates
        // without reopening.
        broadcastChanges();
    }

    void setDisplay(int index, ItemStack stack) {
        display.setItem(index, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning empty makes shift-click move nothing.
        return ItemStack.EMPTY;
    }

    /** 展示槽：纯只读，禁止放置/取出。 */
    private static final class DisplaySlot extends Slot {
        DisplaySlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean isActive() {
            return false; // 不作为普通槽位显示和交互
        }
    }
}
