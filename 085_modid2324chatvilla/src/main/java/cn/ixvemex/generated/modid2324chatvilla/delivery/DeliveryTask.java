/*
 * Runs one delivery from a villager to a player, advanced by the manager calling tick with its
 * shared tick counter. Each call checks in a fixed order: the villager's state, then the player's,
 * then the distance limit, arrival, timeout and stalling; if none applies, it refreshes the
 * villager's walk target. Arrival, timeout and stalling all end in handOver, which gives or drops
 * the stacks and sends a chat summary. The villager and distance failures go through cancel
 * instead, and the finished flag makes any later tick call return true at once.
 */
package cn.ixvemex.generated.modid2324chatvilla.delivery;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

/**
 * 一笔送货任务。村民从当前位置走向玩家，到达后交货；
 * 超时或卡住则把货放在玩家脚边。
 */
public final class DeliveryTask {

    private final Villager villager;
    private final ServerPlayer player;
    private final ServerLevel level;
    private final List<ItemStack> stacks;
    private final String itemName;
    /**
     * Count shown in chat messages: the amount after the manager's caps, not recomputed from the
     * stacks.
     */
    private final long total;
    private final long startTick;
    private final long timeoutTick;

    /**
     * Starts far in the past so the first tick call for any non-negative tick always sets a walk
     * target.
     */
    private long lastRepathTick = -1000;
    /**
     * Tick of the last movement larger than 0.35 blocks; lastX and lastZ hold the position at that
     * moment and are the baseline for the stall check.
     */
    private long lastMoveTick;
    private double lastX;
    private double lastZ;
    private boolean finished;

    DeliveryTask(Villager villager, ServerPlayer player, List<ItemStack> stacks,
                 String itemName, long total, long currentTick) {
        this.villager = villager;
        this.player = player;
        this.level = player.m_284548_();
        this.stacks = stacks;
        this.itemName = itemName;
        this.total = total;
        this.startTick = currentTick;
        // Timeout in ticks at 20 per second: with 30 seconds configured and a start at tick 100,
        // the walk gives up at tick 700.
        this.timeoutTick = currentTick + VDConfig.WALK_TIMEOUT_SECONDS.get() * 20L;
        this.lastMoveTick = currentTick;
        this.lastX = villager.m_20185_();
        this.lastZ = villager.m_20189_();
    }

    Villager getVillager() {
        return villager;
    }

    public long getGrantedTotal() {
        return total;
    }

    public String getItemName() {
        return itemName;
    }

    boolean isFinished() {
        return finished;
    }

    /**
     * @return true 表示任务结束(交付或取消)，管理器应移除
     */
    public boolean tick(long currentTick) {
        // A finished task keeps reporting true, so the manager drops it even if it is ticked
        // again.
        if (finished) {
            return true;
        }
        if (villager.m_213877_() || !villager.m_6084_()) {
            cancel("村民在赶来的路上倒下了，这单没送到");
            return true;
        }

        // Returns true without a message and without setting finished; the manager removes the
        // task on that return value.
        if (player.m_213877_()) {
            // 玩家已离开：直接结束任务
            return true;
        }

        float dist = villager.m_20270_(player);
        // The abandon threshold is four times the search range, so a range of 16 cancels once the
        // pair is more than 64 blocks apart.
        if (dist > VDConfig.SEARCH_RANGE.get() * 4.0f) {
            cancel("你跑得太远，村民掉头回去了");
            return true;
        }

        // Arrival is tested before the timeout, so a villager that reaches the player on the
        // timeout tick still counts as a walk delivery.
        if (dist <= VDConfig.ARRIVE_DISTANCE.get()) {
            handOver("walk");
            return true;
        }

        if (currentTick >= timeoutTick) {
            handOver("timeout");
            return true;
        }

        // 每秒刷新一次行走目标，指向玩家当前位置。
        if (currentTick - lastRepathTick >= 20) {
            lastRepathTick = currentTick;
            villager.m_6274_().m_21882_(MemoryModuleType.f_26370_,
                    new WalkTarget(player, VDConfig.WALK_SPEED.get().floatValue(), 1), 60L);
        }

        // 卡住检测：连续 12 秒几乎没有移动，原地交付兜底
        double moved = Math.hypot(villager.m_20185_() - lastX, villager.m_20189_() - lastZ);
        if (moved > 0.35) {
            lastMoveTick = currentTick;
            lastX = villager.m_20185_();
            lastZ = villager.m_20189_();
        } else if (currentTick - lastMoveTick > 240) {
            handOver("stuck");
            return true;
        }

        return false;
    }

    private void handOver(String mode) {
        // Set first so any later tick call returns true.
        finished = true;
        int overflow = 0;
        boolean creative = player.m_150110_().f_35937_;
        for (ItemStack s : stacks) {
            ItemStack give = s.m_41777_();
            // In survival a stack is skipped only when give ends up empty after the inventory
            // attempt; creative skips that attempt entirely because of the short-circuit.
            if (!creative && player.m_150109_().m_36054_(give) && give.m_41619_()) {
                // 生存模式能整堆塞进背包；创造模式不进背包，直接掉在地上。
                continue;
            }
            // In creative, give is taken again from s before it is dropped.
            if (creative) {
                give = s.m_41777_();
            }
            if (!give.m_41619_()) {
                // Leftovers spawn at the block centre: at the villager's block for a walk
                // delivery, otherwise at the player's block (timeout or stuck).
                BlockPos d = mode.equals("walk") ? villager.m_20183_() : player.m_20183_();
                ItemEntity drop = new ItemEntity(level,
                        d.m_123341_() + 0.5, d.m_123342_() + 0.5, d.m_123343_() + 0.5, give);
                drop.m_32010_(20);
                level.m_7967_(drop);
                overflow += give.m_41613_();
            }
        }

        // Clears the walk-target memory that tick kept setting.
        villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        level.m_5594_(null, villager.m_20183_(), SoundEvents.f_12509_,
                SoundSource.NEUTRAL, 1.0f, 1.0f);

        MutableComponent msg = Component.m_237113_("[村民送货] ").m_130940_(ChatFormatting.AQUA);
        // Only the "walk" wording names the villager; the other two modes say why the goods were
        // left at the player's feet.
        if ("walk".equals(mode)) {
            msg.m_7220_(Component.m_237113_("村民 ").m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(villager.m_5446_().getString()).m_130940_(ChatFormatting.GOLD))
                    .m_7220_(Component.m_237113_(" 把 ").m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(total + " 个「" + itemName + "」")
                            .m_130940_(ChatFormatting.GREEN))
                    .m_7220_(Component.m_237113_(" 交给了你").m_130940_(ChatFormatting.YELLOW));
        } else {
            String why = "timeout".equals(mode) ? "一时赶不过来" : "被什么东西卡住了";
            msg.m_7220_(Component.m_237113_("村民" + why + "，先把货放在你脚边：").m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(total + " 个「" + itemName + "」")
                            .m_130940_(ChatFormatting.GREEN));
        }
        // The dropped-items note is appended only when overflow counted something.
        if (overflow > 0) {
            msg.m_7220_(Component.m_237113_("（有 " + overflow + " 个背包放不下，掉在地上了）")
                    .m_130940_(ChatFormatting.GRAY));
        }
        player.m_5661_(msg, false);
    }

    private void cancel(String why) {
        finished = true;
        // The chat message is skipped when this check fails, but the task is still marked
        // finished.
        if (!player.m_213877_()) {
            player.m_5661_(Component.m_237113_("[村民送货] ").m_130940_(ChatFormatting.AQUA)
                    .m_7220_(Component.m_237113_(why).m_130940_(ChatFormatting.RED)), false);
        }
    }
}
