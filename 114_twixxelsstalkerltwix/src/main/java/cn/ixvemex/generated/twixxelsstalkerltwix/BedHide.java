/*
 * Lets a sneaking player right-click a bed to hide under it, then keeps them pinned there until
 * something releases them. onRightClickBed first offers the click to UnderBedGoal; only after that
 * does a sneaking player, with bed hiding enabled, get the event cancelled and go through enter.
 * enter records a HideState in the shared HIDDEN map and teleports the player below the bed. While
 * that entry exists, onPlayerTick re-pins the player at the end of each server tick, and
 * onLivingAttack cancels attacks on them. release removes the entry and restores the player; it is
 * reached from requestExit, a config switch-off, death, dimension change, logout or a pinning
 * failure.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix;

import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.UnderBedGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.network.HideStateMessage;
import cn.ixvemex.generated.twixxelsstalkerltwix.network.ModNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * 床底匿藏。右键床先交给床底守候处理；潜行右键潜入床底，躲藏期间免伤；
 * 死亡、维度变化或掉线时清理。
 */
@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BedHide {
    /**
     * Keyed by player UUID, this map alone decides whether a player is hiding; isHiding, attack
     * cancelling and tick pinning all test membership here, so entries must be removed through
     * release.
     */
    private static final Map<UUID, HideState> HIDDEN = new HashMap<UUID, HideState>();
    /** 匿藏时整体下压的距离。 */
    private static final double HIDE_SINK = 0.30D;

    /**
     * spot has x and z at the bed block's centre but y at the block's base, so the pinned height
     * is bed y minus HIDE_SINK; entry is the player's position at the moment of entering.
     */
    private static final class HideState {
        final Vec3 spot;   // 床所在方块中心
        final Vec3 entry;  // 潜入前的位置，退出时优先放回这里
        HideState(Vec3 spot, Vec3 entry) { this.spot = spot; this.entry = entry; }
    }

    private BedHide() {}

    /**
     * The checks run in this order: server side, bed tag, already-hidden non-sneak click,
     * UnderBedGoal hooks, sneak check, config switch, then entering.
     */
    @SubscribeEvent
    public static void onRightClickBed(PlayerInteractEvent.RightClickBlock event) {
        // 只在服务端生效。
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        try {
            BlockState state = event.getLevel().m_8055_(event.getPos());
            // 只处理床；其它右键交给原版。
            if (!state.m_204336_(BlockTags.f_13038_)) {
                return;
            }
            // A non-sneaking click on any bed by an already hidden player is consumed here, before
            // UnderBedGoal gets a chance.
            if (!player.m_6144_() && HIDDEN.containsKey(player.m_20148_())) {
                // 已经在床底时右键床直接吞掉，只提示一下。
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                player.m_5661_(
                        Component.m_237115_("message.what_is_that.bed_hide"), true);
                return;
            }
            // The UnderBedGoal hooks run before the config check, so they still apply when bed
            // hiding is switched off.
            if (player.m_6144_()) {
                // 潜行右键床：先交给 UnderBedGoal 处理床底的怪，命中就吞掉事件。
                if (UnderBedGoal.scareIfHiding(player, event.getPos())) {
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
                // 其它情况走下方潜入逻辑。
            } else {
                // 普通右键床：先交给 UnderBedGoal 处理守候的怪，命中就吞掉事件。
                if (UnderBedGoal.onBedInteract(player, event.getPos())) {
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
            }
            // 非潜行右键床不进入我们的匿藏，让原版处理（睡觉 / 拒绝）。
            if (!player.m_6144_()) {
                return;
            }
            // 床底玩法总开关：关掉后直接放行给原版床交互。
            if (!ModConfig.bedHidingEnabled()) {
                return;
            }
            // 潜行右键床：吞掉事件并潜入床底。
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (HIDDEN.containsKey(player.m_20148_())) {
                return;
            }
            enter(player, event.getPos());
        } catch (Throwable t) {
            GeneratedMod.reportError("躲床底（进床）", t);
            // On failure the cancel is undone so vanilla bed handling still runs.
            event.setCanceled(false);
        }
    }

    /** 该玩家是否正躲在床底。 */
    public static boolean isHiding(Player player) {
        return player != null && HIDDEN.containsKey(player.m_20148_());
    }

    /** 该玩家是否正躲在给出的床方块。 */
    public static boolean isHidingAt(Player player, net.minecraft.core.BlockPos bed) {
        if (player == null || bed == null) {
            return false;
        }
        HideState state = HIDDEN.get(player.m_20148_());
        return state != null && StalkerEntity.sameBed(
                player.m_9236_(), BlockPos.m_274446_(state.spot), bed);
    }

    /**
     * Example: a bed at (10, 64, -3) gives spot (10.5, 64, -2.5), and the player is moved to
     * (10.5, 63.70, -2.5).
     */
    private static void enter(ServerPlayer player, BlockPos bedPos) {
        double cx = bedPos.m_123341_() + 0.5D;
        // 匿藏点取床方块中心。
        double entryY = bedPos.m_123342_();
        double cz = bedPos.m_123343_() + 0.5D;
        Vec3 entry = player.m_20182_();
        // The entry is stored before the player is changed, so the tick handler starts pinning
        // from the next tick even if a later step throws.
        HIDDEN.put(player.m_20148_(), new HideState(new Vec3(cx, entryY, cz), entry));
        // 整体下压，并用游泳姿态趴下。
        double hideY = entryY - HIDE_SINK;

        player.setForcedPose(Pose.SWIMMING);
        player.m_20242_(true);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0f;
        // 通过连接传送，让客户端位置一起同步。
        player.f_8906_.m_9780_(
                cx,
                hideY,
                cz,
                player.m_146908_(),
                player.m_146909_(),
                RelativeMovement.f_263774_);
        // Tells only this player's client that hiding has started.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new HideStateMessage(true));

        player.m_5661_(
                Component.m_237115_("message.what_is_that.bed_hide"), true);
    }

    /** 请求退出匿藏，并把玩家放回外面。 */
    public static void requestExit(ServerPlayer player) {
        if (!HIDDEN.containsKey(player.m_20148_())) {
            return;
        }
        release(player, true);
    }

    /**
     * Removing the entry first makes repeated calls harmless: later calls find nothing and return.
     * Pose, gravity and motion are still reset when placeBack is false; only the teleport is
     * skipped.
     */
    private static void release(ServerPlayer player, boolean placeBack) {
        HideState state = HIDDEN.remove(player.m_20148_());
        if (state == null) {
            return;
        }
        try {
            player.setForcedPose(null);
            player.m_20242_(false);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0f;
            if (placeBack) {
                Vec3 out = safeSpot(player, state);
                // 退出同样通过连接传送，同步客户端位置。
                player.f_8906_.m_9780_(
                        out.f_82479_,
                        out.f_82480_,
                        out.f_82481_,
                        player.m_146908_(),
                        player.m_146909_(),
                        RelativeMovement.f_263774_);
            }
            // The client is told hiding ended whether or not the player was moved.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new HideStateMessage(false));
        } catch (Throwable t) {
            GeneratedMod.reportError("躲床底（退出）", t);
        }
    }

    /**
     * Turning the config off releases the player with placeBack true. A player who is no longer
     * alive is released without being moved. Otherwise, pose, gravity, motion and position are
     * reapplied to the same height that enter used.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        HideState state = HIDDEN.get(player.m_20148_());
        if (state == null) {
            return;
        }
        if (!ModConfig.bedHidingEnabled()) {
            release(player, true);
            return;
        }
        try {
            if (!player.m_6084_()) {
                release(player, false);
                return;
            }
            // 每个 tick 重新钉住：趴姿 + 无重力 + 固定位置。
            player.setForcedPose(Pose.SWIMMING);
            player.m_20242_(true);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0f;
            player.f_8906_.m_9780_(
                    state.spot.f_82479_,
                    state.spot.f_82480_ - HIDE_SINK,
                    state.spot.f_82481_,
                    player.m_146908_(),
                    player.m_146909_(),
                    RelativeMovement.f_263774_);
        } catch (Throwable t) {
            GeneratedMod.reportError("躲床底（钉位）", t);
            release(player, true);
        }
    }

    /**
     * Cancels every attack on a hidden server player, whatever its source.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        try {
            if (event.getEntity() instanceof ServerPlayer player && HIDDEN.containsKey(player.m_20148_())) {
                event.setCanceled(true);
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("躲床底（免伤）", t);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        try {
            if (event.getEntity() instanceof ServerPlayer player) {
                // release returns at once for players who were not hiding, so this runs safely for
                // every player death.
                release(player, false);
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("躲床底（死亡清理）", t);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // 跨维度后原 spot 无意义，直接退出匿藏状态。
        try {
            if (event.getEntity() instanceof ServerPlayer player) {
                release(player, false);
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("躲床底（换维度清理）", t);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        try {
            // The player is released and placed back outside before saving. Because the entry
            // is gone, the next login starts outside the hide state.
            if (event.getEntity() instanceof ServerPlayer player) {
                // 退服时恢复姿态与重力，放回外面并丢记录。
                release(player, true);
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("躲床底（掉线清理）", t);
        }
    }

    /**
     * The entry position is preferred. Otherwise cells at the spot's height are scanned in x then
     * z order: first the 3x3 square, then the full 5x5 square, which re-tests the inner cells.
     * Example: the first radius-1 candidate is (spot.x - 1, spot.y, spot.z - 1). If nothing is
     * standable, entry is returned anyway.
     */
    private static Vec3 safeSpot(ServerPlayer player, HideState state) {
        if (isStandable(player, state.entry)) {
            return state.entry;
        }
        for (int radius = 1; radius <= 2; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    Vec3 candidate = new Vec3(
                            state.spot.f_82479_ + dx,
                            state.spot.f_82480_,
                            state.spot.f_82481_ + dz);
                    if (isStandable(player, candidate)) {
                        return candidate;
                    }
                }
            }
        }
        return state.entry;
    }

    /** 该位置的脚下与头顶两格都没有方块碰撞，玩家站得下、不会卡墙。 */
    private static boolean isStandable(ServerPlayer player, Vec3 pos) {
        // Both the cell containing pos and the cell above it must have an empty collision shape.
        BlockPos feet = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        return player.m_9236_().m_8055_(feet)
                .m_60812_(player.m_9236_(), feet).m_83281_()
                && player.m_9236_().m_8055_(feet.m_7494_())
                        .m_60812_(player.m_9236_(), feet.m_7494_()).m_83281_();
    }
}
