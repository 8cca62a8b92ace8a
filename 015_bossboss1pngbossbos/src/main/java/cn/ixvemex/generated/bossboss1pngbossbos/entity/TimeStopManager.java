/*
 * Runs a time stop for each server level, owned by one MoonRainbowWarden. start records a Stop and
 * tells clients, and tickFrozen is then called once per tick for that level to count it down.
 * While the stop runs, tickFrozen drives the owner, dead players, FreedomWatchWear wearers and
 * exempt entities itself, and pushes their position and data to clients. frozen and timeStopFrozen
 * answer per entity from STOPS on the server, or from the volatile client fields on the client.
 * release or the countdown ends the stop.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;
import cn.ixvemex.generated.bossboss1pngbossbos.item.FreedomWatchWear;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TimeStopManager {
    /**
     * Weak keys let a level that is no longer referenced drop its entry; each level holds at most
     * one stop.
     */
    private static final Map<ServerLevel, Stop> STOPS = new WeakHashMap<>();
    public static volatile int clientTicks;

    private static final class Stop {
        final MoonRainbowWarden owner;
        /**
         * Lowered once per tickFrozen call; the stop ends on the call that finds it at 0 or below.
         */
        int ticks;

        Stop(MoonRainbowWarden owner, int ticks) {
            this.owner = owner;
            this.ticks = ticks;
        }
    }

    public static void start(ServerLevel level, MoonRainbowWarden owner, int ticks) {
        // A second start while one runs is ignored, so the first owner and duration stay.
        if (active(level)) return;
        STOPS.put(level, new Stop(owner, ticks));
        for (ServerPlayer player : level.m_6907_()) {
            player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
            player.m_6330_(GeneratedMod.TIMESTOP_SOUND.get(), SoundSource.HOSTILE, 1, 1);
        }
        Phase2Network.syncTime(level, owner.m_19879_(), ticks);
    }

    public static boolean active(Level level) {
        return level instanceof ServerLevel s && STOPS.containsKey(s);
    }

    public static volatile int clientOwner = -1;
    public static volatile String clientDimension = "";

    public static boolean frozen(Entity entity) {
        if (!entity.m_6084_() || entity.m_213877_()) return false;
        if (DimensionSlashLock.freezeTick(entity)) return true;
        return timeStopFrozen(entity);
    }

    public static boolean timeStopFrozen(Entity entity) {
        if (!entity.m_6084_() || entity.m_213877_()) return false;
        if (NailongBeast.exemptFromTimeStop(entity)) return false;
        if (entity instanceof Player player && FreedomWatchWear.worn(player)) return false;
        // Client side: an entity is frozen if clientTicks is positive, its id is not clientOwner,
        // and its dimension id string equals clientDimension.
        if (entity.m_9236_().f_46443_) return clientTicks > 0 && entity.m_19879_() != clientOwner && entity.m_9236_().m_46472_().m_135782_().toString().equals(clientDimension);
        if (!(entity.m_9236_() instanceof ServerLevel level)) return false;
        Stop stop = STOPS.get(level);
        // Owner is compared by reference; every other entity in that level is frozen.
        return stop != null && entity != stop.owner;
    }

    /**
     * Returns true only when the stop ran this tick; returns false when there is no stop or it has
     * just ended.
     */
    public static boolean tickFrozen(ServerLevel level) {
        Stop stop = STOPS.get(level);
        if (stop == null) return false;
        // Ends the stop when the countdown is used up, the owner fails the same liveness checks
        // used in frozen, or the owner has moved to another level; syncing -1 and 0 tells clients
        // it is over.
        if (stop.ticks <= 0 || !stop.owner.m_6084_() || stop.owner.m_213877_() || stop.owner.m_9236_() != level) {
            STOPS.remove(level);
            Phase2Network.syncTime(level, -1, 0);
            return false;
        }
        Phase2Network.syncTime(level, stop.owner.m_19879_(), stop.ticks);
        level.m_8647_(stop.owner);
        for (ServerPlayer player : level.m_6907_()) if (!player.m_6084_() && !player.m_213877_()) level.m_8647_(player);
        // Watch wearers are driven here and sent their own position and data, since the frozen
        // checks exempt them.
        for (ServerPlayer player : level.m_6907_()) if (player.m_6084_() && !player.m_213877_() && FreedomWatchWear.worn(player)) {
            level.m_8647_(player);
            level.m_7726_().m_8445_(player, new ClientboundTeleportEntityPacket(player));
            List<SynchedEntityData.DataValue<?>> dirty = player.m_20088_().m_135378_();
            if (dirty != null) level.m_7726_().m_8445_(player, new ClientboundSetEntityDataPacket(player.m_19879_(), dirty));
        }
        tickNailongDuringStop(level, stop.owner);
        LivingEntity target = stop.owner.m_5448_();
        // The owner chases only while getPhase2Cast() is 0. Squared distance above 9 (over 3
        // blocks) sets a velocity of 0.42 toward the target.
        if (target != null && target.m_6084_() && stop.owner.getPhase2Cast() == 0) {
            stop.owner.m_21563_().m_24960_(target, 90, 90);
            Vec3 delta = target.m_20182_().m_82546_(stop.owner.m_20182_());
            if (delta.m_82556_() > 9) stop.owner.m_20256_(delta.m_82541_().m_82490_(0.42));
            // Every 20 ticks the owner melees if within 4 blocks (squared 16); otherwise it clears
            // invulnerability frames and deals 20 damage.
            if (stop.ticks % 20 == 0) {
                if (delta.m_82556_() <= 16) {
                    SevereWoundHandler.markSkillHit(target);
                    // finally clears the skill-hit mark even if the attack throws.
                    try { stop.owner.m_7327_(target); } finally { SevereWoundHandler.clearSkillHit(target); }
                } else {
                    target.f_19802_ = 0;
                    SevereWoundHandler.markSkillHit(target);
                    try { target.m_6469_(stop.owner.m_269291_().m_269285_(stop.owner), 20); } finally { SevereWoundHandler.clearSkillHit(target); }
                    stop.owner.m_5496_(SoundEvents.f_215771_, 3, .65f);
                }
            }
        }
        level.m_7726_().m_201698_(() -> true, false);
        level.m_7726_().m_8445_(stop.owner, new ClientboundTeleportEntityPacket(stop.owner));
        List<SynchedEntityData.DataValue<?>> dirty = stop.owner.m_20088_().m_135378_();
        if (dirty != null) level.m_7726_().m_8445_(stop.owner, new ClientboundSetEntityDataPacket(stop.owner.m_19879_(), dirty));
        // With 100 ticks the sound plays at 100, 80, 60, 40 and 20; 0 is never reached here,
        // because that call ends the stop first.
        if (stop.ticks % 20 == 0) for (ServerPlayer p : level.m_6907_()) p.m_6330_(SoundEvents.f_11737_, SoundSource.HOSTILE, .4f, .4f);
        stop.ticks--;
        return true;
    }

    public static void release(MoonRainbowWarden owner) {
        if (!(owner.m_9236_() instanceof ServerLevel level)) return;
        Stop stop = STOPS.get(level);
        // Only the current owner can end the stop; a different warden in the same level has no
        // effect.
        if (stop != null && stop.owner == owner) {
            STOPS.remove(level);
            Phase2Network.syncTime(level, -1, 0);
        }
    }

    // Keeps entities exempt from the time stop ticking and synced to clients while time is stopped.
    private static void tickNailongDuringStop(ServerLevel level, MoonRainbowWarden boss) {
        // Collected before ticking, so entities added or removed during a tick don't disturb the
        // loop over the level's entities.
        List<Entity> extras = new ArrayList<>();
        for (Entity entity : level.m_8583_()) if (entity != boss && !entity.m_213877_() && NailongBeast.exemptFromTimeStop(entity)) extras.add(entity);
        for (Entity entity : extras) {
            // Checked again because an earlier entity's tick may have removed this one.
            if (entity.m_213877_()) continue;
            level.m_8647_(entity);
            level.m_7726_().m_8445_(entity, new ClientboundTeleportEntityPacket(entity));
            List<SynchedEntityData.DataValue<?>> dirty = entity.m_20088_().m_135378_();
            if (dirty != null) level.m_7726_().m_8445_(entity, new ClientboundSetEntityDataPacket(entity.m_19879_(), dirty));
        }
    }
}
