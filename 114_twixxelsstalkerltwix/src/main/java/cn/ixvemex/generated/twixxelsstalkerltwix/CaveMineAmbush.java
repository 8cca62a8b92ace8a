/*
 * Triggers a cave-variant StalkerEntity ambush when a non-spectator server player breaks a block.
 * tryTrigger checks conditions in order and stops at the first one that fails: cooldown, look
 * pitch, horizontal direction to the mined block, the block behind it and its surroundings,
 * config, a random roll, and nearby cave stalkers. On success it removes that block and spawns the
 * stalker in its place. The cooldown is kept per player as a game time in persistent data and is
 * written only after a spawn.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix;

import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 挖矿背后的脸。玩家挖掉一块方块时，条件全部成立才刷脸：
 *
 * <ul>
 *   <li>玩家不是旁观者，且不在冷却中；</li>
 *   <li>玩家视线接近水平；</li>
 *   <li>挖开方块后方一格是有碰撞、可破坏、无方块实体的方块，且其余各面都被封住；</li>
 *   <li>洞穴怪已启用，掷骰 {@link #CHANCE}（由频率乘数缩放）成功，且玩家附近没有洞穴怪。</li>
 * </ul>
 *
 * 满足时移除后方方块，在原处刷出面朝玩家的洞穴怪。
 */
@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaveMineAmbush {
    /** 单次掷骰概率。 */
    private static final float CHANCE = 0.04F;
    /** 每个玩家的触发冷却（tick）。 */
    private static final int SPAWN_COOLDOWN_TICKS = 120;
    /** 检查玩家附近已有洞穴怪的半径（格）。 */
    private static final double NEARBY_RADIUS = 8.0D;
    private static final int MAX_NEARBY = 1;
    /** 挖矿触发冷却写在玩家 NBT 上的键。 */
    private static final String COOLDOWN_KEY = "WhatIsThatCaveMineCooldown";
    /** 玩家水平视线判定阈：视线俯仰分量绝对值超过此值视为盯脚下/天花板，不触发。 */
    private static final double HORIZONTAL_VIEW = 0.55D;

    private CaveMineAmbush() {}

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        try {
            if (!(event.getLevel() instanceof ServerLevel level)) {
                return;
            }
            if (!(event.getPlayer() instanceof ServerPlayer player) || player.m_5833_()) {
                return;
            }
            tryTrigger(level, player, event.getPos());
        } catch (Throwable t) {
            GeneratedMod.reportError("挖矿背后的脸（触发）", t);
        }
    }

    /**
     * The stored value is the game time when the cooldown ends. Example: a spawn at time 1000
     * stores 1120, and mining is allowed again once now reaches 1120, because the test is a strict
     * greater-than.
     */
    private static void tryTrigger(ServerLevel level, ServerPlayer player, BlockPos mined) {
        long now = level.m_46467_();
        if (player.getPersistentData().m_128454_(COOLDOWN_KEY) > now) {
            return;
        }
        // 视线太偏上或偏下时不触发。
        Vec3 look = player.m_20252_(1.0F);
        if (Math.abs(look.f_82480_) > HORIZONTAL_VIEW) {
            return;
        }
        // 按玩家眼睛到挖开方块的水平方向，取该方块后方一格作为刷脸点。
        Vec3 toMine = Vec3.m_82512_(mined).m_82546_(player.m_20299_(1.0F));
        // If the eye is almost directly above or below the block (squared horizontal distance
        // under 1.0E-4), no side can be chosen.
        if (toMine.f_82479_ * toMine.f_82479_ + toMine.f_82481_ * toMine.f_82481_ < 1.0E-4D) {
            return;
        }
        Direction side;
        // The dominant horizontal axis picks the side, and ties go to x. Example: toMine (1.2, y,
        // -0.8) has |x| >= |z| and x > 0, so it gives EAST.
        if (Math.abs(toMine.f_82479_) >= Math.abs(toMine.f_82481_)) {
            side = toMine.f_82479_ > 0 ? Direction.EAST : Direction.WEST;
        } else {
            side = toMine.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH;
        }
        BlockPos behind = mined.m_121945_(side);
        // 后方必须是已加载、有碰撞、可破坏、无方块实体的方块。
        if (!level.m_46805_(behind)) {
            return;
        }
        BlockState behindState = level.m_8055_(behind);
        if (behindState.m_60812_(level, behind).m_83281_()
                || behindState.m_60800_(level, behind) < 0.0F
                || behindState.m_155947_()) {
            return;
        }
        // 后方方块除挖开的一面外，其余各面都要被封住。
        if (!wrapped(level, behind, mined)) {
            return;
        }
        if (!ModConfig.enabled(StalkerEntity.Variant.CAVE)) {
            return;
        }
        // Passes only when the random float falls below the config-scaled CHANCE.
        if (level.f_46441_.m_188501_() >= ModConfig.rate(CHANCE)) {
            return;
        }
        // Any living cave-variant stalker within the player's bounding box grown by NEARBY_RADIUS
        // on every side blocks the spawn.
        if (!level.m_6443_(StalkerEntity.class,
                player.m_20191_().m_82400_(NEARBY_RADIUS),
                other -> other.m_6084_() && other.getVariant() == StalkerEntity.Variant.CAVE).isEmpty()) {
            return;
        }
        // 移除后方方块，腾出刷怪位置。
        level.m_7471_(behind, false);
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return;
        }
        stalker.setVariant(StalkerEntity.Variant.CAVE);
        stalker.setOwner(player);
        stalker.m_7678_(behind.m_123341_() + 0.5D, behind.m_123342_() + 0.5D, behind.m_123343_() + 0.5D,
                player.m_146908_() + 180.0F, 0.0F);  // 面朝玩家
        stalker.m_21530_();
        stalker.setModelVisible(true);  // 刷出来直接显形并探头
        stalker.setPeek(1.0F);
        level.m_7967_(stalker);
        // A cooldown is set only here, so failed rolls and other early returns leave mining free
        // to trigger again.
        player.getPersistentData().m_128356_(COOLDOWN_KEY, now + SPAWN_COOLDOWN_TICKS);
    }

    /** 除朝向 mined 的一面外，behind 的其余各面是否都被有碰撞的方块封住（未加载视为未封住）。 */
    private static boolean wrapped(ServerLevel level, BlockPos behind, BlockPos mined) {
        for (Direction side : Direction.values()) {
            BlockPos pos = behind.m_121945_(side);
            if (pos.equals(mined)) {
                continue;  // 挖开的那一面
            }
            if (!level.m_46805_(pos)) {
                return false;  // 未加载，不算封住
            }
            BlockState state = level.m_8055_(pos);
            // 没有碰撞的方块不算封住。
            if (state.m_60812_(level, pos).m_83281_()) {
                return false;
            }
        }
        return true;
    }
}
