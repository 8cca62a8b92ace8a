/*
 * Keeps all of the ward's state on the stack itself: energy is held as the stack's damage number,
 * and compound-tag keys hold the active flag and the drain, rest and boost countdowns. Right-click
 * (m_7203_) refuses at zero energy; otherwise it marks the ward active and starts using it.
 * Release (m_5551_) clears the flag. The per-use hook m_5929_ only steps in once energy reaches
 * zero, when it stows the ward and stops use. The static helpers drainTick, rechargeTick,
 * boostTick and noteBlocked are not called anywhere in this file, so whoever drives them each tick
 * sets their order. rechargeTick does nothing while the active flag is set.
 */
package cn.ixvemex.generated.blinkberserker.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 能量盾 —— 右键竖持（{@link UseAnim#BLOCK} 动画），松手或能量耗尽即收起。
 *
 * <p><b>能量（耐久条）：</b>{@link #MAX_ENERGY}（100）。格挡时按伤害扣能量
 * （{@code ceil(damage / DAMAGE_PER_ENERGY)}，至少 1），并把 {@link #TAG_REST} 重置为
 * {@link #REST_AFTER_BLOCK}。竖持期间每 {@link #DRAIN_INTERVAL} tick 掉 1 点能量；
 * 收起且休息计时走完后每 tick 回 1 点能量。
 *
 * <p><b>灌注：</b>{@link #boost(ItemStack, int)} 写入 {@link #TAG_BOOST} 剩余 tick，
 * 由 {@link #boostTick} 逐 tick 递减。
 *
 * <p>状态存于物品 NBT。
 */
public class EnergyWardItem extends Item {
    /** 能量上限（与耐久条满值对应）。 */
    public static final int MAX_ENERGY = 100;
    /** 格挡时每这么多伤害扣 1 能量。 */
    public static final int DAMAGE_PER_ENERGY = 10;
    /** 格挡后恢复开始前的休息 tick。 */
    public static final int REST_AFTER_BLOCK = 20;
    /** 竖持时每多少 tick 掉 1 点能量。 */
    public static final int DRAIN_INTERVAL = 10;
    /** 灌注持续 tick。 */
    public static final int BOOST_DURATION = 200;

    /**
     * Keys in the stack's compound tag. Each holds a tick countdown, except TAG_ACTIVE, which is a
     * flag.
     */
    private static final String TAG_REST = "WardRest";
    private static final String TAG_ACTIVE = "WardActive";
    private static final String TAG_DRAIN = "WardDrain";
    private static final String TAG_BOOST = "WardBoost";

    public EnergyWardItem(Properties properties) {
        super(properties);
    }

    // ---- 能量（耐久条：满值 100 ⇒ 损伤 = 100 - energy）----

    /** 当前能量（满值减去耐久损伤）。 */
    public static int energyOf(ItemStack stack) {
        // energyOf and setEnergy are inverses. setEnergy(s, 130) stores 0, and energyOf then reads
        // 100. setEnergy(s, -5) stores 100, which reads back as 0.
        return MAX_ENERGY - stack.m_41773_();
    }

    /** 直接设能量（夹到 [0, MAX]）。 */
    public static void setEnergy(ItemStack stack, int energy) {
        // Because of the clamp, callers may pass energy - 1 or energy - cost without checking
        // bounds.
        stack.m_41721_(MAX_ENERGY - Mth.m_14045_(energy, 0, MAX_ENERGY));
    }

    // ---- 竖持状态 ----

    public static boolean isActive(ItemStack stack) {
        // The null check means a stack with no tag reads as not active, and no tag is created just
        // to read it.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(TAG_ACTIVE);
    }

    public static void setActive(ItemStack stack, boolean active) {
        CompoundTag tag = stack.m_41784_();
        if (active) {
            // 新展开则重置掉能计时
            boolean wasActive = tag.m_128471_(TAG_ACTIVE);
            tag.m_128379_(TAG_ACTIVE, true);
            // Only a fresh activation resets the drain countdown to DRAIN_INTERVAL. Calling
            // setActive(true) again while already active keeps the running countdown, so repeated
            // clicks cannot push back the next drain.
            if (!wasActive) {
                tag.m_128405_(TAG_DRAIN, DRAIN_INTERVAL);
            }
        } else {
            // 收起：清除竖持标记与掉能计时。
            tag.m_128473_(TAG_ACTIVE);
            // Removing both keys means the next activation counts as fresh and restarts the drain
            // countdown.
            tag.m_128473_(TAG_DRAIN);
        }
    }

    // ---- 格挡逻辑 ----

    /** 休息计时剩余 tick。 */
    public static int restOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag reports 0 rest ticks.
        return tag == null ? 0 : tag.m_128451_(TAG_REST);
    }

    // ---- 灌注 ----

    /** 灌注剩余 tick（{@link #TAG_BOOST}）。 */
    public static int boostOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(TAG_BOOST);
    }

    public static boolean isBoosted(ItemStack stack) {
        return boostOf(stack) > 0;
    }

    /** 写入灌注剩余 tick（覆盖/刷新）。 */
    public static void boost(ItemStack stack, int ticks) {
        // The value is overwritten, not added to. Boosting for 200 with 50 ticks left gives 200,
        // not 250. A negative count stores 0, which isBoosted reads as not boosted.
        stack.m_41784_().m_128405_(TAG_BOOST, Math.max(0, ticks));
    }

    /**
     * 灌注逐 tick 递减：生效时 {@code -1t}，归零移除标签。
     * 返回本 tick 后剩余 tick（0 = 本 tick 掉完或未生效）。
     */
    public static int boostTick(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;
        int left = tag.m_128451_(TAG_BOOST);
        // A zero or negative stored value returns without writing anything.
        if (left <= 0) return 0;
        left--;
        // A stored 200 becomes 199 and returns 199. A stored 1 becomes 0, so the key is removed
        // and 0 is returned. After boost(s, 200), the 200th call ends the boost.
        if (left > 0) {
            tag.m_128405_(TAG_BOOST, left);
        } else {
            tag.m_128473_(TAG_BOOST);
        }
        return left;
    }

    /**
     * 竖持中持续掉能：每 {@link #DRAIN_INTERVAL} tick <b>-1 能量</b>。
     * 计时归零后 -1 能量并重置计时。能量为 0 时不做任何事。
     */
    public static void drainTick(ItemStack stack) {
        // With no energy left, the drain countdown is left untouched as well.
        if (energyOf(stack) <= 0) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        int left = tag.m_128451_(TAG_DRAIN);
        // setActive stores DRAIN_INTERVAL, so the first call goes from 10 to 9. A missing key
        // takes the same path, so the first energy loss comes on the 10th call either way.
        if (left <= 0) left = DRAIN_INTERVAL; // 缺计时标签时从头开始
        left--;
        if (left > 0) {
            tag.m_128405_(TAG_DRAIN, left);
        } else {
            // 计时走完 ⇒ -1 能量，重置计时。
            tag.m_128405_(TAG_DRAIN, DRAIN_INTERVAL);
            // One energy is lost per DRAIN_INTERVAL calls, so at one call per tick a full 100
            // energy lasts 1000 ticks of holding.
            setEnergy(stack, energyOf(stack) - 1);
        }
    }

    /** 把一口伤害换算为应扣的能量（{@code ceil(dmg / DAMAGE_PER_ENERGY)}，至少 1）。 */
    public static int energyCostFor(float damage) {
        if (damage <= 0) return 1;
        // Examples: 25 damage costs ceil(2.5) = 3; 10 costs 1; 0.5 costs 1; 1000 costs 100.
        return Math.max(1, (int) Math.ceil(damage / DAMAGE_PER_ENERGY));
    }

    /**
     * 记录一口已挡住的伤害：按伤害扣能量，并把 {@link #TAG_REST} 重置为 {@link #REST_AFTER_BLOCK}。
     *
     * @return 剩余能量（已钳到 {@code [0, ...]}）
     */
    public static int noteBlocked(ItemStack stack, float damage) {
        // left can go negative. setEnergy clamps the stored value and the return clamps
        // separately, so a ward with 3 energy hit for 50 damage (cost 5) stores 0 and returns 0.
        int left = energyOf(stack) - energyCostFor(damage);
        setEnergy(stack, left);
        CompoundTag tag = stack.m_41784_();
        // Rest is rewritten even while the ward is active, but rechargeTick only counts it down
        // once the ward is stowed.
        tag.m_128405_(TAG_REST, REST_AFTER_BLOCK); // 恢复从头计时
        return Math.max(left, 0);
    }

    /**
     * 收起时的慢回能：休息计时走完后每 tick +1；竖持中不回（掉能由 {@link #drainTick} 负责）；
     * 满能量时清除休息计时。
     */
    public static void rechargeTick(ItemStack stack) {
        if (isActive(stack)) return; // 竖持中不恢复。
        // At full energy the leftover rest key is dropped, so a later block starts a clean
        // countdown.
        if (energyOf(stack) >= MAX_ENERGY) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_(TAG_REST)) {
                tag.m_128473_(TAG_REST);
            }
            return;
        }
        CompoundTag tag = stack.m_41784_();
        // With REST_AFTER_BLOCK = 20, calls 1 to 20 only count rest down to 0. Call 21 and each
        // call after it add 1 energy, so refilling from 0 to 100 takes 100 more calls.
        int rest = tag.m_128451_(TAG_REST);
        if (rest > 0) { // 还在休息期——不恢复。
            tag.m_128405_(TAG_REST, rest - 1);
            return;
        }
        // 休息完成 ⇒ +1 能量。
        setEnergy(stack, energyOf(stack) + 1);
    }

    // ---- 竖持 / 收起 ----

    @Override
    /** 右键竖持。能量为 0 ⇒ 拒绝。{@link UseAnim#BLOCK} 提供托盾姿态。 */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6117_()) {
            // 已在使用物品时不再处理。
            return InteractionResultHolder.m_19100_(stack);
        }
        // This early return never marks the stack active and never starts use.
        if (energyOf(stack) <= 0) {
            if (!level.f_46443_) {
                player.m_5661_(
                        Component.m_237115_("message.blink_berserker.energy_ward.no_energy"), true);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11738_, SoundSource.PLAYERS, 0.45f, 0.55f);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // fresh must be read before setActive. It gates the burst, sound and message so they fire
        // only on the change from stowed to active.
        boolean fresh = !isActive(stack);
        setActive(stack, true);
        player.m_6672_(hand); // 开始使用 ⇒ BLOCK 动画
        if (fresh && !level.f_46443_) {
            unfoldBurst(level, player);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7f, 1.35f);
            player.m_5661_(Component.m_237115_("message.blink_berserker.energy_ward.deployed"), true);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    /** 可使用时长（tick）：72000，实际由松手或断能结束。 */
    public int m_8105_(ItemStack stack) {
        // The use time is set far beyond normal play, so use ends through release or through
        // m_5929_ on empty energy.
        return 72000;
    }

    @Override
    /** 使用动画 BLOCK ⇒ 玩家拿盾牌姿态。 */
    public net.minecraft.world.item.UseAnim m_6164_(ItemStack stack) {
        return net.minecraft.world.item.UseAnim.BLOCK;
    }

    @Override
    /** 松手收起：仅卸下竖持（能量随时间慢回，见 {@link #rechargeTick}）。 */
    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        // The guard makes release a no-op after m_5929_ has already stowed an empty ward, so no
        // second sound or message plays.
        if (!isActive(stack)) return;
        setActive(stack, false);
        if (!level.f_46443_) {
            level.m_6263_(null, livingEntity.m_20185_(), livingEntity.m_20186_(), livingEntity.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 0.55f, 1.0f);
            if (livingEntity instanceof Player p) {
                p.m_5661_(
                        Component.m_237115_("message.blink_berserker.energy_ward.stowed"), true);
            }
        }
    }

    @Override
    /** 使用中每 tick：能量耗尽 ⇒ 收起并停止使用。 */
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        // While any energy remains this hook does nothing. It neither drains nor recharges.
        if (energyOf(stack) > 0) {
            return;
        }
        // The flag is cleared before the m_21253_ call, so the later release finds the ward
        // inactive and returns at once.
        setActive(stack, false);
        if (!level.f_46443_) {
            livingEntity.m_21253_(); // 停止使用物品
            if (livingEntity instanceof Player p) {
                p.m_5661_(
                        Component.m_237115_("message.blink_berserker.energy_ward.break"), true);
            }
        }
    }

    /** 双手任一持着本盾则返回之，否则返回 null。 */
    public static ItemStack findWard(LivingEntity holder) {
        // The main hand is checked first, so when both hands hold a ward the main-hand stack is
        // returned.
        for (InteractionHand hand : new InteractionHand[]{
                InteractionHand.MAIN_HAND, InteractionHand.OFF_HAND}) {
            ItemStack held = holder.m_21120_(hand);
            if (held.m_41720_() instanceof EnergyWardItem) return held;
        }
        return null;
    }

    /**
     * 找盾：手持优先，否则扫描玩家背包主格；都没有则返回 null。
     */
    public static ItemStack findWardOnBody(Player player) {
        ItemStack held = findWard(player);
        if (held != null) return held;
        // Inventory is searched only when neither hand holds a ward. The first matching stack in
        // f_35974_ order wins.
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_41720_() instanceof EnergyWardItem) return s;
        }
        return null;
    }

    /** 展开：在持有者周围球面撒粒子（仅服务端）。 */
    private static void unfoldBurst(Level level, LivingEntity holder) {
        if (level instanceof ServerLevel sl) {
            double cx = holder.m_20185_();
            double cy = holder.m_20186_() + holder.m_20206_() * 0.6;
            double cz = holder.m_20189_();
            double halo = holder.m_20205_() * 0.85 + 0.55;
            int n = 26; // Fibonacci 球面 ⇒ 点均匀分布
            for (int i = 0; i < n; i++) {
                // Fibonacci sphere: t = (i + 0.5) / 26, so y runs from about 0.96 down to about
                // -0.96 and never lands on a pole. r is the ring radius at that height. The angle
                // grows by the golden angle each step, so neighbouring points do not line up.
                double t = (i + 0.5) / n;
                double y = 1.0 - 2.0 * t;
                // Math.max guards against a tiny negative from rounding before the square root.
                double r = Math.sqrt(Math.max(0.0, 1.0 - y * y));
                double ang = i * 2.39996323;
                sl.m_8767_(ParticleTypes.f_175830_,
                        cx + halo * r * Math.cos(ang), cy + halo * y,
                        cz + halo * r * Math.sin(ang), 1, 0.02, 0.02, 0.02, 0.0);
            }
            // A second, denser burst is spread inside the halo, at 0.7 and 0.9 of its radius.
            sl.m_8767_(ParticleTypes.f_123810_,
                    cx, cy, cz, 22, halo * 0.7, halo * 0.9, halo * 0.7, 0.03);
            return;
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.energy_ward")
                .m_130940_(ChatFormatting.GRAY));
        int energy = energyOf(stack);
        // The colour is green at full energy, red at zero, and yellow in between.
        ChatFormatting ec = energy >= MAX_ENERGY ? ChatFormatting.GREEN
                : (energy <= 0 ? ChatFormatting.RED : ChatFormatting.YELLOW);
        tooltip.add(Component.m_237110_("tooltip.blink_berserker.energy_ward.energy", energy, MAX_ENERGY)
                .m_130940_(ec));
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.energy_ward.rule")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // The active state takes priority. The drained line shows only when the ward is stowed
        // with no energy.
        if (isActive(stack)) {
            tooltip.add(Component.m_237115_("tooltip.blink_berserker.energy_ward.state.active")
                    .m_130940_(ChatFormatting.AQUA));
        } else if (energy > 0) {
            tooltip.add(Component.m_237115_("tooltip.blink_berserker.energy_ward.state.stowed")
                    .m_130940_(ChatFormatting.YELLOW));
        } else {
            tooltip.add(Component.m_237115_("tooltip.blink_berserker.energy_ward.state.drained")
                    .m_130940_(ChatFormatting.RED));
        }
        int boost = boostOf(stack);
        if (boost > 0) {
            // 显示剩余秒数（tick/20 向上取整）。
            int sec = (boost + 19) / 20;
            tooltip.add(Component.m_237110_(
                            "tooltip.blink_berserker.energy_ward.state.boosted", sec)
                    .m_130940_(ChatFormatting.GOLD));
        }
    }
}
