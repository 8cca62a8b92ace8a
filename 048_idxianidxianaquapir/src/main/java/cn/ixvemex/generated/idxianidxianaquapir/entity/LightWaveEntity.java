/*
 * A straight light beam fired from a player's eyes that flies at SPEED blocks per tick. shoot
 * fixes the spell level, the damage and a normalized direction in synced data, and each tick
 * rebuilds the motion from that direction. On the client the beam only emits flight particles and
 * advances itself. On the server it sweeps the segment for this tick against blocks, pickable
 * entities and the barriers listed by BarrierProtection, then stops at the nearest hit. A barrier
 * hit is handed to BarrierProtection.beamStrike, while any other hit detonates through XianEvents
 * and discards the beam. A beam that hits nothing is discarded after RANGE blocks or 40 ticks.
 */
package cn.ixvemex.generated.idxianidxianaquapir.entity;

import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.event.XianEvents;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEntities;
import cn.ixvemex.generated.idxianidxianaquapir.util.LightParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public final class LightWaveEntity extends Projectile {
    private static final EntityDataAccessor<Integer> SPELL_LEVEL = SynchedEntityData
        .m_135353_(LightWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData
        .m_135353_(LightWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DIRECTION_X = SynchedEntityData
        .m_135353_(LightWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DIRECTION_Y = SynchedEntityData
        .m_135353_(LightWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DIRECTION_Z = SynchedEntityData
        .m_135353_(LightWaveEntity.class, EntityDataSerializers.f_135029_);
    /**
     * At 5.5 blocks per tick, RANGE is used up in 24 ticks, well before the 40-tick limit.
     */
    public static final float SPEED = 5.5F;
    public static final double RANGE = 128.0;
    public static final double BEAM_RADIUS = 0.25;
    public static final float VISIBLE_LENGTH = 6.0F;
    public static final double DAMAGE_RADIUS = 5.0;
    public static final float EXPLOSION_POWER = 2.5F;
    public static final int BARRIER_DAMAGE = 10;
    private double traveled;
    private BarrierEntity struckBarrier;

    public LightWaveEntity(EntityType<? extends LightWaveEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
        this.f_19811_ = true;
    }

    public static void shoot(ServerLevel level, ServerPlayer caster, int spellLevel) {
        LightWaveEntity light = new LightWaveEntity(XianEntities.LIGHT_WAVE.get(), level);
        Vec3 direction = caster.m_20252_(1.0F).m_82541_();
        light.m_146884_(caster.m_146892_());
        light.m_5602_(caster);
        light.f_19804_.m_135381_(SPELL_LEVEL, spellLevel);
        // The level is clamped to 1..5 as a multiplier on the configured base damage, so a spell
        // level of 7 deals five times the base.
        light.f_19804_.m_135381_(DAMAGE, (float) XianConfig.LIGHT_BEAM_BASE_TRUE_DAMAGE.get() * Math.max(1, Math.min(5, spellLevel)));
        light.setFlightDirection(direction);
        light.m_20256_(direction.m_82490_(SPEED));
        light.m_146922_(caster.m_146908_());
        light.m_146926_(caster.m_146909_());
        level.m_7967_(light);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_276532_,
            SoundSource.PLAYERS, 0.9F, 1.65F);
    }

    public int spellLevel() {
        return f_19804_.m_135370_(SPELL_LEVEL);
    }

    public float burstDamage() {
        return f_19804_.m_135370_(DAMAGE);
    }

    private void setFlightDirection(Vec3 direction) {
        Vec3 normalized = direction.m_82541_();
        f_19804_.m_135381_(DIRECTION_X, (float) normalized.f_82479_);
        f_19804_.m_135381_(DIRECTION_Y, (float) normalized.f_82480_);
        f_19804_.m_135381_(DIRECTION_Z, (float) normalized.f_82481_);
    }

    public Vec3 flightMotion() {
        // Normalizing again undoes float rounding in the synced parts. Until a direction is set,
        // all parts are zero, and so is the resulting motion.
        return new Vec3(f_19804_.m_135370_(DIRECTION_X), f_19804_.m_135370_(DIRECTION_Y), f_19804_.m_135370_(DIRECTION_Z))
            .m_82541_()
            .m_82490_(SPEED);
    }

    @Override
    protected void m_8097_() {
        // These defaults only apply until shoot or a load overwrites them; a zero direction makes
        // the server discard the beam on its first tick.
        f_19804_.m_135372_(SPELL_LEVEL, 1);
        f_19804_.m_135372_(DAMAGE, 50.0F);
        f_19804_.m_135372_(DIRECTION_X, 0.0F);
        f_19804_.m_135372_(DIRECTION_Y, 0.0F);
        f_19804_.m_135372_(DIRECTION_Z, 0.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = flightMotion();
        m_20256_(motion);

        // The client moves the beam by the synced motion with no collision check; hits and
        // discarding are decided on the server.
        if (m_9236_().f_46443_) {
            LightParticles.flight(m_9236_(), m_20182_(), motion, f_19797_);
            m_146884_(m_20182_().m_82549_(motion));
            return;
        }

        // Also catches a beam whose direction was never set, because its motion length is zero.
        if (f_19797_ > 40 || motion.m_82556_() < 1.0E-8 || traveled >= RANGE) {
            m_146870_();
            return;
        }
        // Shortens the last step so the beam stops exactly at RANGE. After 23 steps of 5.5 blocks,
        // traveled is 126.5, so the 24th step is 1.5 blocks.
        motion = motion.m_82541_().m_82490_(Math.min(motion.m_82553_(), RANGE - traveled));
        Vec3 start = m_20182_();
        Vec3 end = start.m_82549_(motion);
        Vec3 hit = firstCollision(start, end);
        // The collision scan discards the beam when it reaches unloaded chunks
        if (m_213877_()) {
            return;
        }
        if (hit != null) {
            m_146884_(hit);
            BarrierEntity barrier = struckBarrier;
            struckBarrier = null;
            // An active barrier takes the strike, and beamStrike decides what happens to the beam;
            // the beam is not discarded here.
            if (barrier != null && barrier.active()) {
                BarrierProtection.beamStrike(this, barrier, start, end);
                return;
            }
            XianEvents.detonateLightWave(this, hit);
            m_146870_();
            return;
        }
        // Only a step with no hit adds to the distance traveled.
        traveled += motion.m_82553_();
        m_146884_(end);
        if (traveled >= RANGE) {
            m_146870_();
        }
    }

    // Nearest point along the segment where the beam hits a block, entity or active barrier
    private Vec3 firstCollision(Vec3 start, Vec3 end) {
        struckBarrier = null;
        // The swept box is widened by BEAM_RADIUS so that blocks and entities the thick beam
        // grazes are included.
        AABB bounds = new AABB(start, end).m_82400_(BEAM_RADIUS);
        Vec3 nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(bounds.f_82288_), Mth.m_14107_(bounds.f_82289_),
            Mth.m_14107_(bounds.f_82290_), Mth.m_14107_(bounds.f_82291_), Mth.m_14107_(bounds.f_82292_), Mth.m_14107_(bounds.f_82293_))) {
            // Hitting any unloaded position discards the beam and returns null, which is why the
            // caller checks whether it was removed.
            if (!m_9236_().m_46805_(pos)) {
                m_146870_();
                return null;
            }
            VoxelShape shape = m_9236_().m_8055_(pos).m_60742_(m_9236_(), pos, CollisionContext.m_82750_(this));
            for (AABB box : shape.m_83299_()) {
                // Each collision box is widened by the beam radius and then tested as a thin
                // segment, so the beam behaves like a 0.25-radius capsule.
                Vec3 point = intersect(box.m_82338_(pos).m_82400_(BEAM_RADIUS), start, end);
                if (point != null && start.m_82557_(point) < nearestDistance) {
                    nearest = point;
                    nearestDistance = start.m_82557_(point);
                }
            }
        }
        for (Entity target : m_9236_().m_6249_(this, bounds, this::m_5603_)) {
            Vec3 point = intersect(target.m_20191_().m_82400_(BEAM_RADIUS), start, end);
            if (point != null && start.m_82557_(point) < nearestDistance) {
                nearest = point;
                nearestDistance = start.m_82557_(point);
            }
        }
        // Barriers are checked last, so struckBarrier ends up set only when a barrier is the
        // nearest of all hits.
        for (BarrierEntity barrier : BarrierProtection.barriers()) {
            double entry = BarrierProtection.beamEntry(barrier, this, start, end);
            if (entry < 0.0) {
                continue;
            }
            // beamEntry gives a fraction along the segment, with negative meaning a miss. With a
            // fraction of 0.5 on a segment from 0 to 5.5 along x, the point is at x 2.75.
            Vec3 point = start.m_82549_(end.m_82546_(start).m_82490_(entry));
            double distance = start.m_82557_(point);
            if (distance < nearestDistance) {
                nearest = point;
                nearestDistance = distance;
                struckBarrier = barrier;
            }
        }
        return nearest;
    }

    private static Vec3 intersect(AABB box, Vec3 start, Vec3 end) {
        // If the segment starts inside a box, the hit is the start point; otherwise it is the clip
        // entry point, or null.
        return box.m_82390_(start) ? start : box.m_82371_(start, end).orElse(null);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // Barriers are left out of the entity scan because firstCollision handles them through
        // BarrierProtection.
        if (target instanceof BarrierEntity) {
            return false;
        }
        Entity owner = m_19749_();
        // Skips dead, non-pickable and spectator entities, the caster, and anything sharing a
        // vehicle with the caster.
        return target.m_6084_() && target.m_6087_() && !target.m_5833_() && target != owner
            && (owner == null || !target.m_20365_(owner));
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 160.0 * 160.0;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("SpellLevel", spellLevel());
        tag.m_128350_("Damage", burstDamage());
        tag.m_128347_("Traveled", traveled);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loaded values are clamped to the same 1..5 level range that shoot uses, and damage and
        // distance are kept non-negative.
        f_19804_.m_135381_(SPELL_LEVEL, Math.max(1, Math.min(5, tag.m_128451_("SpellLevel"))));
        f_19804_.m_135381_(DAMAGE, Math.max(0.0F, tag.m_128457_("Damage")));
        traveled = Math.max(0.0, tag.m_128459_("Traveled"));
        // The direction is not saved; it is rebuilt from the motion, which tick resets to the
        // flight motion each tick.
        setFlightDirection(m_20184_());
    }

}
