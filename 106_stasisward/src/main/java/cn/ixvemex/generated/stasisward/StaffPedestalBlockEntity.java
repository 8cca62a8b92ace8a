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
    /**
     * 40 × 6000 = 240000 ticks, exactly ten blocks' worth.
     */
    public static final long MAX_FUEL = 40L * SHARD_FUEL;
    /** Fuel burnt each tick while a ward stands. */
    public static final long BURN_PER_TICK = 1L;

    /**
     * Kept between 0 and MAX_FUEL by insertFuel, serverTick and load.
     */
    public long fuel;
    /**
     * One slot only; fuel itself is held as a number, not as stacks.
     */
    public final NonNullList<ItemStack> items = NonNullList.m_122780_(1, ItemStack.f_41583_);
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
        // Any item other than a plain shard adds a block's worth; which items reach here is up to
        // the caller.
        long add = stack.m_150930_(Items.f_151049_) ? SHARD_FUEL : BLOCK_FUEL;
        // All or nothing: at 234000 a shard still fits (240000) but a block is refused and fuel
        // stays unchanged.
        if (fuel + add > MAX_FUEL) return -1L;
        fuel += add;
        m_6596_();
        return add;
    }

    /** Takes back the largest whole fuel item left (a block, else a shard); empty when none is. */
    public ItemStack extractFuel() {
        // A block is handed back first, so 24000 returns one block rather than four shards. Under
        // 6000 nothing can be taken back.
        if (fuel >= BLOCK_FUEL) {
            fuel -= BLOCK_FUEL;
            m_6596_();
            return new ItemStack(Items.f_150998_);
        }
        if (fuel >= SHARD_FUEL) {
            fuel -= SHARD_FUEL;
            m_6596_();
            return new ItemStack(Items.f_151049_);
        }
        return ItemStack.f_41583_;
    }

    /** Summons the ward with the chosen settings (a standing one is dismissed first); false without fuel. */
    public boolean summon() {
        // Checked before shutdown, so a client call or empty fuel leaves any standing ward
        // untouched.
        if (!(f_58857_ instanceof ServerLevel server) || fuel <= 0L) return false;
        // Only one ward id is kept, so the old ward is closed before the new one spawns.
        shutdown();
        StasisWardEntity ward = new StasisWardEntity(GeneratedMod.STASIS_WARD.get(), server);
        ward.configureMatrix(m_58899_(), width, depth, height, shape);
        server.m_7967_(ward);
        // The id, saved with the block, is how later ticks and reloads find the ward again.
        wardId = ward.m_20148_();
        active = true;
        m_6596_();
        return true;
    }

    /** Dismisses the summoned ward, if any. */
    public void shutdown() {
        // A ward that cannot be found is not closed, but the id and the active flag are cleared
        // anyway.
        if (f_58857_ instanceof ServerLevel server && wardId != null
                && server.m_8791_(wardId) instanceof StasisWardEntity ward) {
            ward.close();
        }
        wardId = null;
        active = false;
        m_6596_();
    }

    /** Burns fuel while the ward stands; out of fuel, or the ward gone, the matrix shuts down. */
    public void serverTick() {
        if (!active) return;
        Entity ward = f_58857_ instanceof ServerLevel server && wardId != null ? server.m_8791_(wardId) : null;
        // A missing or dead ward ends the matrix without burning fuel this tick; nothing summons
        // it again.
        if (ward == null || !ward.m_6084_()) {
            wardId = null;
            active = false;
            m_6596_();
            return;
        }
        // Clamped at 0. Reaching 0 dismisses the ward through shutdown.
        fuel = Math.max(0L, fuel - BURN_PER_TICK);
        if (fuel == 0L) shutdown();
        m_6596_();
    }

    /** Whole shards' worth of fuel, as the menu's bar shows it. */
    public int fuelShards() {
        // Truncates: 5999 ticks show as 0 shards, 12000 as 2.
        return (int) (fuel / SHARD_FUEL);
    }

    /** Amethyst blocks burnt in a day (24000 ticks) while a ward stands. */
    public int blocksPerDay() {
        // Integer maths: 1 × 24000 / 24000 = 1 block a day.
        return (int) (BURN_PER_TICK * 24000L / BLOCK_FUEL);
    }

    /**
     * Out-of-range values are clamped, not refused: 3 becomes 7, 100 becomes 64.
     */
    public void setWidth(int w) { width = Mth.m_14045_(w, 7, 64); m_6596_(); }

    public void setDepth(int d) { depth = Mth.m_14045_(d, 7, 64); m_6596_(); }

    /**
     * Height has its own range, 6 to 48.
     */
    public void setHeight(int h) { height = Mth.m_14045_(h, 6, 48); m_6596_(); }

    public void toggleShape() { shape = shape == 0 ? 1 : 0; m_6596_(); }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128356_("Fuel", fuel);
        tag.m_128379_("Active", active);
        tag.m_128405_("Width", width);
        tag.m_128405_("Depth", depth);
        tag.m_128405_("Height", height);
        tag.m_128405_("Shape", shape);
        if (wardId != null) tag.m_128362_("Ward", wardId);
        ContainerHelper.m_18973_(tag, items);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Loaded fuel is clamped into 0..MAX_FUEL.
        fuel = Math.max(0L, Math.min(MAX_FUEL, tag.m_128454_("Fuel")));
        active = tag.m_128471_("Active");
        // Tags without Width keep the defaults 7, 7, 6 and pyramid; the other three are read only
        // when Width is present.
        if (tag.m_128441_("Width")) {
            width = tag.m_128451_("Width");
            depth = tag.m_128451_("Depth");
            height = tag.m_128451_("Height");
            shape = tag.m_128451_("Shape");
        }
        // Without a stored Ward id there is no ward to track.
        wardId = tag.m_128403_("Ward") ? tag.m_128342_("Ward") : null;
        ContainerHelper.m_18980_(tag, items);
    }

    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }

    @Override
    public ItemStack m_8020_(int slot) { return items.get(slot); }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack taken = ContainerHelper.m_18969_(items, slot, amount);
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(items, slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public boolean m_6875_(Player player) {
        // Squared distance, so 64.0 is 8 blocks from the block's centre.
        return player.m_20275_(m_58899_().m_123341_() + 0.5, m_58899_().m_123342_() + 0.5, m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_() { items.clear(); }
}
