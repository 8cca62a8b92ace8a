/*
 * Runs a skill in which seven summoned swords circle one living target and then strike it one
 * after another. Each cast is kept in a map keyed by the caster's UUID. start finds a target and
 * spawns the swords. Each sword calls strike when it lands. tick, called per owner, drops the cast
 * and its swords once it ends, and remove and clear drop it early. The Cast record is immutable,
 * so every hit writes a new copy back into the map, and at most one cast per player can be active.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SevenArrowsService {
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.m_135785_(Registries.f_268580_, GeneratedMod.id("seven_arrows"));
    /**
     * Holds one entry per casting player. An entry lives from start until the seventh strike, a
     * tick timeout, the target's loss, silencing, or remove/clear.
     */
    private static final Map<UUID, Cast> CASTS = new HashMap<>();
    /**
     * Weak keys let a level's cached damage-type holder go away once nothing else holds that
     * level.
     */
    private static final Map<Object, Holder<DamageType>> TYPE_CACHE = new WeakHashMap<>();

    public static boolean start(ServerPlayer player, ISlashBladeState state) {
        // A second cast is refused while one is still running, so the existing swords and hit mask
        // are never overwritten.
        if (CASTS.containsKey(player.m_20148_())) return false;
        LivingEntity target = lockedTarget(player, state);
        if (target == null) {
            player.m_5661_(Component.m_237115_("message.slashblade_brainhole_sa_se.seven_arrows_no_target"), true);
            return false;
        }
        long started = player.m_284548_().m_46467_();
        // The start time is the world time at casting. Each sword gets the same value, which keeps
        // their launch times and the timeout on one clock.
        Cast cast = new Cast(player.m_20148_(), target.m_20148_(), player.m_9236_().m_46472_(), started);
        CASTS.put(player.m_20148_(), cast);
        int color = state.getColorCode();
        for (int i = 0; i < 7; i++) {
            var sword = GeneratedMod.SEVEN_ARROWS_SWORD_ENTITY.get().m_20615_(player.m_284548_());
            // If a sword cannot be created it is simply skipped, so fewer than seven may fly and
            // the cast can then only end by timeout or loss of target.
            if (sword == null) continue;
            sword.configure(player.m_20148_(), target.m_20148_(), i, started, color);
            sword.setShooter(player);
            // The seven swords are spread evenly on a circle of radius 2.15 at 3.1 above the
            // target's height. For example, i = 1 gives 2π/7 ≈ 0.898 rad ≈ 51.43°.
            double angle = i * (Math.PI * 2D / 7D);
            sword.m_7678_(target.m_20185_() + Math.cos(angle) * 2.15D, target.m_20186_() + target.m_20206_() + 3.1D, target.m_20189_() + Math.sin(angle) * 2.15D, (float) Math.toDegrees(-angle), 90.0F);
            player.m_284548_().m_7967_(sword);
        }
        player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 0.75F, 1.45F);
        player.m_5661_(Component.m_237115_("message.slashblade_brainhole_sa_se.seven_arrows_start"), true);
        return true;
    }

    public static void strike(ServerPlayer owner, LivingEntity target, int index) {
        Cast cast = CASTS.get(owner.m_20148_());
        // Strikes from stale swords, swords aimed at another target, or swords hitting a dead
        // target are ignored.
        if (cast == null || !cast.target().equals(target.m_20148_()) || !target.m_6084_()) return;
        DaoAuthorityService.recordAttack(owner, target);
        // The attack is recorded before the silence check, so even a silenced caster registers the
        // attack. The cast and all its swords are then removed.
        if (QiBanService.isSilenced(owner)) { remove(owner); return; }
        // Each index owns one bit of hitMask. Index 3 gives bit 8: a mask of 1 becomes 9, and a
        // second strike with index 3 finds the bit set and returns.
        int bit = 1 << index;
        if ((cast.hitMask() & bit) != 0) return;
        cast = new Cast(cast.owner(), cast.target(), cast.dimension(), cast.started(), cast.hitMask() | bit);
        CASTS.put(owner.m_20148_(), cast);
        float damage = target.m_21233_() * AbilityTuning.ARROWS_RATIO.asFloat();
        var source = source(target, owner);
        // Damage scales with a value read from the target times ARROWS_RATIO. It is skipped when
        // that product is not positive or ThreeFlowersService.ultimate protects the target, but
        // feedback, particles and sound still play.
        if (damage > 0F && !ThreeFlowersService.ultimate(target)) AbsoluteDamageService.forceApply(target, source, damage, owner);
        AbsoluteHitService.feedback(owner, target);
        owner.m_284548_().m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.65D, target.m_20189_(), 22, 0.35D, 0.55D, 0.35D, 0.04D);
        // Pitch rises by 0.06 per index, from 0.75 for index 0 to 1.11 for index 6.
        owner.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12514_, SoundSource.PLAYERS, 0.9F, 0.75F + index * 0.06F);
        // The cast ends on the index-6 strike whether or not the earlier swords hit.
        if (index == 6) CASTS.remove(owner.m_20148_());
    }

    public static void tick(ServerPlayer owner) {
        Cast cast = CASTS.get(owner.m_20148_());
        if (cast == null) return;
        // The limit of 170 ticks leaves room past the last sword's forced strike, which the sword
        // entity triggers at most 150 ticks after the cast starts.
        if (!owner.m_6084_() || owner.m_9236_().m_46472_() != cast.dimension() || owner.m_284548_().m_46467_() - cast.started() > 170L) {
            CASTS.remove(owner.m_20148_());
            discardSwords(owner, cast.target());
            return;
        }
        Entity entity = owner.m_284548_().m_8791_(cast.target());
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
            CASTS.remove(owner.m_20148_());
            discardSwords(owner, cast.target());
        }
    }

    /**
     * Uses the blade's locked target if it is within range and allowed. Otherwise it casts a ray
     * from the eyes along the look direction. Among allowed entities whose box, grown by 0.75, the
     * ray crosses, it picks the one whose hit point is nearest. Distances are compared squared, so
     * a range of 16 compares against 256.
     */
    private static LivingEntity lockedTarget(ServerPlayer player, ISlashBladeState state) {
        double LOCK_RANGE = AbilityTuning.ARROWS_RANGE.get();
        LivingEntity locked = AbsoluteDamageService.target(state.getTargetEntity(player.m_9236_()));
        if (locked != null && player.m_20280_(locked) <= LOCK_RANGE * LOCK_RANGE && AbsoluteDamageService.allowed(player, locked)) return locked;
        Vec3 start = player.m_146892_(), end = start.m_82549_(player.m_20154_().m_82490_(LOCK_RANGE));
        LivingEntity best = null;
        double bestDistance = LOCK_RANGE * LOCK_RANGE;
        // The search box is the player's box swept along the look vector and grown by 3 on each
        // side, which keeps the candidate list small before the per-entity ray test.
        for (LivingEntity candidate : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82369_(player.m_20154_().m_82490_(LOCK_RANGE)).m_82400_(3.0D), target -> AbsoluteDamageService.allowed(player, target))) {
            Optional<Vec3> hit = candidate.m_20191_().m_82400_(0.75D).m_82371_(start, end);
            if (hit.isEmpty()) continue;
            double distance = start.m_82557_(hit.get());
            if (distance < bestDistance) { bestDistance = distance; best = candidate; }
        }
        return best;
    }

    private static DamageSource source(LivingEntity target, LivingEntity owner) {
        // The holder is looked up from the target level's registry once per level, then reused.
        Holder<DamageType> holder = TYPE_CACHE.computeIfAbsent(target.m_9236_(), level -> target.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DAMAGE_TYPE));
        return new DamageSource(holder, owner, owner, target.m_20182_());
    }
    private static void discardSwords(ServerPlayer owner, UUID target) {
        // Only swords within 128 blocks of the owner are found here. Any farther ones discard
        // themselves in their own tick once the owner or target is gone.
        owner.m_284548_().m_45976_(SevenArrowsSwordEntity.class, owner.m_20191_().m_82400_(128.0D)).stream().filter(e -> e.getShooter() == owner && target.equals(e.targetId())).forEach(Entity::m_146870_);
    }
    public static void remove(ServerPlayer player) { Cast cast = CASTS.remove(player.m_20148_()); if (cast != null) discardSwords(player, cast.target()); }
    public static void clear() { CASTS.clear(); TYPE_CACHE.clear(); }
    private SevenArrowsService() {}
    /**
     * The four-argument constructor starts a cast with an empty hit mask.
     */
    private record Cast(UUID owner, UUID target, ResourceKey<Level> dimension, long started, int hitMask) {
        private Cast(UUID owner, UUID target, ResourceKey<Level> dimension, long started) { this(owner, target, dimension, started, 0); }
    }
}
