/*
 * Turns a server player's death into a downed state and enforces the downed rules through Forge
 * event handlers. A death is cancelled and passed to DownedManager.enterDowned, unless the
 * player's PlayerUpgrades record in UpgradeStore already says downed; in that case the record is
 * cleared and the death goes ahead. While a player is downed, damage can be zeroed, mob targeting
 * dropped, and jumps and some clicks cancelled. Login, logout and respawn push pose, downed state,
 * defib charges and team data to clients. The end of each server tick drives the downed, HUD and
 * team timers.
 */
package cn.ixvemex.generated.swarmdrones.downed;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.upgrade.PlayerUpgrades;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "swarm_drones", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DownedEvents {

    private DownedEvents() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only the server side decides deaths, so the client side returns at once; the same guard
        // opens the other entity handlers.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        UpgradeStore store = UpgradeStore.get(server);

        // Already downed — handled FIRST, regardless of downedEnabled.
        PlayerUpgrades pu = store.get(player.m_20148_());
        // This check comes before the config switch so that a player left downed keeps working
        // after downedEnabled is turned off; otherwise a second death would be cancelled again.
        if (pu.isDowned()) {
            // a real death while downed: clear the downed state and let the player die
            pu.clearDowned();
            store.markDirty();
            DownedManager.clearChannel(player);
            DownedManager.clearDownedPose(player);
            // The false flag with 0 ticks tells the client the downed state is over, and the total
            // duration is still sent.
            NetworkHandler.sendDownedState(player, player.m_20148_(), false, 0, DownedManager.totalDownedTicks());
            DownedManager.broadcastPose(player, false);
            return; // allow death
        }

        if (!SwarmConfig.downedEnabled()) return;
        // Players who pass either of these two checks die normally and are never downed.
        if (player.m_7500_() || player.m_5833_()) return;
        // Cancelling the event keeps the player alive; enterDowned then takes over the player's
        // state.
        event.setCanceled(true);
        // Uses the source's owner entity, so a player's projectile still credits that player;
        // non-player killers give an empty string.
        String downer = downerUuidOf(event.getSource().m_7639_());
        DownedManager.enterDowned(player, downer);
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!DownedManager.isDowned(player)) return;
        // a forced real death -> let the damage through untouched
        if (DownedManager.isForcedKill()) return;
        // Invulnerability takes precedence over the mob-only rule; with it on, every hit does
        // zero.
        if (SwarmConfig.downedInvulnerable()) {
            event.setAmount(0.0F);
            return;
        }
        // With only mobs ignored, damage from players and from sources with no entity still lands
        // on a downed player.
        if (SwarmConfig.downedMobsIgnore() && isMobSourcedDamage(event.getSource())) {
            event.setAmount(0.0F);
        }
    }

    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity newTarget = event.getNewTarget();
        // A null new target means the mob is dropping its target, so there is nothing to redirect.
        if (newTarget == null || newTarget.m_9236_().m_5776_()) return;
        if (!(newTarget instanceof ServerPlayer player)) return;
        if (SwarmConfig.downedMobsIgnore() && DownedManager.isDowned(player)) {
            // A null target makes the mob give up on the downed player instead of switching to it.
            event.setNewTarget(null);
        }
    }

    /** True if the damage originates from a mob (directly or through a projectile). */
    private static boolean isMobSourcedDamage(net.minecraft.world.damagesource.DamageSource src) {
        // Both the direct entity and the owner entity are checked, because each can be the mob or
        // a projectile.
        net.minecraft.world.entity.Entity direct = src.m_7640_();
        net.minecraft.world.entity.Entity owner = src.m_7639_();
        if (direct instanceof net.minecraft.world.entity.Mob
                || owner instanceof net.minecraft.world.entity.Mob) return true;
        // Covers a projectile whose shooter is a mob when the owner entity is not set to that mob.
        if (direct instanceof net.minecraft.world.entity.projectile.Projectile) {
            net.minecraft.world.entity.Entity shooter =
                    ((net.minecraft.world.entity.projectile.Projectile) direct).m_19749_();
            if (shooter instanceof net.minecraft.world.entity.Mob) return true;
        }
        if (owner instanceof net.minecraft.world.entity.projectile.Projectile) {
            net.minecraft.world.entity.Entity shooter =
                    ((net.minecraft.world.entity.projectile.Projectile) owner).m_19749_();
            if (shooter instanceof net.minecraft.world.entity.Mob) return true;
        }
        return false;
    }

    /**
     * Cancelling here stops the jump on the server even if the client still tries to jump.
     */
    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (DownedManager.isDowned(player)) {
            // Serverside jump block.
            event.setCanceled(true);
        }
    }

    // Item use and block clicks are blocked on the server while the player is downed.
    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!DownedManager.isDowned(player)) return;
        // RightClickEmpty / EntityInteract / EntityInteractSpecific are not cancelable.
        if (event instanceof PlayerInteractEvent.RightClickItem
                || event instanceof PlayerInteractEvent.RightClickBlock
                || event instanceof PlayerInteractEvent.LeftClickBlock) {
            // Any other interaction event gets past this filter and is not blocked.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Handlers run once per tick, in the END phase, and in this order: channels, then downed
        // timers, then HUD, then team state.
        if (event.phase != TickEvent.Phase.END) return;
        DownedManager.tickChannels(event.getServer());
        DownedManager.tickAll(event.getServer());
        cn.ixvemex.generated.swarmdrones.downed.TeamHudSync.tick(event.getServer());
        cn.ixvemex.generated.swarmdrones.team.TeamManager.get().tick(event.getServer());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Downed state comes from the stored record, so a player who logs out while downed is put
        // back in the downed pose on login.
        boolean downed = DownedManager.isDowned(player);
        if (downed) {
            DownedManager.applyDownedPose(player);
            DownedManager.syncState(player);
        }
        // always (re)broadcast the pose + push defib charges
        DownedManager.broadcastPose(player, downed);
        NetworkHandler.sendDefibCharges(player,
                UpgradeStore.get(player.m_20194_()).get(player.m_20148_()).defibCharges());
        // Team state: sync to this player and broadcast to the server.
        cn.ixvemex.generated.swarmdrones.team.TeamManager.get().syncTo(player);
        cn.ixvemex.generated.swarmdrones.team.TeamManager.get().broadcast(player.m_20194_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Other clients stop drawing the downed pose, but the stored downed flag is kept so that
        // login can restore it.
        DownedManager.broadcastPose(player, false);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UpgradeStore store = UpgradeStore.get(player.m_20194_());
        PlayerUpgrades pu = store.get(player.m_20148_());
        // The record is cleared only when it says downed, so markDirty does not save an unchanged
        // record.
        if (pu.isDowned()) {
            pu.clearDowned();
            store.markDirty();
        }
        // Channel, pose and client state are reset on every respawn, whatever the stored flag
        // said.
        DownedManager.clearChannel(player);
        DownedManager.clearDownedPose(player);
        NetworkHandler.sendDownedState(player, player.m_20148_(), false, 0, DownedManager.totalDownedTicks());
        DownedManager.broadcastPose(player, false);
        NetworkHandler.sendDefibCharges(player, pu.defibCharges());
    }

    private static String downerUuidOf(Entity source) {
        if (source instanceof Player p) {
            return p.m_20148_().toString();
        }
        // An empty string means the killer was not a player, or no entity caused the death.
        return "";
    }
}
