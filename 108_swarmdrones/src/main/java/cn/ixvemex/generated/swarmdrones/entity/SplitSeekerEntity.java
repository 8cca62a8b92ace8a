/*
 * Launches short-lived homing projectiles and runs them on the server. `scatter` places four of
 * them in a ring. Each server call to `m_8119_` then advances `life`, keeps or re-picks a target,
 * steers toward it, and calls `detonate` once it is within `HIT_RANGE`. Target choice goes through
 * `TargetClaims`, keyed by target entity number, `sessionId` and game time, so one seeker's claim
 * raises the count its siblings see when they sort candidates. On the client, `m_8119_` only draws
 * the trail. Only `life`, `sessionId` and `ownerId` are restored on load; the target is picked
 * again.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.upgrade.SwarmStats;
import cn.ixvemex.generated.swarmdrones.util.TargetClaims;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/**
 * A small child seeker. Homes on the least-claimed living target near it and
 * detonates on contact, so a group of them spreads damage across several
 * targets instead of piling onto one.
 */
public class SplitSeekerEntity extends Entity {

    /**
     * Distance moved per server update while homing. The velocity is rescaled to this length every
     * update, so speed never builds up.
     */
    private static final double SPEED = 0.55;
    /**
     * Counted in server updates. On the 201st update `life` exceeds this and the seeker is removed
     * without exploding.
     */
    private static final int MAX_LIFE = 200;
    private static final double HIT_RANGE = 1.4;
    /**
     * Half-width of the search box. The box is a cube, so a target in one of its corners can be up
     * to about 48.5 blocks away (28 × √3).
     */
    private static final double TARGET_RANGE = 28.0;
    /**
     * Serves both as the half-width of the damage box and as the radius of the sphere actually
     * checked in `detonate`.
     */
    private static final float BLAST_RADIUS = 2.0f;

    private static final DustParticleOptions TRAIL =
            new DustParticleOptions(new Vector3f(0.6f, 0.48f, 1.0f), 1.0F);

    /**
     * Compared with each candidate's `m_20148_` so the owner is never picked as a target, and also
     * used to look up the owner for the damage source. When it is null, no entity is excluded on
     * this ground.
     */
    @Nullable
    private UUID ownerId;
    private SwarmStats stats = SwarmStats.legacy(0);
    /**
     * -1 means no target. Otherwise it holds a runtime entity number that `currentTarget` looks up
     * again on each update.
     */
    private int targetId = -1;
    private int life;
    /**
     * Groups claims in `TargetClaims`: only seekers sharing this value see each other's claims.
     */
    private long sessionId;

    public SplitSeekerEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends SplitSeekerEntity>) type, level);
        m_20242_(true);
    }

    /** Puff {@code count} split-seekers out from {@code at}, fanning them radially. */
    public static void scatter(ServerLevel level, Vec3 at, @Nullable UUID ownerId, SwarmStats stats) {
        // Places four seekers at angles 0, π/2, π and 3π/2. For example, i = 1 gives ox ≈ 0 and oz
        // = 1, so that seeker starts 0.6 along +z and 0.3 up, with velocity (≈0, 0.1, 0.3).
        int count = 4;
        for (int i = 0; i < count; i++) {
            SplitSeekerEntity seeker = new SplitSeekerEntity(ModContent.SPLIT_SEEKER.get(), level);
            seeker.ownerId = ownerId;
            // Assigns the same reference to every seeker of one burst; only `stats.damage()` is
            // read, in `detonate`.
            seeker.stats = stats;
            double ang = (double) i / count * Math.PI * 2.0;
            double ox = Math.cos(ang);
            double oz = Math.sin(ang);
            seeker.m_6034_(at.f_82479_ + ox * 0.6, at.f_82480_ + 0.3, at.f_82481_ + oz * 0.6);
            seeker.m_20334_(ox * 0.3, 0.1, oz * 0.3);
            level.m_7967_(seeker);
        }
    }

    @Override
    protected void m_8097_() {
        // no synced fields
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client copy only spawns trail particles. It returns before any server state changes,
        // so `life`, targeting and damage run solely on the server.
        if (m_9236_().m_5776_()) {
            if (f_19796_.m_188503_(2) == 0) {
                m_9236_().m_7106_(TRAIL, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            }
            return;
        }

        if (!(m_9236_() instanceof ServerLevel level)) return;

        life++;
        if (life > MAX_LIFE) {
            m_146870_();
            return;
        }

        // A target that has died or vanished comes back as null here, and the seeker drifts until
        // the next re-acquire check.
        LivingEntity target = currentTarget(level);
        // Periodically re-acquire so split-seekers don't cling to a dead lock.
        if (target == null && life % 5 == 0) {
            // Checks run only when `life` is a multiple of 5, so after losing a target the seeker
            // may coast for up to four updates first.
            target = findTarget(level);
            if (target != null) {
                targetId = target.m_19879_();
                // The claim is stamped with the current game time and this `sessionId`, so sibling
                // seekers' later `findTarget` calls sort this target behind unclaimed ones.
                TargetClaims.claim(target.m_19879_(), sessionId, level.m_46467_());
            }
        }

        // With no target, the position steps by the current velocity (the scatter push or the last
        // homing velocity), which is left unchanged.
        if (target == null) {
            m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_,
                    m_20189_() + m_20184_().f_82481_);
            return;
        }

        // Distance is measured to the point from `target.m_146892_()`. Starting 5.5 from a still
        // target, the checks read 5.5, 4.95 … 1.1, so `detonate` runs on the ninth update.
        Vec3 aim = target.m_146892_().m_82546_(m_20182_());
        double dist = aim.m_82553_();
        if (dist <= HIT_RANGE) {
            detonate(level, target);
            return;
        }
        // The velocity is replaced rather than added to, so the heading snaps straight onto the
        // target each update.
        Vec3 dir = aim.m_82541_();
        m_20256_(dir.m_82490_(SPEED));
        m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_,
                m_20189_() + m_20184_().f_82481_);
    }

    @Nullable
    private LivingEntity currentTarget(ServerLevel level) {
        if (targetId < 0) return null;
        Entity e = level.m_6815_(targetId);
        return e instanceof LivingEntity le && le.m_6084_() ? le : null;
    }

    /** Least-claimed living target in range, nearest first among equals. */
    @Nullable
    private LivingEntity findTarget(ServerLevel level) {
        AABB area = m_20191_().m_82400_(TARGET_RANGE);
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, area,
                e -> e.m_6084_()
                        && !((Object) e instanceof SwarmDroneEntity)
                        && !((Object) e instanceof DroneCarrierEntity)
                        && !(e instanceof Player p && p.m_7500_())
                        && (ownerId == null || !e.m_20148_().equals(ownerId)));
        // With nothing in range, `targetId` stays -1 and the next attempt comes five updates
        // later.
        if (candidates.isEmpty()) return null;
        long now = level.m_46467_();
        // Sorts by claim count first, then by `m_20280_` to this seeker. A target with 2 claims at
        // 3 blocks loses to one with 0 claims at 20 blocks. The list is sorted in place.
        candidates.sort(Comparator.comparingInt((LivingEntity e) -> TargetClaims.countOf(e.m_19879_(), sessionId, now))
                .thenComparingDouble(e -> e.m_20280_(this)));
        return candidates.get(0);
    }

    private void detonate(ServerLevel level, LivingEntity direct) {
        double x = m_20185_();
        double y = m_20186_();
        double z = m_20189_();
        Entity owner = ownerId != null ? level.m_8791_(ownerId) : null;
        DamageSource source = m_269291_().m_269104_(this, owner);
        // Deals a quarter of `stats.damage()`, never below 1: damage 8 gives 2, while damage 2
        // gives 0.5, which is raised to 1.
        float damage = Math.max(1.0f, stats.damage() * 0.25f);

        AABB area = new AABB(x - BLAST_RADIUS, y - BLAST_RADIUS, z - BLAST_RADIUS,
                x + BLAST_RADIUS, y + BLAST_RADIUS, z + BLAST_RADIUS);
        // Only `SwarmDroneEntity` is filtered out here, so entities that `findTarget` skips, such
        // as a `DroneCarrierEntity` or the owner, can still take blast damage.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area,
                t -> t.m_6084_() && !((Object) t instanceof SwarmDroneEntity))) {
            double dist = e.m_20275_(x, y, z);
            // `m_20275_` is compared with the squared radius, which trims the cube query down to a
            // sphere.
            if (dist > BLAST_RADIUS * BLAST_RADIUS) continue;
            // Falloff hits its 0.6 floor at 0.8 blocks. At 0.4 blocks it is 0.8, so damage 2 deals
            // 1.6; anything from 0.8 to 2 blocks away takes 0.6 of the damage.
            float falloff = (float) Math.max(0.6, 1.0 - Math.sqrt(dist) / BLAST_RADIUS);
            e.m_6469_(source, damage * falloff);
        }

        level.m_8767_(ParticleTypes.f_123797_, x, y, z, 10, 0.2, 0.2, 0.2, 0.15);
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 6, 0.2, 0.2, 0.2, 0.03);
        level.m_6263_(null, x, y, z, SoundEvents.f_11928_, SoundSource.PLAYERS, 0.7f, 1.4f);
        m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // "Target" is written, but `m_7378_` never reads it.
        tag.m_128405_("Target", targetId);
        tag.m_128405_("Life", life);
        tag.m_128356_("Session", sessionId);
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Runtime entity numbers are not stable across a reload, so the target is picked anew.
        targetId = -1;
        life = tag.m_128451_("Life");
        sessionId = tag.m_128454_("Session");
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's `NetworkHooks` builds the spawn packet for this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
