/*
 * Holds the mine field's seven-slot inventory and production timer, and does all of its per-tick
 * work. serverTick runs only on the server in daytime. It first pushes stock into neighbouring
 * containers, then advances the timer. Every 480 ticks it either adds a rolled ore through
 * addGeneratedOre or, when isFull, spawns a tagged redstone item entity. Items and timer are saved
 * under fixed tag keys and loaded together, and createMenu opens a MineFieldMenu bound to this
 * block position.
 */
package cn.ixvemex.generated.machinerylegend.block;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.menu.MineFieldMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 采矿场方块实体，库存7格。
 *
 * <p>白天每24秒生成1枚随机矿石放入库存；库存装满时每24秒改为掉落1个寿命15秒的熔炉红石。
 * 白天会将库存物品推入相邻容器。</p>
 */
public final class MineFieldBlockEntity extends BaseContainerBlockEntity {
    public static final int SLOT_COUNT = 7;

    /** 生成/生产间隔（20刻/秒 × 24秒 = 480）。 */
    public static final int PRODUCTION_INTERVAL = 20 * 24;

    /** 掉落的熔炉红石寿命（刻）：15秒。 */
    public static final int FULL_DROP_LIFESPAN = 20 * 15;

    /**
     * Persistence keys; renaming either one drops saved inventories or timer progress when
     * existing data is loaded.
     */
    private static final String ITEMS_KEY = "Items";
    private static final String TIMER_KEY = "ProductionTimer";
    /** 熔炉红石实体的持久数据标记键。 */
    private static final String FURNACE_REDSTONE_TAG = "machinery_legend_furnace_redstone";

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Counts daytime ticks since the last cycle and stays in 0..479 between ticks; it is saved
     * with the inventory.
     */
    private int productionTimer;

    public MineFieldBlockEntity(final BlockPos pos, final BlockState state) {
        super(GeneratedMod.MINE_FIELD_ENTITY.get(), pos, state);
    }

    public static void serverTick(final Level level, final BlockPos pos, final BlockState state,
                                  final MineFieldBlockEntity mineField) {
        // At night nothing happens: no transfer and no timer progress, so a cycle takes 480
        // daytime ticks.
        if (level.isClientSide || !level.isDay()) {
            return;
        }
        mineField.transferToAdjacentStorage();
        // Because of the pre-increment, the tick that takes the timer from 479 to 480 is the one
        // that produces; the timer is then reset to 0.
        if (++mineField.productionTimer < PRODUCTION_INTERVAL) {
            return;
        }
        mineField.productionTimer = 0;
        // When every slot is at its item's stack limit, no ore is rolled and a redstone item
        // entity is spawned instead.
        if (mineField.isFull()) {
            mineField.dropFurnaceRedstone(level);
        } else {
            mineField.addGeneratedOre(MineFieldBlock.rollOre(level.getRandom()));
        }
        // The entity is marked changed every cycle so the reset timer and any new ore are saved.
        mineField.setChanged();
    }

    private boolean isFull() {
        for (final ItemStack stack : items) {
            // An empty slot, or any stack below its own item limit, counts as room, even if it
            // could not take the ore rolled next.
            if (stack.isEmpty() || stack.getCount() < stack.getMaxStackSize()) {
                return false;
            }
        }
        return true;
    }

    private void dropFurnaceRedstone(final Level level) {
        final ItemEntity drop = new ItemEntity(level,
                worldPosition.getX() + 0.5, worldPosition.getY() + 1.05, worldPosition.getZ() + 0.5,
                new ItemStack(Items.REDSTONE));
        // The boolean in persistent data lets other code tell this drop apart from ordinary
        // redstone; a lifespan of 300 ticks makes it despawn after 15 seconds.
        drop.getPersistentData().putBoolean(FURNACE_REDSTONE_TAG, true);
        drop.lifespan = FULL_DROP_LIFESPAN;
        level.addFreshEntity(drop);
    }

    private void addGeneratedOre(final ItemStack generated) {
        ItemStack remaining = generated.copy();
        // First fit in slot order: the first empty slot takes the whole stack, even if a matching
        // stack sits in a later slot. A matching stack met earlier absorbs up to min(container
        // limit, item limit) minus its count. Anything left after the last slot is not stored.
        for (int slot = 0; slot < items.size() && !remaining.isEmpty(); slot++) {
            final ItemStack current = items.get(slot);
            if (current.isEmpty()) {
                items.set(slot, remaining.copy());
                remaining = ItemStack.EMPTY;
            } else if (ItemStack.isSameItemSameComponents(current, remaining)) {
                final int space = Math.min(getMaxStackSize(current), current.getMaxStackSize()) - current.getCount();
                if (space > 0) {
                    final int moved = Math.min(space, remaining.getCount());
                    current.grow(moved);
                    remaining.shrink(moved);
                }
            }
        }
    }

    /** 将库存中的物品推入相邻的容器。 */
    private void transferToAdjacentStorage() {
        // Level is null until the entity is attached to a world, and the neighbour lookup needs
        // it.
        if (level == null) {
            return;
        }
        // Directions are tried in enum order DOWN, UP, NORTH, SOUTH, WEST, EAST, so the container
        // below gets the first chance at every slot.
        for (final Direction direction : Direction.values()) {
            // getContainerAt can also return a container entity at that position, such as a
            // minecart with storage.
            final Container target = HopperBlockEntity.getContainerAt(level, worldPosition.relative(direction));
            if (target == null || target == this) {
                continue;
            }
            boolean movedAny = false;
            for (int slot = 0; slot < items.size(); slot++) {
                final ItemStack current = items.get(slot);
                if (current.isEmpty()) {
                    continue;
                }
                // Inserts through the target face that touches this block. The returned remainder
                // replaces the slot, so after a partial move the leftover stays where it was.
                final ItemStack remainder = HopperBlockEntity.addItem(this, target, current, direction.getOpposite());
                if (remainder.getCount() != current.getCount()) {
                    movedAny = true;
                }
                items.set(slot, remainder);
            }
            if (movedAny) {
                setChanged();
            }
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.machinery_legend.mine_field");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(final NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list is made first so that slots missing from the tag load as empty instead of
        // keeping old stacks.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag.getCompound(ITEMS_KEY), items, registries);
        // A missing timer key reads as 0, which restarts the cycle.
        productionTimer = tag.getInt(TIMER_KEY);
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put(ITEMS_KEY, ContainerHelper.saveAllItems(new CompoundTag(), items, registries));
        tag.putInt(TIMER_KEY, productionTimer);
    }

    @Override
    protected AbstractContainerMenu createMenu(final int containerId, final Inventory inventory) {
        return new MineFieldMenu(containerId, inventory, worldPosition);
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    public boolean stillValid(final Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    /** 当前生产进度（已过刻数）。 */
    public int getProductionTimer() {
        return productionTimer;
    }
}
