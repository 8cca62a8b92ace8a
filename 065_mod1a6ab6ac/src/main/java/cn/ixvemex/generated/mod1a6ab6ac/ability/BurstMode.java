/*
 * Tracks which players have burst mode on, as a concurrent set of UUIDs, entirely on the server.
 * The toggle method checks that the knife is held and the level threshold is met, then flips the
 * player's membership and pushes the new state to that client with a BurstStatePayload. While a
 * player is on, the tick handler resends the on state every 40 game ticks and draws spiral
 * particles. Death, logout or a removed entity take the player out of the set. blastRadius is a
 * stateless helper that turns a kill count into an explosion radius.
 */
package cn.ixvemex.generated.mod1a6ab6ac.ability;

import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;
import cn.ixvemex.generated.mod1a6ab6ac.network.BurstStatePayload;
import cn.ixvemex.generated.mod1a6ab6ac.network.ModNetwork;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 爆发模式开关。
 * <p>
 * 规格：
 * <ul>
 *   <li>触发：手持小刀。</li>
 *   <li>门槛：至少 20 级经验等级。</li>
 *   <li>激活后显示环绕粒子，每 40 tick 向客户端重新同步一次状态，
 *       直到死亡、登出或再次触发关闭。</li>
 * </ul>
 * 事件均在服务端执行。客户端仅通过 {@link BurstStatePayload} 同步状态。
 */
public final class BurstMode {

    private static final String MSG = "message.mod_1a6ab6ac.";

    /** 开启所需的最低经验等级。 */
    private static final int MIN_LEVEL = 20;

    // ====== 爆炸半径配置 ======
    /** 爆炸基础半径（等级档位 0 时）。 */
    public static final double BASE_RADIUS = 2.5;
    /** 普通爆炸半径上限。 */
    public static final double MAX_RADIUS = 7.0;
    /** 释放态爆炸半径上限（再放大）。 */
    public static final double MAX_RELEASED_RADIUS = 9.0;

    /** 处于爆发模式的玩家 UUID。 */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    private BurstMode() {}

    // ===== 对外查询 =====

    /** 某玩家是否处于爆发模式。 */
    public static boolean isOn(ServerPlayer player) {
        // A plain membership test on the shared set; it says nothing about whether the client has
        // received the latest state.
        return ACTIVE.contains(player.getUUID());
    }

    /**
     * 依当前击杀数对应的档位给出爆炸半径。
     * <p>
     * release 时：半径放大并受 {@link #MAX_RELEASED_RADIUS} 封顶。
     *
     * @param kills    当前击杀数
     * @param release  是否处于释放态
     * @return         实际爆炸半径
     */
    public static double blastRadius(int kills, boolean release) {
        // Example: a tier of 4 gives min(7.0, 2.5 + 1.8) = 4.3, and the release state gives 4.3 ×
        // 1.25 = 5.375. A tier of 10 or more hits the 7.0 cap, which becomes 8.75 in the release
        // state.
        int tier = RealKnifeItem.powerTier(kills);
        // 普通半径：Base + 档位成长；释放态再 ×1.25 并受更高封顶
        double radius = Math.min(MAX_RADIUS, BASE_RADIUS + tier * 0.45);
        if (release) {
            radius = Math.min(MAX_RELEASED_RADIUS, radius * 1.25);
        }
        return radius;
    }

    // ===== 玩法 =====

    /** 服务端开关爆发模式。 */
    public static void toggle(ServerPlayer player) {
        // Both checks run before the set is touched, so a refused toggle leaves the state
        // unchanged in either direction, including turning the mode off.
        if (!RealKnifeItem.isHeld(player)) {
            message(player, "message.mod_1a6ab6ac.burst_need_hand");
            return;
        }
        if (player.experienceLevel < MIN_LEVEL) {
            message(player, "message.mod_1a6ab6ac.locked");
            return;
        }
        ServerLevel level = player.serverLevel();
        // remove both tests membership and turns the mode off; true means the player was on, so
        // this branch handles the off case.
        if (ACTIVE.remove(player.getUUID())) {
            // 关闭
            sync(player, false);
            message(player, "message.mod_1a6ab6ac.burst_off");
            level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getEyeY(), player.getZ(),
                    12, 0.3, 0.5, 0.3, 0.05);
            player.playSound(SoundEvents.LIGHTNING_BOLT_THUNDER, 0.8F, 1.6F);
            return;
        }
        // 开启：同步状态 + 环形烟花粒子。
        ACTIVE.add(player.getUUID());
        sync(player, true);
        message(player, "message.mod_1a6ab6ac.burst_on");
        player.playSound(SoundEvents.FIREWORK_ROCKET_BLAST, 1.2F, 0.8F);
        double px = player.getX();
        double py = player.getEyeY();
        double pz = player.getZ();
        // Twelve points 30 degrees apart on a circle of radius 1 around the eyes, with heights
        // cycling through four levels: eyeY − 0.4, −0.1, +0.2 and +0.5.
        for (int i = 0; i < 12; i++) {
            double angle = (i / 12.0) * Math.PI * 2.0;
            level.sendParticles(ParticleTypes.FIREWORK,
                    px + Mth.cos((float) angle) * 1.0,
                    py - 0.4 + (i % 4) * 0.3,
                    pz + Mth.sin((float) angle) * 1.0,
                    2, 0.1, 0.1, 0.1, 0.1);
        }
        level.sendParticles(ParticleTypes.FLASH, px, py - 0.5, pz, 1, 0, 0, 0, 0);
    }

    private static void sync(ServerPlayer player, boolean on) {
        ModNetwork.sendToPlayer(player, new BurstStatePayload(on));
    }

    private static void message(ServerPlayer player, String key) {
        // Passing true shows the text above the hotbar instead of in chat.
        player.displayClientMessage(Component.translatable(key)
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
    }

    // ===== tick：周期同步 + 环绕粒子 + 清理 =====

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The tick event fires on both sides; only the server-side player is handled here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isOn(player)) {
            return;
        }
        // A removed player is dropped silently with no sync, because there is no client left to
        // update.
        if (player.isRemoved()) {
            ACTIVE.remove(player.getUUID());
            return;
        }
        ServerLevel level = player.serverLevel();
        long t = level.getGameTime();

        // Uses the level's game time, not a per-player counter, so every active player in a level
        // is resynced on the same ticks.
        if (t % 40L == 0L) {
            sync(player, true);
        }
        // 环绕玩家螺旋上升的烟花粒子（每 6 tick 一次）
        if (t % 6L == 0L) {
            // The event runs only on multiples of 6, so the angle steps by 3 radians each time. t
            // % 30 cycles through 6, 12, 18, 24 and 0, giving heights of 0.2 plus 0.3, 0.6, 0.9,
            // 1.2 and 0.0.
            double angle = t * 0.5;
            level.sendParticles(ParticleTypes.FIREWORK,
                    player.getX() + Mth.cos((float) angle) * 0.7,
                    player.getY() + 0.2 + (t % 30) / 30.0 * 1.5,
                    player.getZ() + Mth.sin((float) angle) * 0.7,
                    2, 0.1, 0.1, 0.1, 0.02);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Goes through deactivate so the client also receives the off state.
            deactivate(player);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the player without sending a payload, since the player is disconnecting.
        ACTIVE.remove(event.getEntity().getUUID());
    }

    /** 强制解除爆发模式。 */
    public static void deactivate(ServerPlayer player) {
        // A payload is sent only if the player was actually on, so repeated calls send nothing.
        if (ACTIVE.remove(player.getUUID())) {
            sync(player, false);
        }
    }
}
