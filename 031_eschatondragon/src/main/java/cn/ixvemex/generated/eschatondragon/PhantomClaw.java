package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Phantom Claw skill. Costs {@link #ESSENCE_COST} essence. While the buff
 * lasts, every player melee hit queues a claw that strikes the same target a
 * short delay later for 0.8x the hit's damage and splashes nearby mobs.
 */
@EventBusSubscriber(modid = "eschaton_dragon")
public final class PhantomClaw {

    /**
     * Charged in full up front in start(); the loot condition compares against this same value, so
     * the two stay in step.
     */
    public static final float ESSENCE_COST = 100.0F;

    /**
     * Base buff length, 600 ticks (30 seconds at 20 ticks per second), before the ability
     * multiplier scales it.
     */
    private static final int BASE_DURATION_TICKS = 600;
    /**
     * Claws strike 10 ticks after the hit that queued them; the tick handler fires any mark whose
     * strikeTick is at or before the current game time.
     */
    private static final int CLAW_DELAY_TICKS = 10;
    private static final float CLAW_DAMAGE_RATIO = 0.8F;
    private static final double CLAW_SPLASH_RADIUS = 1.0D;

    /**
     * Only hits whose damage type is the vanilla player_attack type queue claws, so claw, splash
     * and other ability damage never chains.
     */
    private static final ResourceLocation PLAYER_ATTACK =
            ResourceLocation.withDefaultNamespace("player_attack");

    /** Cap the per-session queue so it can't grow without bound. */
    private static final int MAX_PENDING = 64;

    /** When set, every hit queues its own claw instead of only one claw at a time. */
    private static boolean strikeCooldownDisabled = false;

    public static boolean isStrikeCooldownDisabled() { return strikeCooldownDisabled; }
    /**
     * Global switch shared by all casters; it changes whether a hit may queue while another claw
     * is still pending.
     */
    public static void setStrikeCooldownDisabled(boolean disabled) {
        strikeCooldownDisabled = disabled;
    }

    /** Per-caster live state: when the buff lapses and which claws are queued. */
    private static final class Session {
        /**
         * Absolute game-time tick; the buff is live while the current game time is strictly below
         * it.
         */
        long buffEndTick;
        /**
         * Kept in strikeTick order because every mark is appended with now plus the same fixed
         * delay.
         */
        final ArrayDeque<PendingMark> pending = new ArrayDeque<>();
    }

    private record PendingMark(UUID targetId, float damage, long strikeTick) {}

    /**
     * Plain HashMap keyed by caster UUID; only touched from server-side event handlers.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private PhantomClaw() {}

    /** True while the caster's Phantom Claw buff is currently active. */
    public static boolean isActive(Player player) {
        if (player == null) return false;
        Session session = ACTIVE.get(player.getUUID());
        return session != null && player.level().getGameTime() < session.buffEndTick;
    }

    /** Drops all tracking for a caster. */
    public static void forget(UUID uuid) {
        if (uuid != null) ACTIVE.remove(uuid);
    }

    public static void start(ServerPlayer player) {
        // Bails before spending essence, so a dead, dying or client-side caller is never charged.
        if (player == null || player.level().isClientSide() || player.isDeadOrDying()) return;

        float essence = EschatonMana.get(player);
        if (essence < ESSENCE_COST) {
            player.displayClientMessage(
                    Component.translatable("eschaton_dragon.ability.phantom_claw.no_essence"),
                    true);
            return;
        }
        // Essence is taken before the session is set up, so every path below this point has
        // already paid.
        EschatonMana.setAndSync(player, essence - ESSENCE_COST);

        float multiplier = SkillDamageBonus.dragonAbilityMultiplier(player);
        // Floor of 0.1 keeps the buff at least 60 ticks even if the multiplier is zero or
        // negative; for example, a 1.5 multiplier gives 900 ticks.
        int duration = (int) (BASE_DURATION_TICKS * Math.max(0.1F, multiplier));

        long now = player.level().getGameTime();
        // Recasting reuses the session: the end tick is reset from now rather than extended, and
        // pending claws from the earlier cast are dropped.
        Session session = ACTIVE.computeIfAbsent(player.getUUID(), id -> new Session());
        session.buffEndTick = now + duration;
        session.pending.clear();

        player.addEffect(new MobEffectInstance(
                GeneratedMod.PHANTOM_CLAW, duration, 0, false, true, true));
    }

    /** Re-entrancy guard so a claw's own {@code hurt()} doesn't re-buffer. */
    private static int clawDepth = 0;

    @SubscribeEvent
    public static void onMeleeDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        // Claws and splash fire through hurt() while clawDepth is raised, so their damage events
        // return here without queueing.
        if (clawDepth > 0) return;

        Entity directSource = event.getSource().getDirectEntity();
        Entity attacker = event.getSource().getEntity();
        if (!(attacker instanceof Player player)) return;
        // Needs the direct and causing entity to be the same player, so projectiles and other
        // indirect hits are left out.
        if (directSource != attacker) return;

        ResourceLocation typeId = event.getSource().typeHolder()
                .unwrapKey().map(key -> key.location()).orElse(null);
        if (!PLAYER_ATTACK.equals(typeId)) return;

        // Hits dealt while flight-spinning don't queue claws.
        if (FlightSpin.isSpinning(player)) return;

        Session session = ACTIVE.get(player.getUUID());
        long now = player.level().getGameTime();
        // A missing or expired session means no buff; expired sessions are removed later in
        // tick().
        if (session == null || now >= session.buffEndTick) return;

        // Throttle: one claw in flight at a time — a new strike only queues
        // once the previous claw has fired. With the toggle on, every hit
        // queues its own claw instead.
        if (!strikeCooldownDisabled && !session.pending.isEmpty()) return;

        // Only reachable with the throttle off; drops the oldest mark to keep at most MAX_PENDING
        // queued.
        if (session.pending.size() >= MAX_PENDING) {
            session.pending.pollFirst();
        }
        // Stores the post-modifier damage from this event; the 0.8 ratio is applied when the claw
        // fires, so a 10-damage hit lands an 8-damage claw.
        session.pending.addLast(new PendingMark(
                victim.getUUID(),
                event.getNewDamage(),
                now + CLAW_DELAY_TICKS));
    }

    /** Expire finished buffs and fire claws that have come due. */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        Session session = ACTIVE.get(player.getUUID());
        if (session == null) return;

        long now = player.level().getGameTime();
        // The session is removed at expiry together with any unfired claws, so a claw queued in
        // the last 10 ticks never strikes.
        if (now >= session.buffEndTick) {
            ACTIVE.remove(player.getUUID());
            return;
        }
        if (session.pending.isEmpty() || session.pending.peekFirst().strikeTick() > now) return;

        ServerLevel level = (ServerLevel) player.level();
        // Fires every due mark this tick, oldest first; it stops at the first mark that is not yet
        // due because the queue is ordered.
        while (!session.pending.isEmpty()
                && session.pending.peekFirst().strikeTick() <= now) {
            PendingMark mark = session.pending.pollFirst();
            fireClaw(player, level, mark);
        }
    }

    private static void fireClaw(Player player, ServerLevel level, PendingMark mark) {
        float damage = mark.damage() * CLAW_DAMAGE_RATIO;
        // Skips marks whose scaled damage is zero or less, such as hits already cancelled down to
        // 0.
        if (mark.targetId() == null || damage <= 0.0F) return;
        Entity resolved = level.getEntity(mark.targetId());
        // The target is looked up by UUID in the caster's level; a target that has died, despawned
        // or changed dimension just loses the claw.
        if (!(resolved instanceof LivingEntity target) || !target.isAlive()) return;

        spawnClawFx(level, target);
        spawnClawSlash(level, player, target);
        level.playSound(null, target.blockPosition(), SoundEvents.ENDER_DRAGON_HURT,
                SoundSource.PLAYERS, 0.6F, 1.4F);

        // The guard wraps both the main hit and the splash, and finally keeps the counter balanced
        // even if hurt() throws.
        clawDepth++;
        try {
            target.hurt(GeneratedMod.phantomClawDamage(level, player), damage);
            splashClaw(player, level, target, damage);
        } finally {
            clawDepth--;
        }
    }

    /** Every other living entity (except the caster) within a 1-block
     *  margin of the struck target's box takes the claw's damage too. */
    private static void splashClaw(Player player, ServerLevel level,
                                   LivingEntity primary, float damage) {
        // inflate grows the box by 1 block on every side, so the reach depends on the target's
        // size and is not a fixed sphere.
        for (LivingEntity near : level.getEntitiesOfClass(
                LivingEntity.class, primary.getBoundingBox().inflate(CLAW_SPLASH_RADIUS))) {
            if (near == primary || near == player) continue;
            if (!near.isAlive() || near.isSpectator()) continue;
            // Splash hits take the full claw damage, not a reduced share.
            near.hurt(GeneratedMod.phantomClawDamage(level, player), damage);
        }
    }

    /** Three dragon-breath rakes converging on the target's centre from
     *  around it, plus a burst of soul particles. */
    private static void spawnClawFx(ServerLevel level, LivingEntity target) {
        Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        double halfHeight = target.getBbHeight() * 0.5D;
        // Rakes start at least 0.6 blocks out so small mobs still get visible streaks.
        double span = Math.max(0.6D, target.getBbWidth() * 0.8D);
        int rakes = 3;
        int steps = 8;
        for (int r = 0; r < rakes; r++) {
            // Rakes spaced evenly around the target, with a little random jitter.
            double angle = r * (Math.PI * 2.0D / rakes) + level.random.nextDouble() * 0.4D;
            double ox = Math.cos(angle) * span;
            double oz = Math.sin(angle) * span;
            for (int i = 0; i < steps; i++) {
                // t runs from 0 to 1 over the 8 steps, so each rake moves from the offset point in
                // to the centre.
                double t = i / (double) (steps - 1);
                double x = center.x + ox * (1.0D - t);
                double y = center.y + (level.random.nextDouble() - 0.5D) * target.getBbHeight() * 0.6D;
                double z = center.z + oz * (1.0D - t);
                level.sendParticles(ParticleTypes.DRAGON_BREATH, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        level.sendParticles(ParticleTypes.SOUL, center.x, center.y, center.z,
                12, span * 0.5D, halfHeight * 0.8D, span * 0.5D, 0.02D);
    }

    /** Spawns the slash overlay entity centred on the target, turned to
     *  face the casting player. */
    private static void spawnClawSlash(ServerLevel level, Player caster, LivingEntity target) {
        PhantomClawSlashEntity slash = new PhantomClawSlashEntity(
                GeneratedMod.PHANTOM_CLAW_SLASH.get(), level);
        slash.setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ());
        // Slash length spans the target's height (clamped in the entity).
        slash.setScale(target.getBbHeight());
        // Turn to face the caster.
        Vec3 toCaster = caster.position().subtract(target.position());
        // atan2(-x, z) turns the vector toward the caster into a yaw in degrees, matching
        // Minecraft's yaw convention.
        slash.setYRot((float) Math.toDegrees(Math.atan2(-toCaster.x, toCaster.z)));
        level.addFreshEntity(slash);
    }
}
