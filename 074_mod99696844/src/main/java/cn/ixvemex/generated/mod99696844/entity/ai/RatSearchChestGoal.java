/*
 * Sends a rat with no food to a nearby chest, trapped chest or barrel, waits beside it, then takes
 * one food item from it. m_8036_ checks a polling cooldown, the rat's own search cooldown and
 * nearby threats, then scans with findChest. m_8037_ repaths every 21 ticks until the rat is
 * within 2.5 blocks, then counts search ticks and calls loot at rat.searchDurationTicks().
 * Containers holding no food go into ChestBlacklistData, so later scans skip them. The rat's
 * searching flag is on at start and while at the container, and off while travelling and after
 * stopping.
 */
package cn.ixvemex.generated.mod99696844.entity.ai;

import cn.ixvemex.generated.mod99696844.ChestBlacklistData;
import cn.ixvemex.generated.mod99696844.PlagueConfig;
import cn.ixvemex.generated.mod99696844.entity.Rat;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.TrappedChestBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * 鼠搜索容器 - 容器开启过程（原版箱子与木桶，范围内找食物）。
 */
public class RatSearchChestGoal extends Goal {

    private final Rat rat;
    @Nullable
    private BlockPos target;
    private int searchTicks;
    private int moveTicks;
    private int repathCooldown;
    /**
     * cooldown counts down only on calls to m_8036_ and is set to 40 whenever m_8041_ runs.
     */
    private int cooldown;

    public RatSearchChestGoal(Rat rat) {
        this.rat = rat;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        if (rat.hasFoodInMouth() || rat.isEating()) {
            return false;
        }
        if (rat.getSearchCooldown() > 0) {
            return false;
        }
        if (rat.hasThreatNearby(PlagueConfig.RAT_SCARE_RANGE.get())) {
            return false;
        }
        target = findChest();
        return target != null;
    }

    @Nullable
    private BlockPos findChest() {
        Level level = rat.m_9236_();
        int range = PlagueConfig.RAT_CHEST_RANGE.get();
        // The scan covers range blocks sideways and 4 up and down, and returns the first usable
        // container in iteration order.
        Optional<BlockPos> found = BlockPos.m_121930_(rat.m_20183_(), range, 4, pos -> isUsableChest(level, pos));
        return found.orElse(null);
    }

    private boolean isUsableChest(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        // Any other block entity, or none at all, is rejected.
        if (!(blockEntity instanceof ChestBlockEntity)
                && !(blockEntity instanceof TrappedChestBlockEntity)
                && !(blockEntity instanceof BarrelBlockEntity)) {
            return false;
        }
        if (ChestBlacklistData.get(level).isBlacklisted(level, pos)) {
            return false;
        }
        // The block above must have an empty collision shape; moveToChest aims one block above the
        // container, at that space.
        return level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    @Override
    public boolean m_8045_() {
        // moveTicks grows on every tick, travelling or searching, so a long trip plus the search
        // time can reach 400 and end the goal before loot runs.
        return target != null && moveTicks < 400;
    }

    @Override
    public void m_8056_() {
        searchTicks = 0;
        moveTicks = 0;
        repathCooldown = 0;
        rat.setSearching(true);
        moveToChest();
    }

    @Override
    public void m_8041_() {
        target = null;
        searchTicks = 0;
        moveTicks = 0;
        cooldown = 40;
        rat.setSearching(false);
        rat.m_21573_().m_26573_();
    }

    private void moveToChest() {
        if (target == null) {
            return;
        }
        rat.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_() + 1.0, target.m_123343_() + 0.5, 1.15);
    }

    @Override
    public void m_8037_() {
        if (target == null) {
            return;
        }
        moveTicks++;
        // Particles fire every 20 ticks, even while the rat is still walking.
        if (moveTicks % 20 == 0) {
            rat.spawnWorkParticles();
        }
        rat.m_21563_().m_24946_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5);

        // Outside 2.5 of the container the searching flag drops, and repathing follows a 21-tick
        // rhythm: the cooldown restarts at 20 and is checked before each decrement.
        boolean reached = rat.m_20183_().m_123314_(target, 2.5);
        if (!reached) {
            rat.setSearching(false);
            if (repathCooldown-- <= 0) {
                repathCooldown = 20;
                moveToChest();
            }
            return;
        }

        rat.setSearching(true);
        rat.m_21573_().m_26573_();
        searchTicks++;
        if (searchTicks % 20 == 0) {
            rat.spawnWorkParticles();
        }
        // loot runs once per arrival, and the goal then stops through m_8041_, which nulls the
        // target.
        if (searchTicks >= rat.searchDurationTicks()) {
            loot();
            cooldown = 60;
            m_8041_();
        }
    }

    private void loot() {
        if (target == null) {
            return;
        }
        Level level = rat.m_9236_();
        BlockEntity blockEntity = level.m_7702_(target);
        if (!(blockEntity instanceof Container container)) {
            return;
        }
        if (blockEntity instanceof RandomizableContainerBlockEntity lootContainer) {
            lootContainer.m_59640_(null);
        }
        int slot = -1;
        // Slots are scanned in index order, and the first non-empty stack that passes m_41614_ is
        // chosen.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41614_()) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            // 没有食物的容器记入黑名单，之后不再搜索
            ChestBlacklistData.get(level).blacklist(level, target);
            rat.setSearchCooldown(60);
            return;
        }
        // One item leaves that slot and m_6596_ marks the container changed. The 20-tick search
        // cooldown set here is shorter than the 60 set for a container with no food.
        ItemStack taken = container.m_7407_(slot, 1);
        container.m_6596_();
        rat.setMouthItem(taken);
        rat.setSearchCooldown(20);
        level.m_5594_(null, target, SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.5F, 1.4F);
    }
}
