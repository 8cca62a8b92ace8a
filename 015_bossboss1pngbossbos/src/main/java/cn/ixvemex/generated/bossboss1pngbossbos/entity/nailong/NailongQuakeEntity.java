/*
 * Runs a short area skill around the owning beast. On its first server tick it applies an effect
 * to living entities within 20 blocks. At tick 6 it strikes with 20 pillars, then removes itself
 * after LIFETIME. The pillar layout comes from a synced seed and a synced target anchor, so server
 * and client compute the same points. Until the strike, the anchor is refreshed from the target's
 * live position, and every change to the seed, target or anchor clears the cached layout. A set of
 * hit UUIDs ensures each entity takes pillar damage at most once.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 地震：巨像周围的目标先被施加虚弱，随后在周围和目标脚边立起 20 根石柱造成伤害。
 */
public final class NailongQuakeEntity extends NailongFieldEntity {

    /**
     * RING_TICKS is how long ringRadius takes to reach full size. LIFETIME is the tick count after
     * which both sides remove the entity.
     */
    public static final int RING_TICKS = 20;
    public static final int SIGIL_TICKS = 40;
    public static final int PILLAR_TICKS = 24;
    public static final int LIFETIME = 44;

    private static final EntityDataAccessor<Integer> DATA_SEED
            = SynchedEntityData.m_135353_(NailongQuakeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Holds the target's entity id, or -1 for no target. -1 also tells focusPos to skip the
     * target-centred pillars.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET
            = SynchedEntityData.m_135353_(NailongQuakeEntity.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Vector3f> DATA_ANCHOR
            = SynchedEntityData.m_135353_(NailongQuakeEntity.class, EntityDataSerializers.f_268676_);

    /**
     * UUIDs of entities already struck. An entity standing in several overlapping pillars is
     * damaged only once.
     */
    private final Set<UUID> pillarHits = new HashSet<>();
    private boolean appliedWeakness;
    /**
     * Cached layout. It is nulled whenever the anchor or synced inputs change, so the next
     * pillars() call rebuilds it.
     */
    private Vec3[] cachedPillars;

    public NailongQuakeEntity(EntityType<? extends NailongQuakeEntity> type, Level level) {
        super(type, level);
    }

    public static NailongQuakeEntity spawn(ServerLevel level, NailongBeast beast) {
        NailongQuakeEntity quake = new NailongQuakeEntity(NailongSkillEntities.QUAKE.get(), level);
        quake.m_6034_(beast.m_20185_(), beast.m_20186_(), beast.m_20189_());
        quake.setOwnerId(beast.m_19879_());
        quake.f_19804_.m_135381_(DATA_SEED, level.f_46441_.m_188502_());
        LivingEntity focus = beast.m_5448_();
        // A target is recorded only when alive and within 20 blocks, since the squared distance
        // must be at most 400. Otherwise all 20 pillars spread around the quake itself.
        if (focus != null && focus.m_6084_() && focus.m_20280_(beast) <= 400.0) {
            quake.f_19804_.m_135381_(DATA_TARGET, focus.m_19879_());
            Vec3 feet = focus.m_20182_();
            quake.f_19804_.m_135381_(DATA_ANCHOR,
                    new Vector3f((float) feet.f_82479_, (float) feet.f_82480_, (float) feet.f_82481_));
        } else {
            quake.f_19804_.m_135381_(DATA_TARGET, -1);
        }
        level.m_7967_(quake);

        level.m_6263_(null, beast.m_20185_(), beast.m_20186_(), beast.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 1.8F, 0.55F);
        level.m_6263_(null, beast.m_20185_(), beast.m_20186_(), beast.m_20189_(),
                SoundEvents.f_12057_, SoundSource.HOSTILE, 1.4F, 0.4F);
        return quake;
    }

    public int seed() {
        return f_19804_.m_135370_(DATA_SEED);
    }

    /** 20 根石柱的稳定位置，由同步的种子生成。 */
    public Vec3[] pillars() {
        if (cachedPillars != null) return cachedPillars;
        // The seed is widened as unsigned, so negative synced ints still give one fixed Random
        // sequence. The draw order in the loop must stay the same on both sides, or the layouts
        // diverge.
        Random rng = new Random(Integer.toUnsignedLong(seed()));
        Vec3 focus = focusPos();
        Vec3[] points = new Vec3[20];
        for (int i = 0; i < points.length; i++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            double x;
            double z;
            double scanTop;
            // With a target, indices 0 to 5 surround the anchor. Index 0 sits on the anchor
            // itself, and the rest sit 1 to 2.4 blocks away. The angle is drawn even for index 0,
            // which keeps the Random sequence aligned.
            if (focus != null && i < 6) {
                // 目标脚边先放 6 根，第一根正对目标。
                double dist = i == 0 ? 0.0 : 1.0 + rng.nextDouble() * 1.4;
                x = focus.f_82479_ + Math.cos(angle) * dist;
                z = focus.f_82481_ + Math.sin(angle) * dist;
                scanTop = focus.f_82480_ + 4.0;
            } else {
                // Other pillars sit 3.2 to 19 blocks from the quake's own position, and the ground
                // scan starts 6 blocks above it.
                double dist = 3.2 + rng.nextDouble() * 15.8;
                x = m_20185_() + Math.cos(angle) * dist;
                z = m_20189_() + Math.sin(angle) * dist;
                scanTop = m_20186_() + 6.0;
            }
            double y = NailongSkills.groundBelow(m_9236_(), x, z, scanTop);
            // With no ground found, the pillar sits 4 blocks below the scan start. That is the
            // anchor's Y for target pillars, or 2 above the quake for the outer ones.
            if (y == Double.NEGATIVE_INFINITY) y = scanTop - 4.0;
            points[i] = new Vec3(x, y, z);
        }
        cachedPillars = points;
        return points;
    }

    private Vec3 focusPos() {
        if (f_19804_.m_135370_(DATA_TARGET) < 0) return null;
        Vector3f a = f_19804_.m_135370_(DATA_ANCHOR);
        return new Vec3(a.x(), a.y(), a.z());
    }

    /**
     * Copies the live target's position into the anchor and drops the cache. A missing or dead
     * target leaves the last anchor in place.
     */
    private void refreshAnchor() {
        int id = f_19804_.m_135370_(DATA_TARGET);
        if (id < 0) return;
        Entity e = m_9236_().m_6815_(id);
        if (e instanceof LivingEntity living && living.m_6084_()) {
            f_19804_.m_135381_(DATA_ANCHOR, new Vector3f((float) living.m_20185_(), (float) living.m_20186_(), (float) living.m_20189_()));
            cachedPillars = null;
        }
    }

    /** 0.6 -> 20 格的二次缓出。 */
    public static double ringRadius(float age) {
        // Quadratic ease-out from 0.6 to 20 blocks. Example: age 10 gives t 0.5, ease 0.75 and a
        // radius of 0.6 + 19.4 × 0.75 = 15.15. Ages of 20 or more stay at 20.
        float t = Mth.m_14036_(age / RING_TICKS, 0.0F, 1.0F);
        float ease = 1.0F - (1.0F - t) * (1.0F - t);
        return 0.6 + (20.0 - 0.6) * ease;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_SEED, 0);
        f_19804_.m_135372_(DATA_TARGET, -1);
        f_19804_.m_135372_(DATA_ANCHOR, new Vector3f());
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Clearing the cache here makes the client rebuild its pillars after each anchor update it
        // receives.
        if (DATA_SEED.equals(key) || DATA_TARGET.equals(key) || DATA_ANCHOR.equals(key)) cachedPillars = null;
    }

    @Override
    public void m_8119_() {
        if (m_9236_().f_46443_) {
            if (f_19797_ > LIFETIME) m_146870_();
            return;
        }

        if (f_19797_ > LIFETIME) {
            m_146870_();
            return;
        }
        NailongBeast beast = owner() instanceof NailongBeast n ? n : null;
        // The flag makes the effect pass run once, on the first server tick. A null beast only
        // means no entity is excluded.
        if (!appliedWeakness) {
            appliedWeakness = true;
            weakenAround(beast);
        }
        // 出柱前一直跟随目标位置，第 6 tick 出柱。
        if (f_19797_ <= 6) refreshAnchor();
        if (f_19797_ == 6) {
            strikePillars(beast);
            if (m_9236_() instanceof ServerLevel server) {
                server.m_5594_(null, m_20183_(), SoundEvents.f_11736_,
                        SoundSource.HOSTILE, 1.1F, 1.35F);
            }
        }
    }

    private void weakenAround(NailongBeast beast) {
        AABB box = new AABB(m_20185_() - 20.0, m_20186_() - 4.0, m_20189_() - 20.0,
                m_20185_() + 20.0, m_20186_() + 8.0, m_20189_() + 20.0);
        for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, box,
                t -> t != beast && t.m_6084_() && t.m_20280_(this) <= 400.0)) {
            // 160 ticks at amplifier 1.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 1, false, true, true));
        }
    }

    private void strikePillars(NailongBeast beast) {
        DamageSource source = NailongSkills.source(m_9236_(), beast, NailongSkills.PILLAR_DAMAGE_TYPE);
        boolean damaged = false;
        for (Vec3 p : pillars()) {
            // Each pillar reaches from half a block below its base to 15 blocks above it. The box
            // is 5.2 blocks wide, and the horizontal check below trims it to a circle.
            AABB box = new AABB(p.f_82479_ - 2.6, p.f_82480_ - 0.5, p.f_82481_ - 2.6, p.f_82479_ + 2.6, p.f_82480_ + 15.0, p.f_82481_ + 2.6);
            for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, box,
                    t -> t != beast && t.m_6084_() && !pillarHits.contains(t.m_20148_()))) {
                double dx = target.m_20185_() - p.f_82479_;
                double dz = target.m_20189_() - p.f_82481_;
                // Corners of the box outside radius 2.6 are skipped. Example: dx 2 and dz 2 gives
                // 8, which is more than 6.76.
                if (dx * dx + dz * dz > 2.6 * 2.6) continue;
                // The UUID is recorded before damage is tried. A target whose hit is refused is
                // still not hit again by a later pillar.
                pillarHits.add(target.m_20148_());
                if (target.m_6469_(source, 30.0F)) damaged = true;
            }
        }
        if (damaged && beast != null) beast.markCombat();
    }
}
