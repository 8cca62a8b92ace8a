/*
 * Runs the server-side effects of two Curios accessories: a sigil that places light steps under a
 * falling player, and a relic that keeps orbiting lights which block or fire at projectiles and
 * enemies. Event listeners registered in init feed a per-player State, which is created lazily by
 * state(). Only the relic's ready times and pause value are written to the player's persistent
 * data, through save(). Player ticks build step chains, trail particles and the orbit entity.
 * Entity ticks, projectile impacts and incoming damage each try interception, and each
 * interception spends one light through intercept().
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import top.theillusivec4.curios.api.CuriosApi;

public final class AccessoryEffects {
    /**
     * Persistent-data key for a compound holding the "Ready" long array and the "Pause" long.
     */
    private static final String SAVE = "terraria_echoes:night_glow";
    /**
     * Runtime state per player. The map is weakly keyed, so an entry can also vanish once its
     * player object is unreachable. Logout and clone remove entries directly.
     */
    private static final Map<Player, State> STATES = new WeakHashMap<>();
    /**
     * Entities discarded by intercept. incoming cancels any damage whose direct source is one of
     * them, so a projectile that still deals damage after being discarded does nothing.
     */
    private static final Set<Entity> INTERCEPTED = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Extra entity types that projectile() treats as interceptable, on top of the built-in class
     * checks and the common "c:projectiles" tag.
     */
    private static final TagKey<EntityType<?>> EXTRA = TagKey.create(Registries.ENTITY_TYPE, GeneratedMod.id("interceptable_projectiles"));
    private static final TagKey<EntityType<?>> COMMON = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("c", "projectiles"));
    /**
     * Seven RGB colours. The bridge ribbon gives colour i the lateral offset i - 3, so the seven
     * lanes sit centred on the path, from -3 to +3.
     */
    private static final int[] COLORS = {0xFF668F, 0xFFA65E, 0xFFE781, 0x84FFBD, 0x7CEEFF, 0xAAABFF, 0xE39AFF};

    /**
     * Mutable per-player data. Only ready and pause survive through save; everything else resets
     * when the State is rebuilt.
     */
    private static final class State {
        long[] ready;
        long pause;
        /**
         * The very negative starting tick values can never equal the current game time, so the
         * first createStep or volley call always passes its once-per-tick check. Starting
         * equipmentAt at Long.MIN_VALUE forces the first refreshEquipment to query Curios.
         */
        long lastStep = -4611686018427387904L, lastVolley = -4611686018427387904L, equipmentAt = Long.MIN_VALUE;
        boolean sigilEquipped, relicEquipped;
        int chain;
        UUID lastLanded;
        final Set<UUID> visitedSteps = new HashSet<>();
        Vec3 previous;
        RelicOrbitEntity orbit;
        final Deque<LightStepEntity> steps = new ArrayDeque<>();

        /**
         * Copies the compound from a second legacy key into SAVE only when SAVE is absent, then
         * always deletes the legacy key. The saved data is therefore read from SAVE alone.
         */
        State(Player p) {
            CompoundTag data = p.getPersistentData();
            String old = "empress_of_light:night_glow";
            if (!data.contains(SAVE) && data.contains(old)) {
                data.put(SAVE, data.getCompound(old).copy());
            }
            data.remove(old);
            CompoundTag tag = data.getCompound(SAVE);
            // A missing tag yields an empty array, so copyOf pads it with zeros up to relicLights
            // entries. A longer saved array is truncated to that length.
            ready = Arrays.copyOf(tag.getLongArray("Ready"), ContentConfig.current.relicLights);
            pause = tag.getLong("Pause");
        }
    }

    private AccessoryEffects(){}

    /**
     * Curios checks and the event hooks below run on the game's main bus. Only the network
     * registration goes on the mod bus passed in.
     */
    public static void init(IEventBus bus) {
        bus.addListener(AccessoryNetwork::register);
        NeoForge.EVENT_BUS.addListener(AccessoryEffects::playerTick);
        NeoForge.EVENT_BUS.addListener(AccessoryEffects::projectileTick);
        NeoForge.EVENT_BUS.addListener(AccessoryEffects::impact);
        NeoForge.EVENT_BUS.addListener(AccessoryEffects::incoming);
        NeoForge.EVENT_BUS.addListener(AccessoryEffects::fall);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) {
                // Sends the enabled flags to each joining player, so that client-side hasSigil and
                // hasRelic respect the server's configuration.
                PacketDistributor.sendToPlayer(p, new AccessoryNetwork.Settings(ContentConfig.current.sigilEnabled, ContentConfig.current.relicEnabled));
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            State s = STATES.remove(e.getEntity());
            if (s != null) {
                cleanup(s);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            // Unlike logout, a dimension change keeps the State in the map. Cleanup drops the step
            // and orbit entities, but ready and pause are kept.
            State s = STATES.get(e.getEntity());
            if (s != null) {
                cleanup(s);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone e) -> {
            // The original player's State is saved before it is dropped, so the copy made below
            // carries its latest ready and pause values.
            State s = STATES.remove(e.getOriginal());
            if (s != null) {
                save(e.getOriginal(), s);
                cleanup(s);
            }
            if (e.getOriginal().getPersistentData().contains(SAVE)) {
                e.getEntity().getPersistentData().put(SAVE, e.getOriginal().getPersistentData().getCompound(SAVE).copy());
            }
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> {
            STATES.clear();
            INTERCEPTED.clear();
        });
    }

    /**
     * Resizes ready when relicLights changes at runtime. Each new slot becomes ready one regen
     * period after the previous one, counted from the later of now and pause. Example: old length
     * 2, relicLights 4, now 100, pause 50, relicRegen 40 gives base 100, ready[2] = 140 and
     * ready[3] = 180. Shrinking only truncates the array.
     */
    private static State state(Player p) {
        State s = STATES.computeIfAbsent(p, State::new);
        if (s.ready.length != ContentConfig.current.relicLights) {
            int old = s.ready.length;
            s.ready = Arrays.copyOf(s.ready, ContentConfig.current.relicLights);
            long base = Math.max(p.level().getGameTime(), s.pause);
            for (int i = old; i < s.ready.length; i++) {
                s.ready[i] = base + (i - old + 1L) * ContentConfig.current.relicRegen;
            }
            save(p, s);
        }
        return s;
    }

    private static void save(Player p, State s) {
        CompoundTag tag = new CompoundTag();
        tag.putLongArray("Ready", s.ready);
        tag.putLong("Pause", s.pause);
        p.getPersistentData().put(SAVE, tag);
    }

    /**
     * Returns true only for a copy worn in a non-cosmetic, active slot. A player without a Curios
     * inventory counts as not wearing it.
     */
    private static boolean equipped(Player p, Item item) {
        return CuriosApi.getCuriosInventory(p).map(h -> h.findCurios(item).stream().anyMatch(r -> !r.slotContext().cosmetic()
                && h.isSlotActive(r.slotContext().identifier(), r.slotContext().index()))).orElse(false);
    }

    /**
     * Caches both lookups per game tick, so the many hasSigil and hasRelic calls made in one tick
     * query Curios only once.
     */
    private static void refreshEquipment(Player p, State s) {
        long now = p.level().getGameTime();
        if (s.equipmentAt == now) {
            return;
        }
        s.equipmentAt = now;
        s.sigilEquipped = equipped(p, GeneratedMod.SIGIL.get());
        s.relicEquipped = equipped(p, GeneratedMod.RELIC.get());
    }

    /**
     * The client has no State, so it combines the flag sent at login with a live slot check. The
     * server uses the config switch and the tick cache.
     */
    public static boolean hasSigil(Player p) {
        if (p.level().isClientSide) {
            return AccessoryNetwork.clientSigil && equipped(p, GeneratedMod.SIGIL.get());
        }
        if (!ContentConfig.current.sigilEnabled) {
            return false;
        }
        State s = state(p);
        refreshEquipment(p, s);
        return s.sigilEquipped;
    }

    public static boolean hasRelic(Player p) {
        if (p.level().isClientSide) {
            return AccessoryNetwork.clientRelic && equipped(p, GeneratedMod.RELIC.get());
        }
        if (!ContentConfig.current.relicEnabled) {
            return false;
        }
        State s = state(p);
        refreshEquipment(p, s);
        return s.relicEquipped;
    }

    private static boolean eligible(Player p) {
        return p.isAlive() && !p.isSpectator();
    }

    /**
     * Places at most one step per tick, and only while the player is airborne, not riding and not
     * flying. A step whose box overlaps blocks is dropped before it is ever added.
     */
    public static void createStep(ServerPlayer p) {
        if (!eligible(p) || !hasSigil(p) || p.onGround() || p.isPassenger() || p.getAbilities().flying) {
            return;
        }
        State s = state(p);
        long now = p.level().getGameTime();
        if (now == s.lastStep) {
            return;
        }
        s.lastStep = now;
        LightStepEntity step = new LightStepEntity(GeneratedMod.LIGHT_STEP.get(), p.level());
        step.configure(p);
        if (p.level().getBlockCollisions(step, step.getBoundingBox()).iterator().hasNext()) {
            return;
        }
        // Pruning removed steps first means the limit counts only live ones. With stepMaximum 3
        // and three live steps, the oldest is discarded to make room.
        s.steps.removeIf(Entity::isRemoved);
        while (s.steps.size() >= ContentConfig.current.stepMaximum) {
            s.steps.removeFirst().discard();
        }
        if (p.serverLevel().addFreshEntity(step)) {
            s.steps.addLast(step);
            // A falling player is stopped on the new step by zeroing vertical speed and fall
            // distance. hurtMarked makes the server push that velocity to the client.
            if (p.getDeltaMovement().y < 0) {
                p.fallDistance = 0F;
                p.setDeltaMovement(p.getDeltaMovement().multiply(1, 0, 1));
                p.hurtMarked = true;
            }
        }
    }

    /**
     * Runs after each server player tick. It handles step landing and chain counting, trail
     * particles, and keeping the relic orbit entity alive. An ineligible player (dead or
     * spectating) loses all spawned entities.
     */
    private static void playerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        State s = state(p);
        long now = p.level().getGameTime();
        if (!eligible(p)) {
            cleanup(s);
            return;
        }
        // Drops tracked steps that were removed or left behind in another level, so the deque only
        // holds steps the player can use.
        s.steps.removeIf(e -> e.isRemoved() || e.level() != p.level());
        if (hasSigil(p)) {
            LightStepEntity landed = null;
            for (LightStepEntity step : p.level().getEntitiesOfClass(LightStepEntity.class, p.getBoundingBox().inflate(0.05, 0.18, 0.05))) {
                double top = step.getBoundingBox().maxY;
                // A landing needs the feet within 0.04 below to 0.09 above the step top, and a
                // vertical speed of at most 0.08, so a player still rising fast does not count.
                if (p.getY() >= top - 0.04 && p.getY() <= top + 0.09 && p.getDeltaMovement().y <= 0.08) {
                    landed = step;
                    break;
                }
            }
            if (landed != null) {
                p.fallDistance = 0F;
                // The chain grows only on a step different from the last one landed on and never
                // visited in this chain, and it stops at bridgeSteps. Bouncing on one step cannot
                // inflate it.
                if (!landed.getUUID().equals(s.lastLanded)) {
                    if (s.chain < TuningConfig.current.bridgeSteps && s.visitedSteps.add(landed.getUUID())) {
                        s.chain++;
                    }
                    s.lastLanded = landed.getUUID();
                }
            } else if (p.onGround() || p.isInWater() || p.isInLava() || p.onClimbable()) {
                s.chain = 0;
                s.lastLanded = null;
                s.visitedSteps.clear();
            }
            // Below the bridge threshold, one small dust puff is sent every third tick while
            // moving. The colour index advances every three ticks: now = 9 gives 9 / 3 = 3, so
            // COLORS[3].
            if (TuningConfig.current.bridgeParticles && s.chain < TuningConfig.current.bridgeSteps && now % 3L == 0L && s.previous != null
                    && p.position().distanceToSqr(s.previous) > 0.002D) {
                int color = COLORS[Math.floorMod(now / 3L, COLORS.length)];
                // Unpacks 0xRRGGBB into 0 to 1 float channels for the dust colour.
                p.serverLevel().sendParticles(new DustParticleOptions(new Vector3f(((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F, (color & 255) / 255F), .45F), p.getX(), p.getY() + .08, p.getZ(), 1, 0.02, 0, 0.02, 0);
            }
            // At the threshold, a seven-lane ribbon is drawn from last tick's position. Moves of 4
            // blocks or more (squared distance 16) are skipped, so teleports do not draw long
            // lines.
            if (TuningConfig.current.bridgeParticles && s.chain >= TuningConfig.current.bridgeSteps && s.previous != null && p.position().distanceToSqr(s.previous) > 0.002D
                    && p.position().distanceToSqr(s.previous) < 16.0D) {
                Vec3 d = p.position().subtract(s.previous);
                // side is the horizontal perpendicular of the motion, 0.1 long, so lanes fall at
                // -0.3 to +0.3. j samples the segment at fractions 0, 1/3 and 2/3.
                Vec3 side = new Vec3(-d.z, 0, d.x).normalize().scale(0.10D);
                for (int j = 0; j < 3; j++) {
                    for (int i = 0; i < COLORS.length; i++) {
                        Vec3 pt = s.previous.lerp(p.position(), j / 3.0D).add(side.scale(i - 3)).add(0, .05, 0);
                        int color = COLORS[i];
                        p.serverLevel().sendParticles(new DustParticleOptions(new Vector3f(((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F, (color & 255) / 255F), .70F), pt.x, pt.y, pt.z, 1, 0, 0, 0, 0);
                    }
                }
            }
        } else {
            for (LightStepEntity step : s.steps) {
                step.discard();
            }
            s.steps.clear();
            s.chain = 0;
            s.lastLanded = null;
            s.visitedSteps.clear();
        }
        // Stored after both particle checks, which compare against the previous tick's position.
        s.previous = p.position();
        if (hasRelic(p)) {
            // Replaces an orbit that is missing, removed or in another level. A stale one is
            // discarded first, so no duplicate remains.
            if (s.orbit == null || s.orbit.isRemoved() || s.orbit.level() != p.level()) {
                if (s.orbit != null) {
                    s.orbit.discard();
                }
                s.orbit = new RelicOrbitEntity(GeneratedMod.RELIC_ORBIT.get(), p.level());
                s.orbit.configure(p);
                p.serverLevel().addFreshEntity(s.orbit);
            }
            // Refreshed every tick with the mask AccessoryMath derives from ready, now and pause.
            s.orbit.sync(AccessoryMath.mask(s.ready, now, s.pause));
        } else if (s.orbit != null) {
            s.orbit.discard();
            s.orbit = null;
        }
    }

    /**
     * Cancels fall damage while the player is on one of the light steps. The vertical window here
     * is 0.05 below to 0.10 above the step top, slightly wider than the landing check.
     */
    private static void fall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        for (LightStepEntity step : p.level().getEntitiesOfClass(LightStepEntity.class, p.getBoundingBox().inflate(0.02, 0.15, 0.02))) {
            double top = step.getBoundingBox().maxY;
            if (p.getY() >= top - 0.05 && p.getY() <= top + 0.10) {
                p.fallDistance = 0F;
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Removes every spawned entity and resets chain tracking. ready and pause are left untouched,
     * so relic charge survives cleanup.
     */
    private static void cleanup(State s) {
        for (LightStepEntity step : s.steps) {
            step.discard();
        }
        s.steps.clear();
        s.chain = 0;
        s.lastLanded = null;
        s.visitedSteps.clear();
        s.previous = null;
        if (s.orbit != null) {
            s.orbit.discard();
            s.orbit = null;
        }
    }

    /**
     * Rules out the owner, dead entities, spectators, allies in either direction, tame pets,
     * inactive golem bodies or parts, and every player. What remains counts as an enemy if it is
     * an Enemy, a mob targeting the owner or one of the owner's allies, or the mob that last hurt
     * the owner.
     */
    public static boolean enemy(Player owner, LivingEntity target) {
        if (target == owner || !target.isAlive() || target.isSpectator() || owner.isAlliedTo(target) || target.isAlliedTo(owner)) {
            return false;
        }
        if (target instanceof TamableAnimal pet && pet.isTame()) {
            return false;
        }
        if (target instanceof GolemBody golem && (golem.phase() == 1 || !golem.canFight())) {
            return false;
        }
        if (target instanceof GolemPart part && (part.detached() || part.owner() == null || !part.owner().canFight())) {
            return false;
        }
        if (target instanceof Player) {
            return false;
        }
        return target instanceof Enemy
                || target instanceof Mob mob && (mob.getTarget() != null && (mob.getTarget() == owner || owner.isAlliedTo(mob.getTarget())))
                || owner.getLastHurtByMob() == target;
    }

    /**
     * Filters the box to a true sphere of the given radius. It requires a clear line from origin
     * to the target's centre through collider blocks, ignoring fluids, and returns the closest
     * match or null.
     */
    public static LivingEntity nearestEnemy(Player p, Vec3 origin, double radius) {
        return p.level().getEntitiesOfClass(LivingEntity.class, new AABB(origin,origin).inflate(radius),
                        e -> enemy(p,e) && e.distanceToSqr(origin) <= radius*radius
                                && p.level().clip(new ClipContext(origin,e.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,p)).getType()==HitResult.Type.MISS)
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(origin))).orElse(null);
    }

    /**
     * Fires relic lights while the player is sneaking, at most once per tick. Each set bit i of
     * the mask from AccessoryMath.volley fires light i.
     */
    public static void volley(ServerPlayer p) {
        if (!eligible(p) || !p.isShiftKeyDown() || !hasRelic(p)) {
            return;
        }
        State s = state(p);
        long now = p.level().getGameTime();
        if (now == s.lastVolley) {
            return;
        }
        s.lastVolley = now;
        if (s.orbit != null) {
            // Syncs the orbit before computing the volley, so it shows the charge state of this
            // tick.
            s.orbit.sync(AccessoryMath.mask(s.ready, now, s.pause));
        }
        long mask = AccessoryMath.volley(s.ready, now, s.pause, ContentConfig.current.relicPause, ContentConfig.current.relicRegen);
        // A zero mask fires nothing and leaves pause and the saved data unchanged.
        if (mask == 0) {
            return;
        }
        s.pause = now + ContentConfig.current.relicPause;
        save(p, s);
        for (int i = 0; i < s.ready.length; i++) {
            if ((mask & (1L << i)) != 0) {
                // Each bolt starts at its light's orbit position, on a radius capped at 1.3. For
                // example, relicRadius 1.0 gives 0.65, while 3.0 gives 1.95, which is capped to
                // 1.3.
                Vec3 pos = p.position().add(RelicOrbitEntity.offset(now, i, s.ready.length, Math.min(1.3D, ContentConfig.current.relicRadius * 0.65D), p.getYRot()));
                LivingEntity target = nearestEnemy(p, pos, TuningConfig.current.relicTargetRange);
                // With no visible enemy in range, the bolt flies along the player's look
                // direction.
                Vec3 direction = target == null ? p.getLookAngle() : target.getBoundingBox().getCenter().subtract(pos).normalize();
                AccessoryBoltEntity.fireRelic(p.serverLevel(), p, pos, direction, target, (float) ContentConfig.current.relicDamage, ContentConfig.current.relicTracking, i);
            }
        }
        if (s.orbit != null) {
            // After firing, the orbit is synced with an empty mask and the extra flag set.
            s.orbit.sync(0L, true);
        }
    }

    /**
     * Counts vanilla projectiles and non-living traceable entities. It also counts certain boss
     * hazards in specific kinds or states, and any type in either tag.
     */
    private static boolean projectile(Entity e) {
        return e instanceof Projectile || (e instanceof TraceableEntity && !(e instanceof LivingEntity))
                || (e instanceof LightShotEntity shot && (shot.kind() < 3 && shot.delay() <= 0))
                || (e instanceof GolemHazard stone && (stone.kind() == 0 && stone.clock() >= stone.delay()))
                || (e instanceof InteractiveHazardEntity hazard && hazard.kind() == 1)
                || e.getType().is(EXTRA)
                || e.getType().is(COMMON);
    }

    /**
     * Traceable entities report their owner and light shots report their boss. Any other entity
     * yields null, so it can never shatter a step here.
     */
    private static Entity owner(Entity e) {
        if (e instanceof TraceableEntity trace) {
            return trace.getOwner();
        }
        if (e instanceof LightShotEntity shot) {
            return shot.boss();
        }
        return null;
    }

    /**
     * Runs before each server-side entity tick, so a caught projectile is removed before it moves.
     */
    private static void projectileTick(EntityTickEvent.Pre event) {
        Entity e = event.getEntity();
        if (!(e.level() instanceof ServerLevel world) || e.isRemoved() || !projectile(e)) {
            return;
        }
        // A player's own projectiles can shatter that player's light steps before any relic interception.
        Vec3 from = e.position();
        Vec3 to = from.add(e.getDeltaMovement());
        Entity owner = owner(e);
        if (owner instanceof Player) {
            // The path is cut at the first block collider. Only steps owned by the projectile's
            // owner, near that reachable segment, are candidates.
            Vec3 reachable = world.clip(new ClipContext(from,to,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,e)).getLocation();
            // Order the owner's steps by contact time along the reachable path.
            List<LightStepEntity> steps = world.getEntitiesOfClass(LightStepEntity.class, new AABB(from,reachable).inflate(0.3D),
                    candidate -> owner.getUUID().equals(candidate.ownerId()));
            steps.sort(Comparator.comparingDouble(candidate ->
                    LightShotEntity.intersection(from, reachable, candidate.getBoundingBox(), 0.1D)));
            for (LightStepEntity step : steps) {
                // The first step the path actually crosses that agrees to shatter consumes the
                // projectile and cancels its tick.
                if (Double.isFinite(LightShotEntity.intersection(from,reachable,step.getBoundingBox(),0.1D)) && step.shatter(owner)) { e.discard(); event.setCanceled(true); return; }
            }
        }
        // One movement can pass several players; the nearest eligible relic owner intercepts first.
        double r = ContentConfig.current.relicRadius;
        // The box is grown by the relic radius plus one block, so players whose relic radius
        // reaches the path are found.
        List<ServerPlayer> players = world.getEntitiesOfClass(ServerPlayer.class, new AABB(from,to).inflate(r + 1.0D),
                candidate -> eligible(candidate) && hasRelic(candidate));
        players.sort(Comparator.comparingDouble(candidate -> LightShotEntity.intersection(
                from, to, candidate.getBoundingBox(), r)));
        for (ServerPlayer p : players) {
            Vec3 center = p.getBoundingBox().getCenter();
            Vec3 toward = center.subtract(from);
            Vec3 velocity = e.getDeltaMovement();
            // Players the projectile is not moving toward are skipped, so a shot already past
            // someone is not caught.
            if (!AccessoryMath.approaching(toward.x, toward.y, toward.z, velocity.x, velocity.y, velocity.z)) {
                continue;
            }
            // The player's box is widened by the relic radius plus half the projectile width. A
            // non-finite result means the path misses that zone.
            double entry = LightShotEntity.intersection(from, to, p.getBoundingBox(),
                    r + e.getBbWidth() * 0.5D);
            if (!Double.isFinite(entry)) {
                continue;
            }
            // Solid terrain between the player and the contact point, or along the path, blocks interception.
            Vec3 contact = from.lerp(to, entry);
            if (world.clip(new ClipContext(center,contact,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)).getType() != HitResult.Type.MISS
                    || world.clip(new ClipContext(from,contact,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,e)).getType() != HitResult.Type.MISS) {
                continue;
            }
            // The first player, in sorted order, who has a light to spend wins. Those without one
            // fall through to the next player.
            if (intercept(p, e)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Syncs the orbit, then spends one light through AccessoryMath.consume. A negative result
     * means no light is available, so the projectile is left alone. On success the projectile is
     * recorded in INTERCEPTED before being discarded, and the changed ready times are saved.
     */
    private static boolean intercept(ServerPlayer p, Entity projectile) {
        State s = state(p);
        long now = p.level().getGameTime();
        if (s.orbit != null) {
            s.orbit.sync(AccessoryMath.mask(s.ready,now,s.pause));
        }
        if (AccessoryMath.consume(s.ready,now,s.pause,ContentConfig.current.relicRegen) < 0) {
            return false;
        }
        INTERCEPTED.add(projectile);
        projectile.discard();
        save(p,s);
        if (s.orbit != null) {
            s.orbit.sync(AccessoryMath.mask(s.ready,now,s.pause));
        }
        return true;
    }

    /**
     * Only entity hits are handled. A hit light step shatters with the projectile's owner, and a
     * hit relic wearer gets one interception attempt. Block hits pass through.
     */
    private static void impact(ProjectileImpactEvent event) {
        if (event.getProjectile().level().isClientSide) {
            return;
        }
        if (event.getRayTraceResult() instanceof EntityHitResult hit) {
            if (hit.getEntity() instanceof LightStepEntity step && step.shatter(event.getProjectile().getOwner())) {
                event.getProjectile().discard();
                event.setCanceled(true);
            } else if (hit.getEntity() instanceof ServerPlayer p && eligible(p) && hasRelic(p) && intercept(p, event.getProjectile())) {
                event.setCanceled(true);
            }
        }
    }

    private static void incoming(LivingIncomingDamageEvent event) {
        Entity direct = event.getSource().getDirectEntity();
        // Damage from an already intercepted entity is cancelled whoever the target is.
        if (direct != null && INTERCEPTED.contains(direct)) {
            event.setCanceled(true);
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer p) || !eligible(p) || !hasRelic(p)) {
            return;
        }
        // Only non-living direct sources are considered. They must be recognised projectiles or
        // damage typed as a projectile, and self-inflicted damage is excluded.
        if (direct == null || direct == p || direct instanceof LivingEntity || (!projectile(direct) && !event.getSource().is(DamageTypeTags.IS_PROJECTILE))) {
            return;
        }
        // A successful interception here spends a light and cancels the damage in the same step.
        if (INTERCEPTED.contains(direct) || intercept(p, direct)) {
            event.setCanceled(true);
        }
    }
}
