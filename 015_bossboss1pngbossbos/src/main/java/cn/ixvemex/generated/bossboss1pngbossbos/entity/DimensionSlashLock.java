/*
 * Freezes living entities in place while dimension slashes hold them. Each entity maps to one
 * Lock, which records its pose at first capture and an expiry game time for each slash id. On the
 * server, capture gathers nearby targets, registers or extends the slash, pins them and broadcasts
 * the lock. receive applies the same packet data on the receiving side. Every tick caller uses
 * frozen or freezeTick to drop expired sources and re-pin the entity. release and the two event
 * handlers clear entries, and every public method is synchronized on the class, so access to the
 * shared map is serialized.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class DimensionSlashLock {
    /**
     * Identity keys give each entity object its own Lock, even if two objects compare equal.
     */
    private static final Map<Entity, Lock> LOCKS = new IdentityHashMap<>();
    private static final class Lock {
        final Vec3 position;
        final float yaw;
        final float pitch;
        final float head;
        final float body;
        /**
         * Maps a slash's entity id to the game time at which its hold ends; the Lock lives while
         * any entry is still in the future.
         */
        final Map<Integer, Long> sources = new HashMap<>();
        /**
         * Starting at Long.MIN_VALUE makes the first freezeTick for a player always differ from
         * the current game time.
         */
        long cooldownTick = Long.MIN_VALUE;
        /**
         * The pose is captured once; later slashes reuse it because capture builds a Lock only
         * through computeIfAbsent.
         */
        Lock(LivingEntity entity) {
            this.position = entity.m_20182_();
            this.yaw = entity.m_146908_();
            this.pitch = entity.m_146909_();
            this.head = entity.f_20885_;
            this.body = entity.f_20883_;
        }
    }
    /**
     * Every check must pass, so any upward speed above 1.0E-3 rejects the cast, and
     * Phase2WorldEvents has the final say.
     */
    public static synchronized boolean canCast(Player player) {
        return player.m_20096_()
                && !player.m_150110_().f_35935_
                && !player.m_21255_()
                && !player.m_6069_()
                && !player.m_20072_()
                && !player.m_20077_()
                && !player.m_20159_()
                && player.m_20184_().f_82480_ <= 1.0E-3
                && !player.m_9236_().m_45756_(player, player.m_20191_().m_82386_(0.0D, -0.08D, 0.0D))
                && !Phase2WorldEvents.actionsBlocked(player);
    }
    public static synchronized net.minecraft.world.phys.Vec3 nearest(
            net.minecraft.world.phys.Vec3 center,
            AABB target) {
        // Clamps each axis of center into the box, giving the box point closest to center; e.g. x
        // 5 against a box spanning 0..2 yields 2, while a center inside the box returns itself.
        return new net.minecraft.world.phys.Vec3(
                Math.max(target.f_82288_, Math.min(center.f_82479_, target.f_82291_)),
                Math.max(target.f_82289_, Math.min(center.f_82480_, target.f_82292_)),
                Math.max(target.f_82290_, Math.min(center.f_82481_, target.f_82293_)));
    }
    public static synchronized boolean inRange(
            net.minecraft.world.phys.Vec3 center,
            AABB target) {
        return nearest(center, target).m_82557_(center) <= 100.0D;
    }
    public static synchronized void capture(ChiyouDimensionSlashEntity source, int ticks) {
        // Does nothing off a ServerLevel or for non-positive ticks, which receivers treat as a
        // removal.
        if (!(source.m_9236_() instanceof ServerLevel level) || ticks <= 0) return;
        // The query box is inflated by 10 around the slash, and inRange then refines it; the
        // entity from source.m_19749_() is skipped unless it is a Player.
        for (LivingEntity entity : (List<LivingEntity>) (List) level.m_6443_(
                LivingEntity.class,
                new AABB(source.m_20182_(), source.m_20182_()).m_82400_(10.0D),
                candidate -> candidate.m_6084_()
                        && !candidate.m_5833_()
                        && inRange(source.m_20182_(), candidate.m_20191_())
                        && (candidate != source.m_19749_()
                        || candidate instanceof Player))) {
            // Called first to prune expired sources, so a fully expired Lock is discarded and
            // rebuilt with the current pose.
            frozen(entity);
            Lock lock = LOCKS.computeIfAbsent(entity, key -> new Lock(entity));
            // True on the first hit from this slash, even if another slash already locks the
            // entity.
            boolean initial = !lock.sources.containsKey(source.m_19879_());
            // Expiry is now plus ticks, so repeated calls keep pushing it forward.
            lock.sources.put(source.m_19879_(), level.m_46467_() + ticks);
            if (initial) {
                entity.m_8127_();
                entity.m_5810_();
            }
            hold(entity, lock);
            // Players get a direct teleport to the locked pose, because hold leaves their rotation
            // alone.
            if (initial && entity instanceof ServerPlayer player) {
                player.f_8906_.m_9774_(
                        lock.position.f_82479_,
                        lock.position.f_82480_,
                        lock.position.f_82481_,
                        lock.yaw,
                        lock.pitch);
            }
            // Existing locks are only re-synced every fifth tick of the slash
            if (initial || source.f_19797_ % 5 == 0) {
                Phase2Network.sendDimensionLock(
                        level,
                        entity,
                        source.m_19879_(),
                        ticks,
                        lock.position,
                        lock.yaw,
                        lock.pitch);
            }
        }
    }
    /**
     * Packets with ticks of zero or below remove only that source; positive ticks create or extend
     * a lock.
     */
    public static synchronized void receive(
            Entity entity,
            int sourceId,
            int ticks,
            net.minecraft.world.phys.Vec3 position,
            float yaw,
            float pitch) {
        if (!(entity instanceof LivingEntity living)) return;
        if (ticks <= 0) {
            Lock lock = LOCKS.get(entity);
            if (lock != null) {
                lock.sources.remove(Integer.valueOf(sourceId));
                if (lock.sources.isEmpty()) {
                    LOCKS.remove(entity);
                }
            }
            return;
        }
        if (!living.m_6084_() || living.m_213877_()) return;
        // Without a live lock, the sent pose is applied before the Lock is built, so its snapshot
        // equals the sender's values.
        if (!frozen(entity)) {
            living.m_146884_(position);
            living.m_146922_(yaw);
            living.m_146926_(pitch);
            LOCKS.put(entity, new Lock(living));
        }
        // Never null here: either frozen found a live lock or one was just stored.
        Lock lock = LOCKS.get(entity);
        lock.sources.put(sourceId, entity.m_9236_().m_46467_() + ticks);
        hold(living, lock);
    }
    /**
     * Returns true only when a lock exists, the entity passes both checks and some source is still
     * in the future; an expiry of 105 at game time 105 is pruned.
     */
    public static synchronized boolean frozen(Entity entity) {
        Lock lock = LOCKS.get(entity);
        if (lock == null) return false;
        if (!entity.m_6084_() || entity.m_213877_()) {
            LOCKS.remove(entity);
            return false;
        }
        lock.sources.values().removeIf(until -> until <= entity.m_9236_().m_46467_());
        if (lock.sources.isEmpty()) {
            LOCKS.remove(entity);
            return false;
        }
        return true;
    }
    public static synchronized boolean freezeTick(Entity entity) {
        if (!frozen(entity)) return false;
        Lock lock = LOCKS.get(entity);
        // The cast holds because Locks are only created for LivingEntity.
        hold((LivingEntity) entity, lock);
        // Limits the call on the player's m_36335_() to once per game time, even if freezeTick
        // runs several times in one tick.
        if (entity instanceof Player player
                && lock.cooldownTick != entity.m_9236_().m_46467_()) {
            lock.cooldownTick = entity.m_9236_().m_46467_();
            player.m_36335_().m_41518_();
        }
        return true;
    }
    /**
     * Not synchronized itself, but only reached from synchronized methods.
     */
    private static void hold(LivingEntity entity, Lock lock) {
        entity.m_146884_(lock.position);
        entity.m_20256_(Vec3.f_82478_);
        if (!(entity instanceof Player)) {
            entity.m_146922_(lock.yaw);
            entity.f_19859_ = lock.yaw;
            entity.m_146926_(lock.pitch);
            entity.f_19860_ = lock.pitch;
            entity.f_20885_ = entity.f_20886_ = lock.head;
            entity.f_20883_ = entity.f_20884_ = lock.body;
        }
        // Setting both previous-position fields to the lock position leaves no movement to
        // interpolate between frames.
        entity.f_19854_ = entity.f_19790_ = lock.position.f_82479_;
        entity.f_19855_ = entity.f_19791_ = lock.position.f_82480_;
        entity.f_19856_ = entity.f_19792_ = lock.position.f_82481_;
        entity.f_19864_ = true;
    }
    public static synchronized void release(ChiyouDimensionSlashEntity source) {
        if (!(source.m_9236_() instanceof ServerLevel level)) return;
        Iterator<Map.Entry<Entity, Lock>> iterator = LOCKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Entity, Lock> entry = iterator.next();
            Entity entity = entry.getKey();
            Lock lock = entry.getValue();
            // Skips locks in other levels and locks this slash never held.
            if (entity.m_9236_() != level
                    || lock.sources.remove(Integer.valueOf(source.m_19879_())) == null) continue;
            // A ticks value of 0 tells receivers to drop this source too.
            Phase2Network.sendDimensionLock(
                    level,
                    entity,
                    source.m_19879_(),
                    0,
                    lock.position,
                    lock.yaw,
                    lock.pitch);
            if (lock.sources.isEmpty()) {
                // Removing through the iterator avoids a concurrent-modification failure during
                // the loop.
                iterator.remove();
            }
        }
    }
    @SubscribeEvent
    public static synchronized void unload(LevelEvent.Unload event) {
        LOCKS.keySet().removeIf(entity -> entity.m_9236_() == event.getLevel());
    }
    @SubscribeEvent
    public static synchronized void leave(EntityLeaveLevelEvent event) {
        // A departing slash first releases its targets, then any lock on the departing entity
        // itself is dropped.
        if (event.getEntity() instanceof ChiyouDimensionSlashEntity source) release(source);
        LOCKS.remove(event.getEntity());
    }
}
