/*
 * Turns slash and attack events into delayed area effects on a Forge server and runs them once per
 * level tick. Join and attack handlers queue slashes and contacts into a per-level State. The
 * end-of-tick handler then drains those queues into chained strikes, spawns rings, bolts and
 * embers for qualifying players, and advances rings, embers, burns and paralysis. Damage goes
 * through hit(), which raises secondaryDepth so that attacks it causes are not queued again as
 * contacts. Two handlers at HIGHEST priority freeze the movement and teleports of paralysed
 * targets.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.entity.EntityDrive;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class DaoCombatService {

    /**
     * Effect kind codes passed to fx() and carried in each effect packet so the receiver can tell
     * the visuals apart.
     */
    public static final int WAVE = 0, CHAIN = 1, RING = 2, BOLT = 3,
            EMBER = 4, ASH = 5, SCORCH = 6, STARDUST = 7;

    /**
     * Count of hit() calls currently in progress; attackContact ignores every attack while it is
     * above zero, so the strikes that hit() deals never queue more chains.
     */
    private static int secondaryDepth;
    private static final ResourceKey<DamageType> RIVEN_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, GeneratedMod.id("riven_wave"));
    private static final ResourceKey<DamageType> BURN_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, GeneratedMod.id("heaven_burn"));
    /**
     * One State per server level, keyed weakly so an unloaded level's queues can be collected;
     * unload() and stop() also drop entries explicitly.
     */
    private static final Map<ServerLevel, State> STATES = new WeakHashMap<>();

    /**
     * Mutable queues and timers for one level; all reads and writes happen on event handlers of
     * that level's server thread.
     */
    private static final class State {
        final List<Slash> slashes = new ArrayList<>();
        final List<Contact> contacts = new ArrayList<>();
        final List<Ring> rings = new ArrayList<>();
        final List<Ember> embers = new ArrayList<>();
        final Map<UUID, Burn> burns = new HashMap<>();
        final Map<UUID, Paralysis> paralysis = new HashMap<>();
        final Map<UUID, Timer> timers = new HashMap<>();
    }

    /**
     * A slash queued at spawn, with the owner's flags and normalized look direction captured at
     * that moment.
     */
    private record Slash(Entity entity, LivingEntity owner, int flags, Vec3 forward) {}
    private record Contact(LivingEntity owner, LivingEntity target, Entity direct) {}
    /**
     * An expanding ring; hits holds the UUIDs already struck so each target is struck at most once
     * per ring.
     */
    private record Ring(LivingEntity owner, Vec3 origin, long start, Set<UUID> hits) {}
    private record Ember(LivingEntity owner, Vec3 origin, Vec3 end, long start, float damage) {}
    /**
     * Burns are keyed by target UUID in State, so a fresh ember hit replaces an existing burn and
     * restarts its first tick.
     */
    private record Burn(LivingEntity owner, LivingEntity target, long first, float damage) {}
    private record Paralysis(LivingEntity target, Vec3 anchor, long expires) {}

    /**
     * Per-player schedule in level game time: ring and bolt are the next due ticks, lastRing and
     * started feed the cooldown-free ring and ember batching, and emberCursor rotates ember
     * targets.
     */
    private static final class Timer {
        long ring;
        long bolt;
        long started;
        long lastRing;
        int emberCursor;
    }

    private static State state(ServerLevel level) {
        return STATES.computeIfAbsent(level, l -> new State());
    }

    /**
     * Gate for every queued effect: the owner must pass the entity-state checks, be in this same
     * level, have both config switches on, and be neither silenced nor mid spirit travel. A null
     * owner returns false.
     */
    private static boolean ready(LivingEntity owner, ServerLevel level) {
        return owner != null
                && owner.m_6084_()
                && !owner.m_213877_()
                && !owner.m_5833_()
                && owner.m_9236_() == level
                && AddonConfig.get().enabled()
                && AddonConfig.get().seEnabled()
                && !QiBanService.isSilenced(owner)
                && !SpiritTravelService.isActive(owner);
    }

    /**
     * Returns 0 when the owner is not in a server level or not ready, so any bit test on the
     * result fails. Bit 2 gates chain, ring and bolt; bit 8 gates embers.
     */
    private static int flags(LivingEntity owner) {
        return owner.m_9236_() instanceof ServerLevel level && ready(owner, level)
                ? DomainService.flags(owner)
                : 0;
    }

    /**
     * Boss owners defer entirely to MyriadBossCombat. Otherwise the target must pass the liveness
     * check, be allied in neither direction and pass AbsoluteDamageService. Tamed animals are
     * excluded, and the rest qualify when they implement Enemy or are a Mob whose target is the
     * owner.
     */
    static boolean enemy(LivingEntity owner, LivingEntity target) {
        if (MyriadBossCombat.boss(owner) != null)
            return MyriadBossCombat.allowed(owner, target);
        if (!target.m_6084_()
                || target.m_7307_(owner)
                || owner.m_7307_(target)
                || !AbsoluteDamageService.allowed(owner, target))
            return false;
        return !(target instanceof TamableAnimal tame && tame.m_21824_())
                && (target instanceof Enemy
                || target instanceof Mob mob && mob.m_5448_() == owner);
    }

    /**
     * Queries a cube around center and then keeps only entries within the true sphere by squared
     * distance, so corner entities of the box are dropped.
     */
    private static List<LivingEntity> enemies(
            ServerLevel level,
            LivingEntity owner,
            Vec3 center,
            double radius
    ) {
        return level.m_6443_(
                LivingEntity.class,
                new AABB(center, center).m_82400_(radius),
                t -> enemy(owner, t) && t.m_20238_(center) <= radius * radius
        );
    }

    /**
     * Scales the owner's attack attribute with a floor and a float ceiling. A non-finite product
     * falls back to the minimum. Example: attack 4 with multiplier 0.75 gives 3.0, raised to the
     * minimum of 6.0.
     */
    private static float attack(LivingEntity owner, double multiplier, double minimum) {
        double attack = owner.m_21133_(Attributes.f_22281_);
        double scaled = attack * multiplier;
        return (float) Math.min(
                Float.MAX_VALUE,
                Double.isFinite(scaled) ? Math.max(minimum, scaled) : minimum
        );
    }

    /**
     * Runs last so that cancellations by other handlers are respected. Entities loaded from disk
     * are skipped, so only freshly spawned slashes queue a chain.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void slash(EntityJoinLevelEvent event) {
        if (event.isCanceled()
                || event.loadedFromDisk()
                || !(event.getLevel() instanceof ServerLevel level))
            return;
        Entity entity = event.getEntity();
        Entity shooter;
        // Three slash sources are recognised; anything else, or a shooter that is not a
        // LivingEntity, queues nothing.
        if (entity instanceof EntitySlashEffect slash) {
            shooter = slash.getShooter();
        } else if (entity instanceof EntityDrive drive) {
            shooter = drive.getShooter();
        } else if (RecastingAvatarCompat.isSlash(entity)) {
            shooter = RecastingAvatarCompat.owner(entity);
        } else {
            return;
        }
        if (!(shooter instanceof LivingEntity owner)) return;
        int flags = flags(owner);
        if ((flags & 2) != 0) {
            State s = state(level);
            s.slashes.add(new Slash(entity, owner, flags, owner.m_20154_().m_82541_()));
        }
    }

    /**
     * Queues melee or projectile contacts for the next level tick instead of chaining inside the
     * attack, which keeps chain damage out of the ongoing damage call.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void attackContact(LivingAttackEvent event) {
        // Early exits: damage from hit() (secondaryDepth), Xuanwei sharing, cancelled or
        // non-positive attacks, and client levels.
        if (secondaryDepth > 0
                || XuanweiService.sharing()
                || event.isCanceled()
                || event.getAmount() <= 0.0F
                || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        LivingEntity owner = AbsoluteDamageService.attacker(event.getSource());
        Entity direct = event.getSource().m_7640_();
        if (owner == null
                || direct == null
                || (flags(owner) & 2) == 0
                || !enemy(owner, event.getEntity()))
            return;
        // Attacks made while a slash entity of this level is ticking, or dealt directly by a
        // slash, are already covered by the join-time slash queue, so they are not queued a second
        // time.
        if (tickingEntity != null && tickingEntity.m_9236_() == level && isSlash(tickingEntity)) {
            return;
        }
        if (isSlash(direct)) return;
        state(level).contacts.add(
                new Contact(owner, event.getEntity(), direct)
        );
    }

    private static boolean isSlash(Entity entity) {
        return entity instanceof EntitySlashEffect
                || entity instanceof EntityDrive
                || RecastingAvatarCompat.isSlash(entity);
    }

    /**
     * Runs at END phase only. It drains the queues first, then runs per-player schedules, then
     * advances rings, embers and burns, and prunes paralysis last so that entries added this tick
     * stay in place.
     */
    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) return;
        State s = state(level);
        long now = level.m_46467_();

        // Copying before clearing means anything queued while this loop runs waits for the next
        // tick instead of being lost or changing the list mid-iteration.
        List<Slash> pending = List.copyOf(s.slashes);
        s.slashes.clear();
        for (Slash slash : pending) {
            // A slash is dropped if it has been removed, its owner is no longer ready, or
            // AvatarEffects reports a different owner for it.
            if (slash.entity.m_213877_()
                    || !ready(slash.owner, level)
                    || AvatarEffects.owner(slash.entity) != slash.owner) continue;
            Vec3 forward = slash.forward;
            Vec3 origin = slash.entity.m_20182_();
            // Intersect with the owner's current flags so a revoked chain
            // no longer fires for slashes queued earlier.
            int currentFlags = slash.flags & flags(slash.owner);
            if ((currentFlags & 2) != 0) {
                chain(level, slash.owner, origin, forward, now, null);
            }
        }

        // Contacts queued during this tick's attacks are resolved here with the owner's current
        // flags.
        List<Contact> contacts = List.copyOf(s.contacts);
        s.contacts.clear();
        Set<UUID> projectileAttacks = new HashSet<>();
        for (Contact contact : contacts) {
            // Melee contacts (direct equals owner) each chain. A projectile chains only on its
            // first contact of the tick, since a repeated UUID fails to enter projectileAttacks.
            if (!ready(contact.owner, level)
                    || (flags(contact.owner) & 2) == 0
                    || contact.direct != contact.owner
                    && !projectileAttacks.add(contact.direct.m_20148_()))
                continue;
            chain(
                    level,
                    contact.owner,
                    contact.target.m_20191_().m_82399_(),
                    contact.owner.m_20154_(),
                    now,
                    contact.target
            );
        }

        // Collects the UUIDs of players with bit 2 or 8 set; timers of everyone else are removed
        // after the loop.
        Set<UUID> active = new HashSet<>();
        for (ServerPlayer owner : MyriadDomainActors.inLevel(level)) {
            int f = flags(owner);
            // 0xA covers bits 2 and 8. Example: flags 8 passes here but skips the ring and bolt
            // block and reaches only the ember check.
            if ((f & 0xA) == 0) continue;
            active.add(owner.m_20148_());
            // A new timer delays the first ring by 40 ticks and the first bolt by one
            // THUNDER_INTERVAL from now.
            Timer timer = s.timers.computeIfAbsent(
                    owner.m_20148_(),
                    id -> {
                        Timer value = new Timer();
                        value.started = now;
                        value.lastRing = now;
                        value.ring = now + 40L;
                        value.bolt = now + AbilityTuning.THUNDER_INTERVAL.ticks();
                        return value;
                    }
            );
            if ((f & 2) != 0) {
                boolean free = ThreeFlowersService.ignoresCooldown(owner);
                // A cooldown-ignoring player rings every 20 ticks measured from lastRing;
                // otherwise the scheduled ring tick applies.
                if (free
                        ? now - timer.lastRing >= 20L
                        : now >= timer.ring) {
                    Vec3 pos = owner.m_20182_().m_82520_(0, 0.12, 0);
                    s.rings.add(
                            new Ring(owner, pos, now, new HashSet<>())
                    );
                    fx(
                            owner, level, RING, pos,
                            Vec3.f_82478_, Vec3.f_82478_,
                            now, 24, owner.m_20148_(), List.of()
                    );
                    timer.lastRing = now;
                    // Next ring 120 to 200 ticks later, since the random bound 81 yields 0 to 80.
                    timer.ring = now + 120L + owner.m_217043_().m_188503_(81);
                }
                if (now >= timer.bolt) {
                    // Shuffling with a seed drawn from the owner's random makes the first
                    // THUNDER_TARGETS entries a random subset of the enemies within 64 blocks.
                    List<LivingEntity> targets =
                            enemies(level, owner, owner.m_20182_(), 64.0);
                    Collections.shuffle(
                            targets,
                            new Random(owner.m_217043_().m_188505_())
                    );
                    for (int i = 0; i < Math.min(AbilityTuning.THUNDER_TARGETS.ticks(), targets.size()); i++) {
                        LivingEntity target = targets.get(i);
                        Vec3 to = target.m_20191_().m_82399_();
                        // Each bolt's effect starts 32 blocks above the target's box centre and
                        // ends at that centre.
                        fx(
                                owner, level, BOLT,
                                to.m_82520_(0, 32, 0), to,
                                Vec3.f_82478_, now, 12,
                                target.m_20148_(), List.of()
                        );
                        hit(
                                level, owner, target,
                                DamageTypes.f_268450_,
                                AbilityTuning.THUNDER_DAMAGE.scale(attack(owner, 1.5, 10.0))
                        );
                    }
                    // The sound plays once per volley, and only when at least one target was in
                    // range.
                    if (!targets.isEmpty()
                            && AddonConfig.get().sounds())
                        level.m_5594_(
                                null, owner.m_20183_(),
                                SoundEvents.f_12089_,
                                SoundSource.PLAYERS, 0.8F, 1.2F
                        );
                    // The bolt interval restarts even when no enemies were found.
                    timer.bolt = now + AbilityTuning.THUNDER_INTERVAL.ticks();
                }
            }
            // Embers spawn only on batch ticks that DaoCombatMath derives from the time since the
            // timer started.
            if ((f & 8) != 0
                    && DaoCombatMath.emberBatch(now - timer.started)) {
                spawnEmbers(level, s, owner, timer, now);
            }
        }
        // Dropping inactive timers means a player who regains the flags starts over with the
        // initial 40-tick ring delay.
        s.timers.keySet().removeIf(id -> !active.contains(id));

        tickRings(level, s, now);
        tickEmbers(level, s, now);
        tickBurns(level, s, now);

        s.paralysis.values().removeIf(
                p -> !p.target.m_6084_()
                        || p.target.m_213877_()
                        || p.target.m_9236_() != level
                        || now >= p.expires
        );
    }

    /**
     * Strikes up to 8 enemies in sequence and sends a single effect with the whole path. When
     * primary is null the chain starts at the slash origin; otherwise the path starts at the owner
     * and the attacked target is struck first if it is still a valid enemy.
     */
    private static void chain(
            ServerLevel level,
            LivingEntity owner,
            Vec3 origin,
            Vec3 forward,
            long now,
            LivingEntity primary
    ) {
        // Every hop picks from this one list of enemies within 16 blocks of the origin, so a chain
        // never reaches beyond that sphere.
        List<LivingEntity> targets =
                enemies(level, owner, origin, 16.0);
        LivingEntity target = primary != null && targets.contains(primary)
                ? primary
                : targets.stream()
                .min(Comparator.comparingDouble(
                        t -> t.m_20238_(origin)
                ))
                .orElse(null);
        List<Vec3> path = new ArrayList<>();
        // The path starts at the slash position for slashes and at the owner for contacts, so the
        // drawn arc runs from the attacker to the first target.
        path.add(primary == null ? origin : owner.m_146892_());
        Set<UUID> hit = new HashSet<>();
        Vec3 from = origin;
        for (int i = 0;
             i < 8 && target != null;
             i++) {
            hit.add(target.m_20148_());
            from = target.m_20191_().m_82399_();
            path.add(from);
            hit(
                    level, owner, target,
                    DamageTypes.f_268450_,
                    AbilityTuning.THUNDER_DAMAGE.scale(attack(owner, 0.75, 6.0))
            );
            Vec3 center = from;
            // The next hop is the nearest living, not yet struck candidate within 16 blocks (256
            // squared) of the last target. Example: with targets 5 and 20 blocks away, only the
            // first is reachable.
            target = targets.stream()
                    .filter(t -> t.m_6084_()
                            && !hit.contains(t.m_20148_())
                            && t.m_20238_(center)
                            <= 256.0)
                    .min(Comparator.comparingDouble(
                            t -> t.m_20238_(center)
                    ))
                    .orElse(null);
        }
        // With no target struck, a point 8 blocks along forward gives the effect a visible segment
        // of two points.
        if (path.size() == 1)
            path.add(origin.m_82549_(forward.m_82490_(8.0)));
        fx(
                owner, level, CHAIN, origin,
                from, Vec3.f_82478_, now, 8,
                owner.m_20148_(), path
        );
    }

    /**
     * A ring lives 24 ticks. On each tick that DaoCombatMath.ringTick selects, it strikes targets
     * inside the band swept since the previous radius, then paralyses them and draws a spark on
     * each.
     */
    private static void tickRings(
            ServerLevel level,
            State s,
            long now
    ) {
        s.rings.removeIf(r -> {
            long age = now - r.start;
            if (!ready(r.owner, level)
                    || (flags(r.owner) & 2) == 0
                    || age > 24L) return true;
            if (!DaoCombatMath.ringTick(age))
                return false;
            double radius =
                    DaoCombatMath.ringRadius(age);
            double previous =
                    DaoCombatMath.ringRadius(age - 1L);
            for (LivingEntity target : enemies(
                    level, r.owner, r.origin, 48.0
            )) {
                double dx =
                        target.m_20185_() - r.origin.f_82479_;
                double dz =
                        target.m_20189_() - r.origin.f_82481_;
                double dist = Math.hypot(dx, dz);
                // The band is the previous radius minus 2 up to the current radius plus half the
                // target's width, measured horizontally, with at most 4 blocks of height
                // difference. hits.add fails for a target already struck by this ring.
                if (dist > radius + target.m_20205_() / 2.0F
                        || dist < previous - 2.0
                        || Math.abs(target.m_20186_() - r.origin.f_82480_) > 4.0
                        || !r.hits.add(target.m_20148_()))
                    continue;
                // Paralysis replaces any earlier entry for the same target, so a new ring extends
                // the freeze to now plus THUNDER_PARALYSIS.
                if (!DaoAuthorityService.immune(target))
                    s.paralysis.put(
                            target.m_20148_(),
                            new Paralysis(
                                    target,
                                    target.m_20182_(),
                                    now + AbilityTuning.THUNDER_PARALYSIS.ticks()
                            )
                    );
                hit(
                        level, r.owner, target,
                        DamageTypes.f_268450_,
                        AbilityTuning.THUNDER_DAMAGE.scale(attack(r.owner, 0.5, 4.0))
                );
                fx(
                        r.owner, level, CHAIN,
                        target.m_20182_(),
                        target.m_146892_(),
                        Vec3.f_82478_, now, 8,
                        target.m_20148_(),
                        List.of(
                                target.m_20182_(),
                                target.m_146892_()
                        )
                );
            }
            return false;
        });
    }

    /**
     * Runs first and cancels the living tick of a paralysed target after pinning it to its anchor
     * with zero velocity and stopping mob navigation. Immunity clears the entry at once.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void paralyze(
            LivingEvent.LivingTickEvent event
    ) {
        LivingEntity target = event.getEntity();
        if (!(target.m_9236_() instanceof ServerLevel level))
            return;
        // Levels that never ticked this service have no State; STATES.get avoids creating one for
        // every living entity tick.
        State s = STATES.get(level);
        if (s == null) return;
        Paralysis p = s.paralysis.get(target.m_20148_());
        if (DaoAuthorityService.immune(target)) {
            s.paralysis.remove(target.m_20148_());
            return;
        }
        // An expired entry is left in place here; the level tick removes it.
        if (p == null
                || !target.m_6084_()
                || level.m_46467_() >= p.expires)
            return;
        target.m_146884_(p.anchor);
        target.m_20256_(Vec3.f_82478_);
        target.f_19812_ = true;
        target.f_19789_ = 0.0F;
        if (target instanceof Mob mob)
            mob.m_21573_().m_26573_();
        event.setCanceled(true);
    }

    /**
     * Cancels cancellable teleports of a non-immune entity while its paralysis has not expired.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void teleport(
            EntityTeleportEvent event
    ) {
        if (!(event.getEntity().m_9236_()
                instanceof ServerLevel level))
            return;
        if (event.getEntity()
                instanceof LivingEntity living
                && DaoAuthorityService.immune(living))
            return;
        State s = STATES.get(level);
        if (s == null) return;
        Paralysis p =
                s.paralysis.get(event.getEntity().m_20148_());
        if (p != null
                && level.m_46467_() < p.expires
                && event.isCancelable())
            event.setCanceled(true);
    }

    /**
     * Builds 12 random drop points and up to 16 points above targets, then traces each one
     * downward. Each start that is loaded and has room to fall becomes an Ember, and all of them
     * share one EMBER effect.
     */
    private static void spawnEmbers(
            ServerLevel level,
            State s,
            ServerPlayer owner,
            Timer timer,
            long now
    ) {
        List<Vec3> starts = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            double a = owner.m_217043_().m_188500_() * Math.PI * 2.0;
            // The square root spreads the random points evenly over a disc of radius 47 instead of
            // crowding its centre; their heights fall 4 to 9 blocks above the owner.
            double r = Math.sqrt(owner.m_217043_().m_188500_()) * 47.0;
            starts.add(owner.m_20182_().m_82520_(
                    Math.cos(a) * r,
                    4.0 + owner.m_217043_().m_188500_() * 5.0,
                    Math.sin(a) * r
            ));
        }
        List<LivingEntity> targets = enemies(level, owner, owner.m_20182_(), 48.0);
        // Sorting by entity id gives a stable order, so the cursor rotates through targets across
        // batches. Example: with 20 targets and cursor 16, indices 16 to 19 and then 0 to 11 are
        // used.
        targets.sort(Comparator.comparingInt(Entity::m_19879_));
        for (int i = 0; i < Math.min(16, targets.size()); i++) {
            LivingEntity target = targets.get(Math.floorMod(timer.emberCursor + i, targets.size()));
            starts.add(target.m_20182_()
                    .m_82520_(0, target.m_20206_() + 2.2, 0));
        }
        timer.emberCursor += 16;
        List<Vec3> paths = new ArrayList<>();
        for (Vec3 from : starts) {
            // Starts in unloaded chunks are skipped, so no collision trace reaches them.
            if (!level.m_46805_(BlockPos.m_274446_(from)))
                continue;
            // A drop of 10.8 blocks equals 24 ticks at 0.45 blocks per tick, the ember lifetime
            // checked in tickEmbers.
            Vec3 end = from.m_82520_(0, -10.8, 0);
            BlockHitResult clip = level.m_45547_(new ClipContext(
                    from,
                    end,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    owner
            ));
            if (clip.m_6662_() != HitResult.Type.MISS)
                end = clip.m_82450_();
            // A start already touching a surface (under 0.1 blocks of fall) yields no ember.
            if (from.m_82557_(end) < 1.0e-2) continue;
            s.embers.add(new Ember(
                    owner, from, end, now,
                    AbilityTuning.LOTUS_DAMAGE.scale(attack(owner, 0.1, 1.0))
            ));
            paths.add(from);
            paths.add(end);
        }
        if (!paths.isEmpty()) {
            fx(owner, level, EMBER, owner.m_20182_(),
                    Vec3.f_82478_, Vec3.f_82478_, now, 24,
                    owner.m_20148_(), paths);
        }
    }

    /**
     * Each ember falls 0.45 blocks per tick from its origin. Every tick it tests the segment
     * covered since the last tick, and the first enemy it touches gets a burn and consumes the
     * ember.
     */
    private static void tickEmbers(
            ServerLevel level,
            State s,
            long now
    ) {
        s.embers.removeIf(e -> {
            long age = now - e.start;
            if (!ready(e.owner, level)
                    || (flags(e.owner) & 8) == 0
                    || age > 24L) return true;
            // On the spawn tick the segment would have zero length, so checking waits one tick.
            if (age <= 0L) return false;
            double length =
                    e.origin.m_82554_(e.end);
            Vec3 a =
                    e.origin.m_82520_(
                            0,
                            -Math.min(
                                    length,
                                    (age - 1L) * 0.45
                            ),
                            0
                    );
            Vec3 b =
                    e.origin.m_82520_(
                            0,
                            -Math.min(
                                    length,
                                    age * 0.45
                            ),
                            0
                    );
            // Candidates come from the segment box grown by 0.3 and must also stay within 48
            // blocks of the owner.
            List<LivingEntity> contacts =
                    level.m_6443_(
                            LivingEntity.class,
                            new AABB(a, b)
                                    .m_82400_(0.3),
                            t -> enemy(e.owner, t)
                                    && t.m_20280_(e.owner)
                                    <= 48.0 * 48.0
                    );
            // Sorting by distance to the segment's upper point makes the ember burn the first
            // enemy it reaches while falling.
            contacts.sort(Comparator.comparingDouble(
                    t -> t.m_20238_(a)
            ));
            for (LivingEntity target : contacts) {
                AABB box =
                        target.m_20191_().m_82400_(0.18);
                // A target counts when its box, grown by 0.18, contains either endpoint or is
                // crossed by the segment between them.
                if (!box.m_82390_(a)
                        && !box.m_82390_(b)
                        && box.m_82371_(a, b).isEmpty())
                                continue;
                s.burns.put(
                        target.m_20148_(),
                        new Burn(
                                e.owner,
                                target,
                                now,
                                e.damage
                        )
                );
                fx(
                        e.owner, level, SCORCH,
                        target.m_20182_(),
                        Vec3.f_82478_,
                        new Vec3(
                                target.m_20205_(),
                                target.m_20206_(),
                                0
                        ),
                        now, 10,
                        target.m_20148_(),
                        List.of()
                );
                return true;
            }
            // Once the fall reaches the traced end, the ember is removed.
            return age * 0.45 >= length;
        });
    }

    /**
     * A burn is removed on any tick where DaoCombatMath.burnTick rejects it or the owner, flags or
     * target no longer qualify; otherwise it deals its stored damage that tick.
     */
    private static void tickBurns(
            ServerLevel level,
            State s,
            long now
    ) {
        s.burns.values().removeIf(b -> {
            if (!DaoCombatMath.burnTick(
                    now, b.first
            ) || !ready(b.owner, level)
                    || (flags(b.owner) & 8) == 0
                    || !b.target.m_6084_()
                    || b.target.m_213877_()
                    || b.target.m_9236_() != level
                    || !enemy(b.owner, b.target))
                return true;
            hit(
                    level, b.owner, b.target,
                    BURN_DAMAGE, b.damage
            );
            // A target killed by the burn gets an ash effect sized to its width and height, and
            // the burn ends.
            if (b.target.m_21224_()
                    && !b.target.m_6084_()) {
                fx(
                        b.owner, level, ASH,
                        b.target.m_20182_(),
                        Vec3.f_82478_,
                        new Vec3(
                                b.target.m_20205_(),
                                b.target.m_20206_(),
                                0
                        ),
                        now, 40,
                        b.target.m_20148_(),
                        List.of()
                );
                return true;
            }
            return false;
        });
    }

    /**
     * Entry point for other classes in this package; it deals the riven damage type through the
     * same hit() path.
     */
    static void rivenHit(
            ServerLevel level,
            LivingEntity owner,
            LivingEntity target,
            float amount
    ) {
        hit(
                level, owner, target,
                RIVEN_DAMAGE, amount
        );
    }

    /**
     * Skips non-positive amounts, disallowed pairs and targets allied to the owner. Zeroing the
     * invulnerability counter lets several strikes land in one tick, and the finally block
     * restores both the counter and secondaryDepth even when hurt throws.
     */
    private static void hit(
            ServerLevel level,
            LivingEntity owner,
            LivingEntity target,
            ResourceKey<DamageType> type,
            float amount
    ) {
        if (amount <= 0.0F
                || !AbsoluteDamageService.allowed(owner, target)
                || target.m_7307_(owner))
            return;
        DamageSource source = new DamageSource(
                level.m_9598_()
                        .m_175515_(Registries.f_268580_)
                        .m_246971_(type),
                owner
        );
        int invulnerability = target.f_19802_;
        target.f_19802_ = 0;
        ++secondaryDepth;
        try {
            AbsoluteDamageService.hurt(
                    target,
                    source,
                    amount
            );
        } finally {
            --secondaryDepth;
            target.f_19802_ = invulnerability;
        }
    }

    /**
     * Sends nothing when the owner's visuals are limited to flowers or particles are off in
     * config. Otherwise a single packet carries the level's dimension id and all effect
     * parameters.
     */
    static void fx(
            LivingEntity owner,
            ServerLevel level,
            int kind,
            Vec3 origin,
            Vec3 vector,
            Vec3 extra,
            long start,
            int duration,
            UUID subject,
            List<Vec3> points
    ) {
        if (MyriadVisuals.flowersOnly(owner)
                || !AddonConfig.get().particles())
            return;
        RefiningNetwork.sendDaoFx(
                level,
                new RefiningNetwork.DaoFxPacket(
                        level.m_46472_().m_135782_(),
                        kind,
                        origin,
                        vector,
                        extra,
                        start,
                        duration,
                        subject,
                        points
                )
        );
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            STATES.remove(level);
        }
    }

    /**
     * Resets all static state, including the tick marker and the nesting depth.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        STATES.clear();
        secondaryDepth = 0;
        tickingEntity = null;
    }

    /**
     * Set by beginEntityTick and cleared by endEntityTick; while it holds a slash entity of the
     * attacked level, attackContact ignores the attack.
     */
    private static Entity tickingEntity;

    public static void beginEntityTick(Entity entity) {
        tickingEntity = entity;
    }

    public static void endEntityTick() {
        tickingEntity = null;
    }

    private DaoCombatService() {}
}
