/*
 * Keeps a despair value from 0 to MAX for each player on the server. The value is cached in
 * STATES, loaded from the player's persistent data on first use, and written back and sent to that
 * player's client with DespairSyncMessage whenever it changes. The end-of-tick handler applies the
 * sleep, no-sleep, culler, monster, darkness, pet, light and rain rules, each on its own tick
 * period. The eating, hurt, death, respawn, login and logout handlers adjust, reset or drop the
 * state. At MAX a despair culler is summoned again and again; while one is near the value stays
 * pinned at MAX. Every event handler catches Throwable and passes it to GeneratedMod.reportError.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix;

import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.network.DespairSyncMessage;
import cn.ixvemex.generated.twixxelsstalkerltwix.network.ModNetwork;

import com.mojang.datafixers.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 绝望值系统 —— 所有事件处理都包在 {@code try-catch} 里。
 *
 * <p>绝望值 0-100，服务端真值；通过 {@link DespairSyncMessage} 同步到客户端。</p>
 */
@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DespairManager {

    /**
     * MAX is the upper bound that clamp enforces and the level that starts summoning;
     * SURVIVE_VALUE is where a living player falls once the culler that pinned them at MAX is
     * gone.
     */
    public static final int MAX = 100;
    public static final int SURVIVE_VALUE = 50;

    /** 关闭绝望值系统时同步给客户端的值。 */
    public static final int HIDDEN = -1;

    // 好吃的进食减负（按低/中/高档）
    private static final int GOOD_FOOD_LOW = 1;
    /**
     * These tiers are read by goodFoodCalm: nutrition 6 or more gives -3, 3 to 5 gives -2, and 0
     * to 2 gives -1.
     */
    private static final int GOOD_FOOD_MID = 2;
    private static final int GOOD_FOOD_HIGH = 3;
    private static final int GOOD_FOOD_HIGH_AT = 6; // 饥饿值 ≥6 算高档
    private static final int GOOD_FOOD_MID_AT = 3;  // ≥3 算中档，其余低档
    // 带负面效果的食物
    private static final int BAD_FOOD = 3;
    // 宠物
    private static final int PET_CALM = -1;
    // 好好睡觉
    private static final int SLEEP_CALM = -5;
    // 几天不睡觉
    private static final int NO_SLEEP_DREAD = 10;
    /**
     * A day is dayTime divided by 24000, so the no-sleep check fires each time the whole-day count
     * reaches nextNoSleepDay, which is set 3 days ahead.
     */
    private static final int NO_SLEEP_DAYS = 3;          // 多少天没睡觉触发一次绝望
    private static final long TICKS_PER_DAY = 24000L;    // 一个游戏日
    // 光源 / 暗处
    private static final int LIGHT_CALM = -1;
    /**
     * The first light check only arms the timer, and checks run every 20 ticks, so the first -1
     * comes 400 ticks after light is first seen.
     */
    private static final int LIGHT_CALM_INTERVAL = 400;  // 亮处每 20 秒 -1 绝望值
    private static final int DARK_DREAD = 1;
    // 怪物 / 雨天
    private static final int MONSTER_DREAD = 1;
    private static final int RAIN_DREAD = 1;
    // 受击则绝望值 +1
    private static final int HURT_DREAD = 1;

    // 「亮/暗」判定阈值（0-15 等级）：<=4 为暗，>=8 为亮
    private static final int BRIGHT_LEVEL = 8;
    /**
     * Brightness 5 to 7 counts as neither bright nor dark, so at those levels neither the dark
     * increase nor the light decrease applies.
     */
    private static final int DARK_LEVEL = 4;

    // 环境天光按天空减暗值折算，最大减暗取 11。
    private static final float SKY_DARKEN_MAX = 11f;
    /**
     * Any block in the 13 by 9 by 13 box around the player whose m_60791_ is at least 8 counts as
     * a light source.
     */
    private static final int LIGHT_SOURCE_EMISSION = 8; // 方块发光等级 >= 此值时视作光源
    private static final double PET_RANGE = 8.0;
    private static final double MONSTER_RANGE = 3.0;
    private static final int LIGHT_SCAN_RADIUS = 6;
    private static final int LIGHT_SCAN_HEIGHT = 4;

    /**
     * All of these intervals count the per-player State.ticks, not level time.
     */
    private static final int SUMMON_RETRY_TICKS = 40; // 绝望值满时定期尝试召唤清除者
    private static final int MONSTER_REPEAT_TICKS = 100; // 怪物增加绝望的重复间隔（5 秒）
    private static final int RAIN_REPEAT_TICKS = 200;     // 雨天每 10 秒 +1
    /**
     * These are keys in the player's persistent data, so the value and the no-sleep schedule
     * survive logout and reloads of STATES.
     */
    private static final String TAG = "WhatIsThatDespair";
    private static final String TAG_NO_SLEEP = "WhatIsThatNoSleepDay";
    private static final String TAG_NO_SLEEP_DAYS = "WhatIsThatNoSleepDays";

    /**
     * An entry is created on the first state() call for a UUID and removed on logout. The map
     * itself is never saved; the persistent data holds the durable copy.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private DespairManager() {}

    /**
     * Mutable per-player counters. Every *Ticks deadline uses 0 to mean unarmed, and deadlines are
     * compared against ticks, which only advances while tickPlayer runs.
     */
    private static final class State {
        int value;
        int ticks;
        boolean wasSleeping;
        long nextNoSleepDay;
        int noSleepDays;  // 累计未睡天数
        boolean monstersSeen; // 怪物：5 秒只 +1 一次
        int nextMonsterTicks;
        int nextRainTicks;
        int nextLightTicks;
        boolean inLight;      // 是否处于亮处（亮处不计黑暗加值）
        boolean hadCuller;    // 附近曾有绝望清除者
        boolean clientHidden; // 是否处于「关闭系统」隐藏期（避免每 tick 重复同步）
    }

    /**
     * Reading the value also creates the state from persistent data if it is missing.
     */
    public static int get(Player player) { return state(player).value; }

    /**
     * Unlike add, set persists and syncs even when the clamped value equals the current one.
     * Values below 0 or above 100 are stored as 0 or 100.
     */
    public static void set(Player player, int value) {
        if (player == null || player.m_9236_().m_5776_()) return;
        State state = state(player);
        int next = clamp(value);
        state.value = next;
        player.getPersistentData().m_128405_(TAG, next);
        sync(player, next);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the rules run once per tick for each server player.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        try {
            tickPlayer(player);
        } catch (Throwable error) {
            GeneratedMod.reportError("绝望值（玩家 tick）", error);
        }
    }

    /**
     * The order of steps matters. The disabled check comes first, then sleep and no-sleep
     * accounting, then the culler lock. Both the culler lock and a full value return early, so the
     * monster, dark, pet, light and rain rules pause in those states.
     */
    private static void tickPlayer(ServerPlayer player) {
        if (player.m_5833_()) return;
        State state = state(player);
        state.ticks++;
        // 系统关闭：清零绝望相关状态并通知客户端隐藏。
        if (!ModConfig.despairSystemEnabled()) {
            // 仅在「刚被关闭」时同步一次，避免每 tick 占网络。
            if (!state.clientHidden) {
                // clientHidden latches the first disabled tick, so clearing and the HIDDEN sync
                // happen once rather than every tick.
                state.clientHidden = true;
                clearForDisabled(player, state);
                sync(player, HIDDEN);
            }
            return;
        } else if (state.clientHidden) {
            // 系统重新启用 → 恢复显示（绝望值取当前真值）。
            state.clientHidden = false;
            // When the system is turned back on, the real value is resent in place of HIDDEN.
            sync(player, state.value);
        }
        // 白天醒来视为好好睡了一觉
        boolean sleeping = player.m_5803_();
        // This fires on the tick where sleeping stops after a sleeping tick, and only when the
        // level's m_46461_ check holds. Waking under other conditions gives neither the calm nor a
        // reset.
        if (!sleeping && state.wasSleeping && player.m_9236_().m_46461_()) {
            add(player, state, SLEEP_CALM);           // 好好睡觉 -5
            resetNoSleep(player, state);              // 睡过觉即重置 3 天计时 + 未睡天数
        }
        state.wasSleeping = sleeping;

        // 每 3 天没睡觉：+10
        long day = currentDay(player);
        // Example: with nextNoSleepDay 10, reaching day 10 moves it to 13 and adds 10. When add
        // reports no change, as at MAX, noSleepDays and the warning are skipped, but the schedule
        // still advances.
        if (day >= state.nextNoSleepDay) {
            state.nextNoSleepDay = day + NO_SLEEP_DAYS;
            saveNoSleep(player, state);
            if (add(player, state, NO_SLEEP_DREAD)) {
                // 累计未睡天数 +3 并提示玩家
                state.noSleepDays += NO_SLEEP_DAYS;
                saveNoSleepDays(player, state);
                warnNoSleep(player, state.noSleepDays);
            }
        }
        // 绝望清除者在场时绝望值锁定为最大；其消失后回落到 SURVIVE_VALUE。
        if (isDespairCullerNear(player)) {
            state.hadCuller = true;
            // The write happens only when the value differs, so an ongoing lock does not resend
            // 100 every tick.
            if (state.value != MAX) {
                state.value = MAX;
                player.getPersistentData().m_128405_(TAG, MAX);
                sync(player, MAX);
            }
            return;
        }
        if (state.hadCuller) {
            state.hadCuller = false;
            // The drop to SURVIVE_VALUE needs m_6084_ to hold and the value to still be at MAX.
            // Otherwise only the flag is cleared.
            if (player.m_6084_() && state.value >= MAX) {
                state.value = SURVIVE_VALUE;
                player.getPersistentData().m_128405_(TAG, SURVIVE_VALUE);
                sync(player, SURVIVE_VALUE);
            }
        }
        if (state.value >= MAX) {                       // 绝望值已满：持续召唤清除者
            // While full, a summon is tried every 40 ticks; summonCuller reports its own failures,
            // so the tick is not aborted.
            if (state.ticks % SUMMON_RETRY_TICKS == 0) summonCuller(player);
            return;
        }
        // The checks are staggered: monsters when ticks mod 20 is 0, light when ticks mod 20 is
        // 10, darkness every 100 ticks and pets every 200. Darkness is skipped while inLight from
        // the last light check is true.
        if (state.ticks % 20 == 0) updateMonsters(player, state);
        if (state.ticks % 100 == 0 && !state.inLight && isDark(player)) add(player, state, DARK_DREAD);
        if (state.ticks % 200 == 0 && isPetNear(player)) add(player, state, PET_CALM);
        if (state.ticks % 20 == 10) updateLightCalm(player, state);
        updateRain(player, state);
        // When a rule above has just pushed the value to MAX, a summon is tried at once instead of
        // waiting for the next 40-tick retry.
        if (state.value >= MAX) summonCuller(player);   // 绝望值满 → 召唤清除者
    }

    /** 关闭绝望值时清零所有绝望相关状态与持久化。 */
    private static void clearForDisabled(ServerPlayer player, State state) {
        // ticks and clientHidden are left alone. The no-sleep schedule restarts 3 days from the
        // current day.
        state.value = 0;
        player.getPersistentData().m_128405_(TAG, 0);
        state.hadCuller = false;
        state.wasSleeping = false;
        state.monstersSeen = false;
        state.nextMonsterTicks = 0;
        state.nextRainTicks = 0;
        state.nextLightTicks = 0;
        state.inLight = false;
        resetNoSleep(player, state);
    }

    /**
     * Continuous presence is required: first sight only arms a 100-tick deadline. Example: seen at
     * tick 200, dread is added at 300, 400 and so on, and one check without a monster disarms it.
     */
    private static void updateMonsters(ServerPlayer player, State state) {
        if (!isMonsterNear(player)) {
            state.monstersSeen = false;
            state.nextMonsterTicks = 0;
            return;
        }
        if (!state.monstersSeen) {
            state.monstersSeen = true;
            state.nextMonsterTicks = state.ticks + MONSTER_REPEAT_TICKS; // 刚发现时只开始计时
        } else if (state.ticks >= state.nextMonsterTicks) {
            state.nextMonsterTicks = state.ticks + MONSTER_REPEAT_TICKS;
            add(player, state, MONSTER_DREAD);
        }
    }

    private static void updateRain(ServerPlayer player, State state) {
        // Runs every tick. When the m_46758_ check fails at the player's block, the timer is
        // disarmed, so a new rain spell waits a full 200 ticks before its first +1.
        if (!player.m_9236_().m_46758_(player.m_20183_())) {
            state.nextRainTicks = 0;
            return;
        }
        if (state.nextRainTicks == 0) state.nextRainTicks = state.ticks + RAIN_REPEAT_TICKS;
        else if (state.ticks >= state.nextRainTicks) {
            state.nextRainTicks = state.ticks + RAIN_REPEAT_TICKS;
            add(player, state, RAIN_DREAD);
        }
    }

    /**
     * inLight is updated even when the result is false, so darkness can count again on the next
     * 100-tick check.
     */
    private static void updateLightCalm(ServerPlayer player, State state) {
        boolean litEnough = isBright(player) || isLightSourceNear(player);
        state.inLight = litEnough;
        if (!litEnough) {
            state.nextLightTicks = 0;
            return;
        }
        // Because isBright is tested first, the costly block scan runs only when ambient
        // brightness is below 8.
        if (state.nextLightTicks == 0) state.nextLightTicks = state.ticks + LIGHT_CALM_INTERVAL;
        else if (state.ticks >= state.nextLightTicks) {
            add(player, state, LIGHT_CALM);
            state.nextLightTicks = state.ticks + LIGHT_CALM_INTERVAL;
        }
    }

    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        // Any finished item with food properties counts. A harmful effect overrides nutrition, so
        // a filling food with a harmful effect still adds 3.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ModConfig.despairSystemEnabled()) return;
        try {
            ItemStack stack = event.getItem();
            FoodProperties food = stack.getFoodProperties(player);
            if (food == null) return;
            add(player, state(player), hasHarmfulEffect(food) ? BAD_FOOD : goodFoodCalm(food));
        } catch (Throwable error) {
            GeneratedMod.reportError("绝望值（吃东西）", error);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Each hit with a positive amount adds 1, no matter how large the damage.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0f) return;
        if (!ModConfig.despairSystemEnabled()) return;
        try {
            add(player, state(player), HURT_DREAD);
        } catch (Throwable error) {
            GeneratedMod.reportError("绝望值（受伤）", error);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only value, hadCuller, light timing and the no-sleep data are reset here; the client is
        // told 0.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // 死亡时清零绝望值与未睡计时。
        if (!ModConfig.despairSystemEnabled()) return;
        try {
            State state = state(player);
            state.value = 0;
            state.hadCuller = false;
            state.nextLightTicks = 0;
            state.inLight = false;
            player.getPersistentData().m_128405_(TAG, 0);
            resetNoSleep(player, state);
            sync(player, 0);
        } catch (Throwable error) {
            GeneratedMod.reportError("绝望值（死亡）", error);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // When disabled, the client keeps HIDDEN. When enabled, set writes 0 to persistent data
        // and syncs it even if the value is already 0.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        try {
            // 复活时绝望值清零。
            if (!ModConfig.despairSystemEnabled()) {
                // 关闭系统：保持隐藏。
                State state = state(player);
                state.clientHidden = true;
                sync(player, HIDDEN);
                return;
            }
            state(player).clientHidden = false;
            set(player, 0);
        } catch (Throwable error) {
            GeneratedMod.reportError("绝望值（复活）", error);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // When enabled, the value loaded or cached by state() is pushed so the client shows it
        // right after joining. When disabled, the stored value is zeroed.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        try {
            State state = state(player);
            if (!ModConfig.despairSystemEnabled()) {
                // 系统关闭：清零状态并隐藏。
                clearForDisabled(player, state);
                state.clientHidden = true;
                sync(player, HIDDEN);
                return;
            }
            state.clientHidden = false;
            sync(player, state.value);
        } catch (Throwable error) {
            GeneratedMod.reportError("绝望值（进服同步）", error);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry means the next state() call rebuilds it from persistent data. Any
        // error here is ignored rather than reported.
        try { STATES.remove(event.getEntity().m_20148_()); } catch (Throwable ignored) {}
    }

    private static boolean isBright(ServerPlayer player) {
        return getLocalBrightness(player) >= BRIGHT_LEVEL;
    }
    /** <= 阈值即视为「很暗」。 */
    private static boolean isDark(ServerPlayer player) {
        return getLocalBrightness(player) <= DARK_LEVEL;
    }
    /**
     * The result is the larger of block light and scaled sky light. Example: sky 15 with m_7445_
     * at 4 gives 15 × (1 − 4/11) ≈ 9.55, rounded to 10; with block light 3 the result is 10, which
     * counts as bright. Values of m_7445_ of 11 or more give 0 sky light.
     */
    private static int getLocalBrightness(ServerPlayer player) {
        BlockPos pos = player.m_20183_();
        ServerLevel level = player.m_284548_();
        int block = level.m_45517_(LightLayer.BLOCK, pos);
        int sky = level.m_45517_(LightLayer.SKY, pos);
        float skyAmbient = sky * (1.0f - level.m_7445_() / SKY_DARKEN_MAX);
        return Math.max(block, Math.round(Math.max(0f, skyAmbient)));
    }
    /**
     * Scans 13 × 9 × 13 = 1521 positions and stops at the first with enough emission.
     */
    private static boolean isLightSourceNear(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos center = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-LIGHT_SCAN_RADIUS, -LIGHT_SCAN_HEIGHT, -LIGHT_SCAN_RADIUS),
                center.m_7918_(LIGHT_SCAN_RADIUS, LIGHT_SCAN_HEIGHT, LIGHT_SCAN_RADIUS))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60791_() >= LIGHT_SOURCE_EMISSION) return true;
        }
        return false;
    }
    /**
     * Wolves are checked before cats, inside the player's box grown by 8 blocks. A match needs
     * both m_21824_ and m_6084_ true.
     */
    private static boolean isPetNear(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        AABB box = player.m_20191_().m_82400_(PET_RANGE);
        for (Wolf wolf : level.m_45976_(Wolf.class, box)) {
            if (wolf.m_21824_() && wolf.m_6084_()) return true;
        }
        for (Cat cat : level.m_45976_(Cat.class, box)) {
            if (cat.m_21824_() && cat.m_6084_()) return true;
        }
        return false;
    }
    /**
     * Counts a monster in the box grown by 3 blocks only if m_6084_ holds and m_213877_ does not.
     */
    private static boolean isMonsterNear(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        AABB box = player.m_20191_().m_82400_(MONSTER_RANGE);
        for (Monster monster : level.m_45976_(Monster.class, box)) {
            if (monster.m_6084_() && !monster.m_213877_()) return true;
        }
        return false;
    }

    /**
     * Each entry of the food's effect list is checked for a Pair whose first element is a
     * MobEffectInstance. The first whose effect category is HARMFUL decides the result.
     */
    private static boolean hasHarmfulEffect(FoodProperties food) {
        // 按效果类别判断是否带负面状态。
        for (Object pair : food.m_38749_()) {
            if (pair instanceof Pair<?, ?> p
                    && p.getFirst() instanceof MobEffectInstance instance
                    && instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                return true;
            }
        }
        return false;
    }

    // 「吃好吃的」减轻绝望。负值表示减轻绝望。
    private static int goodFoodCalm(FoodProperties food) {
        int nutrition = food.m_38744_();
        if (nutrition >= GOOD_FOOD_HIGH_AT) return -GOOD_FOOD_HIGH; // 高档减负 -3
        if (nutrition >= GOOD_FOOD_MID_AT) return -GOOD_FOOD_MID;   // 中档减负 -2
        return -GOOD_FOOD_LOW;                                        // 低档减负 -1
    }

    /**
     * Integer division gives whole days, for example dayTime 50000 gives day 2.
     */
    private static long currentDay(Player player) {
        return player.m_9236_().m_46468_() / TICKS_PER_DAY;
    }

    /**
     * Used after waking, on death and when disabled. It restarts the 3-day window from the current
     * day and clears the counter shown in the warning.
     */
    private static void resetNoSleep(Player player, State state) {
        state.nextNoSleepDay = currentDay(player) + NO_SLEEP_DAYS;
        state.noSleepDays = 0; // 清空累计未睡天数
        saveNoSleep(player, state);
        saveNoSleepDays(player, state);
    }

    /** 提示玩家累计未睡天数。 */
    private static void warnNoSleep(ServerPlayer player, int days) {
        // The second argument of m_5661_ is true, and the translated message receives the
        // accumulated day count.
        player.m_5661_(Component.m_237110_("message.what_is_that.no_sleep", days), true);
    }

    private static void saveNoSleep(Player player, State state) {
        player.getPersistentData().m_128356_(TAG_NO_SLEEP, state.nextNoSleepDay);
    }

    private static void saveNoSleepDays(Player player, State state) {
        player.getPersistentData().m_128405_(TAG_NO_SLEEP_DAYS, state.noSleepDays);
    }

    /**
     * A culler is a live DESPAIR-variant stalker whose despair phase is not 0. It counts if this
     * player owns it, or if it has no owner and is within 96 blocks (squared distance 9216).
     */
    private static boolean isDespairCullerNear(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        for (StalkerEntity culler : StalkerEntity.findStalkers(level,
                e -> e.getVariant() == StalkerEntity.Variant.DESPAIR && e.m_6084_() && e.getDespairPhase() != 0)) {
            Player owner = culler.owner();
            if (owner == player) return true;
            if (owner == null && culler.m_20280_(player) <= 96.0 * 96.0) return true;
        }
        return false;
    }

    /**
     * Summon failures are caught here, so the calling tick still finishes.
     */
    private static void summonCuller(ServerPlayer player) {
        try {
            StalkerSpawner.summonDespair(player.m_284548_(), player);
        } catch (Throwable error) {
            GeneratedMod.reportError("绝望值（召唤绝望清除者）", error);
        }
    }

    /**
     * A stored value outside 0 to 100 is clamped. A saved next day of 0 or less counts as absent:
     * it becomes the current day plus 3 and is written back. A negative saved day count becomes 0.
     */
    private static State state(Player player) {
        UUID id = player.m_20148_();
        State state = STATES.get(id);
        if (state != null) return state;
        state = new State();
        state.value = clamp(player.getPersistentData().m_128451_(TAG));
        long saved = player.getPersistentData().m_128454_(TAG_NO_SLEEP);
        long currentDay = currentDay(player);
        state.nextNoSleepDay = saved > 0 ? saved : currentDay + NO_SLEEP_DAYS;
        if (saved <= 0) saveNoSleep(player, state);
        state.noSleepDays = Math.max(0, player.getPersistentData().m_128451_(TAG_NO_SLEEP_DAYS));
        STATES.put(id, state);
        return state;
    }

    /** @return true 表示绝望值实际变化（用于决定是否告警/同步）。 */
    private static boolean add(Player player, State state, int delta) {
        // Example: value 98 plus 10 clamps to 100 and returns true. Value 100 plus 10, or 0 minus
        // 3, leaves it unchanged and returns false, with no write and no sync.
        int next = clamp(state.value + delta);
        if (next == state.value) return false;
        state.value = next;
        player.getPersistentData().m_128405_(TAG, next);
        sync(player, next);
        return true;
    }

    private static int clamp(int value) { return Math.max(0, Math.min(MAX, value)); }

    /**
     * Only server players are sent messages; a send failure is reported, not rethrown.
     */
    private static void sync(Player player, int value) {
        if (!(player instanceof ServerPlayer sp)) return;
        try {
            ModNetwork.sendToPlayer(sp, new DespairSyncMessage(value));
        } catch (Throwable error) {
            GeneratedMod.reportError("绝望值（同步）", error);
        }
    }

    /** 强制把当前绝望值同步到客户端。 */
    public static void forceSync(ServerPlayer player) {
        // Creates the state from persistent data if no entry exists yet, then sends the current
        // value even if it has not changed.
        sync(player, state(player).value);
    }
}
