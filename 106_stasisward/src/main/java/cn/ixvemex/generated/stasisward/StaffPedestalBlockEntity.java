package cn.ixvemex.generated.stasisward;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The staff pedestal's matrix: amethyst fuel, the ward settings chosen in its menu (width, depth,
 * height, shape) and the ward it keeps summoned. Fuel counts ticks of burn: a shard is 6000, a
 * block or a charged shard 24000, up to 40 shards' worth; a summoned ward burns one a tick, so a
 * block lasts a day.
 */
public class StaffPedestalBlockEntity extends BlockEntity implements Container {
    public static final long SHARD_FUEL = 6000L;
    public static final long BLOCK_FUEL = 24000L;
    public static final long MAX_FUEL = 40L * SHARD_FUEL;
    /** Fuel burnt each tick while a ward stands. */
    public static final long BURN_PER_TICK = 1L;

    public long fuel;
    public final NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
    public boolean active;
    public int width = 7;
    public int depth = 7;
    public int height = 6;
    /** 0 pyramid, 1 box. */
    public int shape;
    private UUID wardId;

    public StaffPedestalBlockEntity(BlockPos pos, BlockState state) {
        super(GeneratedMod.STAFF_PEDESTAL_BE.get(), pos, state);
    }

    /** Adds the fuel of one of the stack's items; the amount added, or -1 when it would not fit. */
    public long insertFuel(ItemStack stack) {
        long add = stack.is(Items.AMETHYST_SHARD) ? SHARD_FUEL : BLOCK_FUEL;
        if (fuel + add > MAX_FUEL) return -1L;
        fuel += add;
        setChanged();
        return add;
    }

    /** Takes back the largest whole fuel item left (a block, else a shard); empty when none is. */
    public ItemStack extractFuel() {
        if (fuel >= BLOCK_FUEL) {
            fuel -= BLOCK_FUEL;
            setChanged();
            return new ItemStack(Items.AMETHYST_BLOCK);
        }
        if (fuel >= SHARD_FUEL) {
            fuel -= SHARD_FUEL;
            setChanged();
            return new ItemStack(Items.AMETHYST_SHARD);
        }
        return ItemStack.EMPTY;
    }

    /** Summons the ward with the chosen settings (a standing one is dismissed first); false without fuel. */
    public boolean summon() {
        if (!(level instanceof ServerLevel server) || fuel <= 0L) return false;
        shutdown();
        StasisWardEntity ward = new StasisWardEntity(GeneratedMod.STASIS_WARD.get(), server);
        ward.configureMatrix(getBlockPos(), width, depth, height, shape);
        server.addFreshEntity(ward);
        wardId = ward.getUUID();
        active = true;
        setChanged();
        return true;
    }

    /** Dismisses the summoned ward, if any. */
    public void shutdown() {
        if (level instanceof ServerLevel server && wardId != null
                && server.getEntity(wardId) instanceof StasisWardEntity ward) {
            ward.close();
        }
        wardId = null;
        active = false;
        setChanged();
    }

    /** Burns fuel while the ward stands; out of fuel, or the ward gone, the matrix shuts down. */
    public void serverTick() {
        if (!active) return;
        Entity ward = level instanceof ServerLevel server && wardId != null ? server.getEntity(wardId) : null;
        if (ward == null || !ward.isAlive()) {
            wardId = null;
            active = false;
            setChanged();
            return;
        }
        fuel = Math.max(0L, fuel - BURN_PER_TICK);
        if (fuel == 0L) shutdown();
        setChanged();
    }

    /** Whole shards' worth of fuel, as the menu's bar shows it. */
    public int fuelShards() {
        return (int) (fuel / SHARD_FUEL);
    }

    /** Amethyst blocks burnt in a day (24000 ticks) while a ward stands. */
    public int blocksPerDay() {
        return (int) (BURN_PER_TICK * 24000L / BLOCK_FUEL);
    }

    public void setWidth(int w) { width = Mth.clamp(w, 7, 64); setChanged(); }

    public void setDepth(int d) { depth = Mth.clamp(d, 7, 64); setChanged(); }

    public void setHeight(int h) { height = Mth.clamp(h, 6, 48); setChanged(); }

    public void toggleShape() { shape = shape == 0 ? 1 : 0; setChanged(); }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putLong("Fuel", fuel);
        tag.putBoolean("Active", active);
        tag.putInt("Width", width);
        tag.putInt("Depth", depth);
        tag.putInt("Height", height);
        tag.putInt("Shape", shape);
        if (wardId != null) tag.putUUID("Ward", wardId);
        ContainerHelper.saveAllItems(tag, items);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        fuel = Math.max(0L, Math.min(MAX_FUEL, tag.getLong("Fuel")));
        active = tag.getBoolean("Active");
        if (tag.contains("Width")) {
            width = tag.getInt("Width");
            depth = tag.getInt("Depth");
            height = tag.getInt("Height");
            shape = tag.getInt("Shape");
        }
        wardId = tag.hasUUID("Ward") ? tag.getUUID("Ward") : null;
        ContainerHelper.loadAllItems(tag, items);
    }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return player.distanceToSqr(getBlockPos().getX() + 0.5, getBlockPos().getY() + 0.5, getBlockPos().getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() { items.clear(); }
}
