/*
 * Keeps timed control effects, a crush restriction and a stun, as persistent entity data holding
 * an end game time and the dimension it was applied in. While an effect is active, Forge event
 * handlers hold the entity in place and cancel its actions. restrict and stun write the data; the
 * restricted and stunned checks compare it against the current game time and dimension. The tick
 * handler then grounds or pins the entity, and the block, interact and attack handlers cancel
 * events for entities that are restricted, stunned or frozen by TimeStopManager.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class Phase2WorldEvents {
    private static final String UNTIL = "MoonCrushUntil", DIM = "MoonCrushDimension";
    private static final String STUN_UNTIL = "MoonRainbowStunUntil", STUN_DIM = "MoonRainbowStunDimension";

    /**
     * The effect ends once game time reaches until, or as soon as the entity is in another
     * dimension, so no cleanup step is needed.
     */
    public static void restrict(LivingEntity e, long until) {
        e.getPersistentData().m_128356_(UNTIL, until);
        e.getPersistentData().m_128359_(DIM, e.m_9236_().m_46472_().m_135782_().toString());
        ground(e);
    }

    /**
     * A missing key reads as 0 in CompoundTag, so an entity never restricted fails the time check.
     */
    public static boolean restricted(Entity e) {
        return e.getPersistentData().m_128454_(UNTIL) > e.m_9236_().m_46467_()
                && e.getPersistentData().m_128461_(DIM).equals(e.m_9236_().m_46472_().m_135782_().toString());
    }

    public static void stun(LivingEntity e, long until) {
        // Only runs on the server, and the boss itself and dead entities are ignored.
        if (e instanceof MoonRainbowWarden || e.m_9236_().f_46443_ || !e.m_6084_()) return;
        CompoundTag data = e.getPersistentData();
        boolean alreadyStunned = stunned(e);
        // The anchor position is saved only when a new stun begins, so re-stunning never moves the
        // pin point.
        if (!alreadyStunned) {
            e.m_8127_();
            data.m_128347_("MoonStunX", e.m_20185_());
            data.m_128347_("MoonStunY", e.m_20186_());
            data.m_128347_("MoonStunZ", e.m_20189_());
        }
        // A repeated stun can only extend the end time. For example, with a stun until 1200 and a
        // new call until 1100, 1200 is kept.
        data.m_128356_(STUN_UNTIL, alreadyStunned ? Math.max(until, data.m_128454_(STUN_UNTIL)) : until);
        data.m_128359_(STUN_DIM, e.m_9236_().m_46472_().m_135782_().toString());
        e.m_5810_();
        holdStunned(e);
        if (e instanceof ServerPlayer player) {
            // Sends the pinned position and rotation to the player's connection so the client
            // snaps to it.
            player.f_8906_.m_9774_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
        }
    }

    public static boolean stunned(Entity e) {
        return !(e instanceof MoonRainbowWarden) && e.m_6084_()
                && e.getPersistentData().m_128454_(STUN_UNTIL) > e.m_9236_().m_46467_()
                && e.getPersistentData().m_128461_(STUN_DIM).equals(e.m_9236_().m_46472_().m_135782_().toString());
    }

    public static boolean actionsBlocked(Entity e) {
        return DimensionSlashLock.frozen(e) || stunned(e) || TimeStopManager.frozen(e);
    }

    // Pins a stunned entity to the position recorded when the stun began.
    private static void holdStunned(LivingEntity e) {
        CompoundTag data = e.getPersistentData();
        if (e instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            mob.m_7910_(0f);
        }
        e.m_20334_(0.0, 0.0, 0.0);
        e.m_6034_(data.m_128459_("MoonStunX"), data.m_128459_("MoonStunY"), data.m_128459_("MoonStunZ"));
        e.m_183634_();
        e.f_19864_ = true;
        // Players are resynced only every fifth tick, while the server-side position is reset
        // every tick.
        if (e instanceof ServerPlayer player && e.f_19797_ % 5 == 0) {
            player.f_8906_.m_9774_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
        }
    }

    private static void ground(LivingEntity e) {
        if (e instanceof Player p) {
            // Clears the player ability flag f_35935_ and syncs the abilities with m_6885_ only
            // when it was set, then calls m_36321_ if m_21255_ is true.
            if (p.m_150110_().f_35935_) {
                p.m_150110_().f_35935_ = false;
                p.m_6885_();
            }
            if (p.m_21255_()) p.m_36321_();
        }
        if (!e.m_20096_()) {
            Vec3 motion = e.m_20184_();
            // Vertical motion is capped at -0.45 while airborne, so an upward 0.3 becomes -0.45
            // and a faster fall such as -1.0 is kept.
            e.m_20334_(motion.f_82479_, Math.min(-0.45, motion.f_82480_), motion.f_82481_);
            e.f_19864_ = true;
        }
    }

    @SubscribeEvent
    public static void living(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        // The time-stop check comes before the client-side return, so frozen entities are
        // cancelled on both sides.
        if (TimeStopManager.frozen(e)) {
            event.setCanceled(true);
            return;
        }
        if (e.m_9236_().f_46443_) return;
        if (stunned(e)) {
            holdStunned(e);
            // Mobs skip the rest of their tick, while players still tick but are pinned each tick.
            if (e instanceof Mob) event.setCanceled(true);
            return;
        }
        if (restricted(e)) ground(e);
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent event) {
        // Players under any of the three states cannot break blocks.
        if (restricted(event.getPlayer()) || stunned(event.getPlayer()) || TimeStopManager.frozen(event.getPlayer())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void mobBreak(LivingDestroyBlockEvent event) {
        if (restricted(event.getEntity()) || stunned(event.getEntity()) || TimeStopManager.frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent event) {
        // Every cancellable interaction is blocked while stunned or frozen, and left-clicking a
        // block is also blocked while restricted.
        if (event.isCancelable() && (stunned(event.getEntity()) || TimeStopManager.frozen(event.getEntity()))) event.setCanceled(true);
        if (event instanceof PlayerInteractEvent.LeftClickBlock
                && (restricted(event.getEntity()) || stunned(event.getEntity()))) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        // Stunned or frozen players cannot attack; a crush restriction alone does not block
        // attacks.
        if (stunned(event.getEntity()) || TimeStopManager.frozen(event.getEntity())) event.setCanceled(true);
    }
}
