/*
 * Connects the downed and spectate rules to Forge server events. A lethal hit on a survival player
 * becomes a downed state through DownedManager, and a second lethal hit moves the player into
 * spectating or lets them really die. While downed, damage may be zeroed, mobs may be kept from
 * targeting the player, and jumping and most clicks are blocked. The end of each server tick
 * drives the downed, spectate, team HUD and team updates in a fixed order. Login, logout and
 * respawn repair the per-player PlayerUpgrades record, which is marked dirty after each change,
 * and resend the pose, state and charges to clients.
 */
package cn.ixvemex.generated.swarmdrones.downed;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.DefibrillatorItem;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.team.TeamManager;
import cn.ixvemex.generated.swarmdrones.upgrade.PlayerUpgrades;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * 倒地系统的事件接线：死亡拦截、伤害/改目标拦截、跳跃与交互封锁、tick 调度、
 * 上下线与重生处理。日志仅在 {@link DownedManager#loggerOrNull()} 非空时写出。
 */
@Mod.EventBusSubscriber(modid = "swarm_drones", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DownedEvents {

    /**
     * Taken once when the class loads; if DownedManager returns null at that moment, logging stays
     * off for the rest of the run.
     */
    private static final Logger LOGGER = DownedManager.loggerOrNull();

    private DownedEvents() {
    }

    private static void log(String fmt, Object... args) {
        if (LOGGER != null) LOGGER.info(fmt, args);
    }

    /** 死亡 → 倒地；倒地/观战中再次致死 → 转观战或真死。 */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().m_5776_() || !(dead instanceof ServerPlayer player)) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        // With spectating turned off, every player death clears any downed or spectate state and
        // is let through as a normal death, even if the downed system is disabled.
        if (SpectateRevive.isNoSpectate()) {
            releaseSpectatePlayer(player, u);
            NetworkHandler.sendDownedState(player, player.m_20148_(), false, 0, DownedManager.totalDownedTicks());
            DownedManager.broadcastPose(player, false);
            return;
        }

        // A player already downed or waiting to spectate is not downed again: they either move to
        // spectating or die for real.
        if (u.isSpectatePending() || u.isDowned()) {
            if (SpectateRevive.canSpectate(server, player)) {
                log("[downed] {} 倒地/观战中被再次致死 → 转观战（downed={} spectatePending={}）",
                        player.m_7755_().getString(), u.isDowned(), u.isSpectatePending());
                // Cancelling the death keeps the player alive so they can be moved into
                // spectating.
                event.setCanceled(true);
                SpectateRevive.enterSpectate(player);
                return;
            }
            releaseSpectatePlayer(player, u);
            // The retired flag is set and the death is not cancelled, so the vanilla death and
            // respawn follow.
            u.setSpectateRetired(true);
            if (server != null) UpgradeStore.get(server).markDirty();
            log("[downed] {} 倒地/观战中被再次致死 → 真死（观战不可用或没有可救的队友）",
                    player.m_7755_().getString());
            NetworkHandler.sendDownedState(player, player.m_20148_(), false, 0, DownedManager.totalDownedTicks());
            DownedManager.broadcastPose(player, false);
            return;
        }

        // Checked only after the states above, so players still downed when the feature was turned
        // off are still resolved.
        if (!SwarmConfig.downedEnabled()) return;

        // 创造/旁观玩家正常死亡，不触发倒地流程
        if (player.m_7500_() || player.m_5833_()) {
            log("[downed] {} 死亡但处于 {} → 不进倒地（创造/旁观豁免；房主开作弊且切了模式时会命中这里）",
                    player.m_7755_().getString(), player.f_8941_.m_9290_());
            return;
        }

        // The death is cancelled and the player becomes downed. The causing entity's UUID is
        // recorded only when it is a player.
        event.setCanceled(true);
        DownedManager.enterDowned(player, downerUuidOf(event.getSource().m_7639_()));
    }

    /**
     * 倒地玩家的免伤：forcedKill 时放行；宽限期内、配置无敌、
     * 或配置忽略怪物且伤害来自怪物时免伤。
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity hurt = event.getEntity();
        if (hurt.m_9236_().m_5776_() || !(hurt instanceof ServerPlayer player)) return;
        if (!DownedManager.isDowned(player)) return;
        // A forced kill lets the damage through whatever the grace or config settings, which lets
        // a downed player actually be killed.
        if (DownedManager.isForcedKill()) return;
        if (DownedManager.inGrace(player)) {
            // The amount is set to zero rather than cancelling the event, so the hit still happens
            // but removes no health.
            event.setAmount(0f);
            return;
        }
        if (SwarmConfig.downedInvulnerable()) {
            event.setAmount(0f);
            return;
        }
        if (SwarmConfig.downedMobsIgnore() && isMobSourcedDamage(event.getSource())) {
            event.setAmount(0f);
        }
    }

    /** 配置忽略怪物时，怪物不以倒地玩家为新目标。 */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity newTarget = event.getNewTarget();
        if (newTarget == null || newTarget.m_9236_().m_5776_()) return;
        if (!(newTarget instanceof ServerPlayer player)) return;
        if (!SwarmConfig.downedMobsIgnore()) return;
        if (DownedManager.isDowned(player)) {
            // Clearing the new target leaves the mob with no target rather than its old one.
            event.setNewTarget(null);
        }
    }


    private static boolean isMobSourcedDamage(DamageSource source) {
        Entity direct = source.m_7640_();
        Entity owner = source.m_7639_();
        // Counts both the direct entity and the causing entity. A skeleton's arrow matches through
        // its Mob owner, while a player's arrow does not.
        if (direct instanceof Mob || owner instanceof Mob) return true;
        if (direct instanceof Projectile directProjectile
                && directProjectile.m_19749_() instanceof Mob) return true;
        if (owner instanceof Projectile ownerProjectile
                && ownerProjectile.m_19749_() instanceof Mob) return true;
        return false;
    }


    /** 倒地状态下禁止跳跃。 */
    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().m_5776_() || !(e instanceof ServerPlayer player)) return;
        if (DownedManager.isDowned(player)) event.setCanceled(true);
    }

    /** 倒地状态封锁交互，放行电击器的右键使用。 */
    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getEntity().m_9236_().m_5776_() || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (!DownedManager.isDowned(player)) return;
        // The defibrillator item is checked first so a downed player can still use it, but only as
        // an item use; right-clicking a block with it is still cancelled below.
        if (event instanceof PlayerInteractEvent.RightClickItem rightClick
                && rightClick.getItemStack().m_41720_() instanceof DefibrillatorItem) return;
        if (event instanceof PlayerInteractEvent.RightClickItem
                || event instanceof PlayerInteractEvent.RightClickBlock
                || event instanceof PlayerInteractEvent.LeftClickBlock) {
            // Only these three click kinds are blocked; other interaction events such as entity
            // interactions pass through.
            event.setCanceled(true);
        }
    }

    /** 每个服务端 tick 结束时推进倒地、观战、队伍 HUD 与队伍逻辑。 */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires at both START and END; filtering to END makes this run once per
        // tick, after the world has updated.
        if (event.phase != TickEvent.Phase.END) return;
        DownedManager.tickChannels(event.getServer());
        DownedManager.tickAll(event.getServer());
        SpectateRevive.tick(event.getServer());
        TeamHudSync.tick(event.getServer());
        TeamManager.get().tick(event.getServer());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean downed = DownedManager.isDowned(player);
        if (downed) {
            // The timer is repaired before the pose and state are sent, so the client gets the
            // corrected expiry.
            repairAbsurdDownedTimer(player);
            DownedManager.applyDownedPose(player);
            DownedManager.syncState(player);
        }
        if (SpectateRevive.isSpectating(player)) SpectateRevive.resumeOnLogin(player);
        else SpectateRevive.adoptVanillaSpectator(player);
        // Granted before the charge count is sent below, so the count includes a newly granted
        // starter charge.
        grantStarterDefib(player);
        DownedManager.broadcastPose(player, downed);

        NetworkHandler.sendDefibCharges(player, UpgradeStore.get(player.m_20194_())
                .get(player.m_20148_()).defibCharges());
        TeamManager.get().syncTo(player);
        TeamManager.get().broadcast(player.m_20194_());
        SpectateRevive.syncTo(player);
        SpectateRevive.broadcast(player.m_20194_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Other clients are told to drop the downed pose for the leaving player, but the saved
        // downed flag is kept for checking at the next login.
        DownedManager.broadcastPose(player, false);
        DownedManager.clearGrace(player.m_20148_());
        SpectateRevive.broadcast(player.m_20194_());
    }

    /** 重生时清除倒地/观战残留状态、恢复游戏模式，并重新下发状态。 */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.m_20194_();
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        if (u.isDowned()) {
            u.clearDowned();
            UpgradeStore.get(server).markDirty();
        }
        // Grace is cleared whether or not the player was downed, so no leftover grace period
        // carries into the new life.
        DownedManager.clearGrace(player.m_20148_());
        if (u.isSpectatePending()) {
            GameType restore = SpectateRevive.gameTypeOf(u.spectateOriginalGameType());
            u.clearSpectate();
            UpgradeStore.get(server).markDirty();
            // Resets the camera to the player, ending any view through a teammate before the game
            // mode is restored.
            player.m_9213_(null);
            if (player.f_8941_.m_9290_() != restore) player.m_143403_(restore);
        }
        DownedManager.clearChannel(player);
        DownedManager.clearDownedPose(player);
        NetworkHandler.sendDownedState(player, player.m_20148_(), false, 0, DownedManager.totalDownedTicks());
        DownedManager.broadcastPose(player, false);
        NetworkHandler.sendDefibCharges(player, u.defibCharges());


        // 非观战待定时接管原版旁观模式玩家；接管成功则再同步一次倒地状态。
        if (!u.isSpectatePending() && SpectateRevive.adoptVanillaSpectator(player)) {
            NetworkHandler.sendDownedState(player, player.m_20148_(), false, 0, DownedManager.totalDownedTicks());
        }
    }

    /** 共用：清倒地/观战标记、放开相机、恢复游戏模式。 */
    private static void releaseSpectatePlayer(ServerPlayer player, PlayerUpgrades u) {
        // The saved game mode is read before clearSpectate runs, so it is taken before the
        // spectate record is cleared.
        GameType restore = SpectateRevive.gameTypeOf(u.spectateOriginalGameType());
        u.clearDowned();
        u.clearSpectate();
        DownedManager.clearGrace(player.m_20148_());
        MinecraftServer server = player.m_20194_();
        if (server != null) UpgradeStore.get(server).markDirty();
        DownedManager.clearChannel(player);
        DownedManager.clearDownedPose(player);
        player.m_9213_(null);
        // The mode is only changed when a saved mode exists and differs, avoiding a needless
        // game-mode switch.
        if (restore != null && player.f_8941_.m_9290_() != restore) {
            player.m_143403_(restore);
        }
    }

    private static String downerUuidOf(Entity source) {
        if (source instanceof Player p) return p.m_20148_().toString();
        // Mobs, the environment and sources with no causing entity all give an empty string.
        return "";
    }

    /** 每人一次性发放一次初始电击器充能。 */
    private static void grantStarterDefib(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // No grant when the feature, the downed system or any allowed charges are off; the player
        // is not marked, so a later login can still grant once these allow it.
        if (server == null || !SwarmConfig.starterDefibEnabled()
                || !SwarmConfig.downedEnabled() || SwarmConfig.maxDefibrillators() <= 0) {
            return;
        }
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        // The persisted flag makes this one-time per player across logins.
        if (u.starterDefibGranted()) return;
        u.addDefibCharge();
        u.setStarterDefibGranted(true);
        UpgradeStore.get(server).markDirty();
        NetworkHandler.sendDefibCharges(player, u.defibCharges());
        player.m_5661_(Component.m_237115_(
                "gui.swarm_drones.defib.starter_granted").m_130940_(ChatFormatting.AQUA), false);
    }

    /** 剩余倒地时间明显超过完整时长时，重置为从现在起的完整时长。 */
    private static void repairAbsurdDownedTimer(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        PlayerUpgrades u = UpgradeStore.get(server).get(player.m_20148_());
        long now = DownedManager.downedClock(server);
        int total = DownedManager.totalDownedTicks();
        long remaining = u.downedExpireTick() - now;
        // Example: total 1200, now 5000, expiry 7000 gives remaining 2000, above 1400, so the
        // expiry is reset to 6200. A remaining value within total plus 200 is left as it is.
        if (remaining > total + 200L) {
            // Keeps the stored downer UUID while only the expiry is replaced.
            u.enterDowned(now + total, u.downerUuid());
            UpgradeStore.get(server).markDirty();
        }
    }
}
