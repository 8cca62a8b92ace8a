/*
 * On the server, the menu mirrors the adventurer's offers into 30 read-only display slots and a
 * 30-int data array whenever changes are broadcast. Vanilla container sync copies both to the
 * client, where the screen reads them through the accessors. The slot order is fixed: 0–29 are
 * display slots (offer * 3 + part), 30–56 the main inventory and 57–65 the hotbar, and clicked and
 * quickMoveStack depend on it. Trades run only through clickMenuButton. On the server, opening
 * calls beginTrading and closing calls endTrading.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 玩家与游历者交易时打开的菜单：10 条交易，每条 3 个展示格（代价 A、代价 B、结果），下方是玩家背包。
 * 玩家永远不放入物品。
 *
 * <p>代价按玩家折扣（见 {@link AdventurerTrades#discounted}）写入展示容器，方便 screen 判断够不够。
 *
 * <p>点击结果格确认该条交易（{@link #clickMenuButton}，按钮 id = 交易序号）。校验与实扣都在
 * {@link AdventurerTrades#execute} 服务端完成。
 */
public final class AdventurerTradeMenu extends AbstractContainerMenu {

    public static final int OFFER_COUNT = 10;

    private static final int PARTS = 3;
    /**
     * Display slots and data entries use the same indexing. At offer * 3, the data holds remaining
     * uses; +1 holds max uses and +2 the tier ordinal. That gives 10 × 3 = 30 entries, matching
     * DATA_SIZE.
     */
    private static final int DISPLAY_SLOTS = OFFER_COUNT * PARTS;

    /** 每条交易的剩余次数、上限与品质，逐交易紧凑存放。 */
    private static final int DATA_SIZE = 30;

    // ===== 界面尺寸，screen 也读取以保持布局一致 =====
    /** 交易区左上角（相对 leftPos / topPos）。 */
    static final int GRID_X = 8;
    static final int GRID_Y = 18;
    static final int COLUMN_WIDTH = 92;
    static final int ROW_HEIGHT = 22;

    static int cellX(int offerIndex) {
        // Offers fill two columns, left then right. For example, offer 3 sits at x 8 + 92 = 100,
        // and cellY gives it y 18 + 22 = 40.
        return GRID_X + (offerIndex % 2) * COLUMN_WIDTH;
    }

    static int cellY(int offerIndex) {
        return GRID_Y + (offerIndex / 2) * ROW_HEIGHT;
    }

    static int partX(int offerIndex, int part) {
        // Within a cell, cost A is at offset 0, cost B at 19 and the result at 48, so offer 3's
        // result slot is at x 148.
        return cellX(offerIndex) + switch (part) {
            case 0 -> 0;
            case 1 -> 19;
            default -> 48;
        };
    }

    static int partY(int offerIndex) {
        return cellY(offerIndex);
    }

    /** 底部玩家背包（3 行）：y = GRID_Y + 5 * ROW_HEIGHT + 12。 */
    static final int INVENTORY_Y = GRID_Y + OFFER_COUNT / 2 * ROW_HEIGHT + 6 + 6;

    /** 底部快捷栏：距背包底 4px。 */
    static final int HOTBAR_Y = INVENTORY_Y + 3 * 18 + 4;

    private final SimpleContainer display = new SimpleContainer(DISPLAY_SLOTS);
    private final SimpleContainerData data = new SimpleContainerData(DATA_SIZE);
    private final Player owner;
    /**
     * The id is kept so a client menu built before the entity was known can still find it later;
     * -1 means there is no adventurer.
     */
    private final int adventurerId;

    private Adventurer adventurer;

    /** 客户端构造：从 open-screen 包里按 id 找到实体。 */
    public AdventurerTradeMenu(int containerId, Inventory playerInventory, int adventurerId) {
        // The entity may not be loaded on the client yet. In that case the adventurer starts as
        // null, and adventurer() retries the lookup by id.
        this(containerId, playerInventory,
                playerInventory.player.level().getEntity(adventurerId) instanceof Adventurer found ? found : null,
                adventurerId);
    }

    /** 服务端构造：直接拿到实体。 */
    public AdventurerTradeMenu(int containerId, Inventory playerInventory, Adventurer adventurer) {
        this(containerId, playerInventory, adventurer, adventurer == null ? -1 : adventurer.getId());
    }

    private AdventurerTradeMenu(int containerId, Inventory playerInventory, Adventurer adventurer,
            int adventurerId) {
        super(GeneratedMod.ADVENTURER_TRADE_MENU.get(), containerId);
        this.owner = playerInventory.player;
        this.adventurer = adventurer;
        this.adventurerId = adventurerId;

        // Display slots are added first, so slot index equals display container index offer * 3 +
        // part.
        for (int offer = 0; offer < OFFER_COUNT; offer++) {
            for (int part = 0; part < PARTS; part++) {
                addSlot(new DisplaySlot(display, offer * PARTS + part,
                        partX(offer, part), partY(offer)));
            }
        }
        // 底部玩家背包与快捷栏。
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9–35 form the main grid; 0–8 are the hotbar, added in
                // the next loop.
                addSlot(new Slot(playerInventory, 9 + col + row * 9,
                        GRID_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, GRID_X + col * 18, HOTBAR_Y));
        }
        // Registering the data array lets vanilla sync copy its values into the client's copy each
        // time changes are broadcast.
        addDataSlots(data);

        // The first refresh fills the display before the initial sync; on the client it returns at
        // once.
        refresh();
        if (adventurer != null && !owner.level().isClientSide()) {
            // beginTrading runs only on the server and is paired with endTrading in removed.
            adventurer.beginTrading(owner);
        }
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (adventurer != null && !player.level().isClientSide()) {
            adventurer.endTrading(player);
        }
    }

    private Adventurer adventurer() {
        if (adventurer == null && adventurerId >= 0 && owner != null
                && owner.level().getEntity(adventurerId) instanceof Adventurer found) {
            adventurer = found;
        }
        return adventurer;
    }

    private List<AdventurerTrades.Offer> offers() {
        Adventurer villager = adventurer();
        // With no adventurer this returns an empty list, so refresh clears all ten cells.
        return villager == null ? List.of() : villager.tradeOffers();
    }

    /** 把交易同步到展示格和数据槽（仅服务端）。 */
    private void refresh() {
        if (owner == null || owner.level().isClientSide()) {
            return;
        }
        List<AdventurerTrades.Offer> offers = offers();
        for (int offer = 0; offer < OFFER_COUNT; offer++) {
            if (offer < offers.size()) {
                AdventurerTrades.Offer current = offers.get(offer);
                // Costs are discounted for this menu's owner, so two players may see different
                // prices for the same offer. The result is shown as is.
                setShown(offer * PARTS, AdventurerTrades.discounted(owner, current.cost(0)));
                setShown(offer * PARTS + 1, AdventurerTrades.discounted(owner, current.cost(1)));
                setShown(offer * PARTS + 2, current.result());
                data.set(offer * PARTS, current.remaining());
                data.set(offer * PARTS + 1, current.maxUses());
                data.set(offer * PARTS + 2, current.tier().ordinal());
            } else {
                // Slots past the last offer are cleared and their data zeroed. maxUses 0 is how
                // the screen recognises an empty placeholder.
                for (int part = 0; part < PARTS; part++) {
                    setShown(offer * PARTS + part, ItemStack.EMPTY);
                }
                data.set(offer * PARTS, 0);
                data.set(offer * PARTS + 1, 0);
                data.set(offer * PARTS + 2, 0);
            }
        }
    }

    /** 写显示格（相同物品不动，避免多余的槽位同步）。 */
    private void setShown(int slot, ItemStack stack) {
        // Writing only on a real change means a broadcast with unchanged offers sends no slot
        // updates. The stack is copied so the display never shares an instance with the offer.
        if (!ItemStack.matches(display.getItem(slot), stack)) {
            display.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
    }

    @Override
    public void broadcastChanges() {
        // Refreshing before super sends changes made elsewhere, such as another player's trade
        // with the same adventurer, in the same broadcast.
        refresh();
        super.broadcastChanges();
    }

    /** 确认序号为 id 的交易。 */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client this returns false; only the server decides and executes the trade.
        if (!(player instanceof ServerPlayer)) {
            return false;
        }
        Adventurer villager = adventurer();
        if (villager == null || !AdventurerTrades.execute(villager, player, id)) {
            return false;
        }
        // 交易后立即同步剩余次数与代价。
        refresh();
        // super is called directly because refresh has just run.
        super.broadcastChanges();
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId >= 0 && slotId < DISPLAY_SLOTS) {
            // 只有拿取点击结果格才确认交易；展示格上的其他点击一律忽略。
            if (clickType == ClickType.PICKUP && slotId % PARTS == PARTS - 1
                    && player instanceof ServerPlayer) {
                clickMenuButton(player, slotId / PARTS);
            }
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * shift 点击：展示格无效果；背包与快捷栏之间互相转移。
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Display slots hold nothing the player may move.
        if (index < DISPLAY_SLOTS) {
            return ItemStack.EMPTY;
        }
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack source = slot.getItem();
        ItemStack copy = source.copy();
        int inventoryStart = DISPLAY_SLOTS;
        int inventoryEnd = inventoryStart + 27;
        int hotbarEnd = inventoryEnd + 9;
        // Stacks move from the main inventory (30–56) to the hotbar (57–65) and back. Returning
        // EMPTY when nothing moved ends vanilla's repeated shift-click loop.
        if (index < inventoryEnd ? !moveItemStackTo(source, inventoryEnd, hotbarEnd, false)
                : !moveItemStackTo(source, inventoryStart, inventoryEnd, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack clears the slot; a partial move only marks it changed.
        if (source.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        Adventurer villager = adventurer();
        // 64 is a squared distance, so the menu closes beyond 8 blocks or once the adventurer dies
        // or is removed.
        return villager != null && villager.isAlive() && !villager.isRemoved()
                && player.distanceToSqr(villager) <= 64.0D;
    }

    /** 下列访问器供 screen 绘制，读的是客户端镜像数据槽。 */

    public int remaining(int offerIndex) {
        // Every accessor returns 0 or EMPTY for an out-of-range index instead of reading outside
        // the data.
        return offerIndex >= 0 && offerIndex < OFFER_COUNT
                ? data.get(offerIndex * PARTS) : 0;
    }

    /** 空占位的上限为 0，屏幕据此区分有无交易。 */
    public int maxUses(int offerIndex) {
        return offerIndex >= 0 && offerIndex < OFFER_COUNT
                ? data.get(offerIndex * PARTS + 1) : 0;
    }

    public int tierOrdinal(int offerIndex) {
        return offerIndex >= 0 && offerIndex < OFFER_COUNT
                ? data.get(offerIndex * PARTS + 2) : 0;
    }

    /** {@code part} 0、1 是代价，2 是结果。 */
    public ItemStack shownItem(int offerIndex, int part) {
        return offerIndex < 0 || offerIndex >= OFFER_COUNT || part < 0 || part >= PARTS
                ? ItemStack.EMPTY : display.getItem(offerIndex * PARTS + part);
    }

    /** 该交易是否按显示的代价付得起（仅供屏幕染色；服务端执行时会重校）。 */
    public boolean affordable(int offerIndex, Player player) {
        // Out-of-range indices, a null player and sold-out offers fail before any costs are
        // examined.
        if (offerIndex < 0 || offerIndex >= OFFER_COUNT || player == null || remaining(offerIndex) <= 0) {
            return false;
        }
        List<ItemStack> costs = new ArrayList<>(2);
        for (int part = 0; part < 2; part++) {
            ItemStack cost = shownItem(offerIndex, part);
            if (!cost.isEmpty()) {
                costs.add(cost);
            }
        }
        // An offer whose displayed costs are both empty counts as unaffordable. The server checks
        // everything again in execute, so this only affects colouring.
        return !costs.isEmpty() && AdventurerTrades.hasCosts(player,
                AdventurerTrades.discounted(player, costs));
    }

    /** 展示格：不可取出也不可放入。 */
    private static final class DisplaySlot extends Slot {

        /**
         * These slots refuse both placing and taking, on top of clicked intercepting their clicks.
         */
        DisplaySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
