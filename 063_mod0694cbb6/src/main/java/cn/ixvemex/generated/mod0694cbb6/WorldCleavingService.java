/*
 * Runs the cleave skill on the server. start pays the cost, samples the ground along the caster's
 * horizontal facing and broadcasts a packet. updateBounds lets the caster's client replace the
 * blade width and depth soon after the start. tick, called for each level, applies damage. Casts
 * are held one per player and end when the owner dies, is removed or changes level, or after
 * DURATION ticks. From age 1 through IMPACT the sweeping blade can hit every tick; from IMPACT on,
 * every 20 ticks, the rift along the ground also hits.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WorldCleavingService {
    /**
     * The age at which the swing finishes and rift damage begins.
     */
    public static final int IMPACT = 100;
    /**
     * The same 200-tick lifetime the client uses to expire casts.
     */
    public static final int DURATION = 200;
    private static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(Registries.f_268580_, GeneratedMod.id("hongmeng"));
    /**
     * Keyed by owner UUID, so a new start replaces a running cast.
     */
    private static final Map<UUID, Cast> CASTS = new HashMap<>();

    private record Cast(ServerLevel level, ServerPlayer owner, RefiningNetwork.CleavePacket packet, float damage) {}

    public static boolean start(ServerPlayer player) {
        if (!SkillEngine.enabled(player, GeneratedMod.WORLD_CLEAVING)) return false;
        AddonData.Skill skill = AddonData.skill(GeneratedMod.WORLD_CLEAVING);
        // The higher of the config cost and the skill cost is paid.
        int cost = Math.max(AddonConfig.get().cost(), skill.cost());
        if (!SkillEngine.canPay(player, cost)) return false;
        SkillEngine.pay(player, cost);
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        // A look almost straight up or down leaves too little horizontal length, so the yaw
        // direction is used instead.
        if (forward.m_82556_() < .01) forward = Vec3.m_82498_(0, player.m_146908_());
        double length = RefiningService.effectiveRadius(player) * AbilityTuning.CLEAVE_LENGTH.get();
        Vec3 origin = player.m_20182_();
        List<Vec3> ground = new ArrayList<>();
        // Takes 65 samples from origin to length and stops at the first one the level check
        // rejects, so the list can be shorter.
        for (int i = 0; i <= 64; i++) {
            Vec3 p = origin.m_82549_(forward.m_82490_(length * i / 64.0));
            if (!player.m_284548_().m_46805_(BlockPos.m_274446_(p))) break;
            // Casts a ray from 32 above to 96 below against block colliders, ignoring fluids. A
            // hit is lifted .06; a miss keeps the flat point.
            BlockHitResult hit = player.m_284548_().m_45547_(new ClipContext(p.m_82520_(0, 32, 0), p.m_82520_(0, -96, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            ground.add(hit.m_6662_() == HitResult.Type.MISS ? p : hit.m_82450_().m_82520_(0, .06, 0));
        }
        // Width and depth start at 8% and 2% of length until client bounds arrive. The held stack
        // is copied into the packet.
        RefiningNetwork.CleavePacket packet = new RefiningNetwork.CleavePacket(player.m_9236_().m_46472_().m_135782_(),
                player.m_20148_(), origin, forward, length, length * .08, length * .02, player.m_9236_().m_46467_(), player.m_21205_().m_41777_(), List.copyOf(ground));
        CASTS.put(player.m_20148_(), new Cast(player.m_284548_(), player, packet, AbilityTuning.CLEAVE_DAMAGE.scale((float) (skill.damage() * AddonConfig.get().damage()))));
        RefiningNetwork.broadcastCleave(player.m_284548_(), packet);
        SkillEngine.visual(player, false, skill.particles(), skill.sound());
        return true;
    }

    /**
     * Accepts only a report for the current cast in the same level, within 20 ticks of its start,
     * with finite positive sizes no larger than length. For example, with length 30 a width of 6
     * is accepted and 31 is refused.
     */
    public static void updateBounds(ServerPlayer player, long started, double width, double depth) {
        Cast cast = CASTS.get(player.m_20148_());
        if (cast == null || cast.level != player.m_9236_() || cast.packet.started() != started
                || cast.level.m_46467_() - started > 20
                || !Double.isFinite(width) || !Double.isFinite(depth)
                || width <= 0 || depth <= 0 || width > cast.packet.length() || depth > cast.packet.length()) return;
        RefiningNetwork.CleavePacket p = cast.packet;
        // Rebuilt with only width and depth changed, then rebroadcast.
        RefiningNetwork.CleavePacket packet = new RefiningNetwork.CleavePacket(p.dimension(), p.owner(), p.origin(), p.forward(), p.length(), width, depth, p.started(), p.blade(), p.ground());
        CASTS.put(player.m_20148_(), new Cast(cast.level, player, packet, cast.damage));
        RefiningNetwork.broadcastCleave(cast.level, packet);
    }

    public static void tick(ServerLevel level) {
        // Iterates a copy so casts can be removed inside the loop.
        for (Cast cast : new ArrayList<>(CASTS.values())) {
            if (cast.level != level) continue;
            long age = level.m_46467_() - cast.packet.started();
            if (!cast.owner.m_6084_() || cast.owner.m_213877_() || cast.owner.m_9236_() != level || age >= DURATION) {
                // Removes only if this cast is still the one stored for the owner.
                CASTS.remove(cast.owner.m_20148_(), cast);
                continue;
            }
            if (age < 0) continue;
            // Resent every 20 ticks from age 0.
            if (age % 20 == 0) RefiningNetwork.broadcastCleave(level, cast.packet);
            boolean swing = age > 0 && age <= IMPACT;
            // Rift ticks are 100, 120 up to 180; at 100 a target can be hit by both swing and
            // rift.
            boolean rift = age >= IMPACT && (age - IMPACT) % 20 == 0;
            if (!(swing || rift)) continue;
            RefiningNetwork.CleavePacket p = cast.packet;
            Vec3 pivot = p.origin().m_82520_(0, 2, 0);
            Vec3 tip = pivot.m_82549_(WorldCleavingGeometry.direction(p.forward(), age).m_82490_(p.length()));
            // Coarse box around the pivot-to-tip segment, widened by half the cross-section
            // diagonal plus 1. On rift ticks it also covers a box around every ground point.
            AABB area = new AABB(pivot, tip).m_82400_(Math.hypot(p.width(), p.depth()) / 2 + 1);
            double riftWidth = WorldCleavingGeometry.riftWidth(p.length());
            if (rift) for (Vec3 point : p.ground()) area = area.m_82367_(new AABB(point, point).m_82377_(riftWidth, 2, riftWidth));
            DamageSource source = new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DAMAGE), cast.owner);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, t -> t.m_6084_() && !t.m_7307_(cast.owner) && AbsoluteDamageService.allowed(cast.owner, t))) {
                if (swing && WorldCleavingGeometry.bladeHits(p, target.m_20191_(), age)) hit(target, source, cast.damage);
                if (rift && riftHits(p, target.m_20191_(), riftWidth)) hit(target, source, cast.damage);
            }
            if (age == IMPACT && AddonConfig.get().sounds()) level.m_5594_(null, BlockPos.m_274446_(pivot), SoundEvents.f_11913_, SoundSource.PLAYERS, 2, .6F);
        }
    }

    /**
     * Projects the entity box onto forward and side. Each segment then tests the centre against
     * its span and width + halfSide sideways, and finally against a band from .3 below to 2 above
     * the interpolated ground height.
     */
    private static boolean riftHits(RefiningNetwork.CleavePacket p, AABB box, double width) {
        Vec3 center = box.m_82399_();
        Vec3 side = new Vec3(p.forward().f_82481_, 0, -p.forward().f_82479_);
        double halfAlong = (Math.abs(p.forward().f_82479_) * box.m_82362_() + Math.abs(p.forward().f_82481_) * box.m_82385_()) / 2;
        double halfSide = (Math.abs(side.f_82479_) * box.m_82362_() + Math.abs(side.f_82481_) * box.m_82385_()) / 2;
        for (int i = 1; i < p.ground().size(); i++) {
            Vec3 a = p.ground().get(i - 1), b = p.ground().get(i);
            double length = b.m_82546_(a).m_82526_(p.forward()), along = center.m_82546_(a).m_82526_(p.forward());
            if (along < -halfAlong || along > length + halfAlong || Math.abs(center.m_82546_(a).m_82526_(side)) > width + halfSide) continue;
            double t = Math.max(0, Math.min(1, along / Math.max(.001, length)));
            double y = a.f_82480_ + (b.f_82480_ - a.f_82480_) * t;
            if (box.f_82292_ >= y - .3 && box.f_82289_ <= y + 2.0) return true;
        }
        return false;
    }

    private static void hit(LivingEntity target, DamageSource source, float damage) {
        // Non-positive damage deals nothing; otherwise f_19802_ is zeroed before each hit.
        if (damage <= 0) return;
        target.f_19802_ = 0;
        target.m_6469_(source, damage);
    }

    public static void clear() {
        // Drops every cast at once, without any end-of-cast effects.
        CASTS.clear();
    }

    private WorldCleavingService() {
    }
}
