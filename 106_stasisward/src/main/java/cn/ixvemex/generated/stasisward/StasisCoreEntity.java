package cn.ixvemex.generated.stasisward;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Stasis Core — an End Crystal launched by {@link StasisStaffItem} at a
 * locked target. It flies with inertia, pulled toward the target each tick
 * (a gentle homing pull), and on contact with a mob applies the core hit.
 *
 * <p>Despite extending {@link EndCrystal} it ignores all damage, cannot be
 * picked and is not pushed.
 */
public class StasisCoreEntity extends EndCrystal {
    /** Entity id of the target it is tracking. */
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.m_135353_(StasisCoreEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Each tick the velocity gains 0.1 of a unit vector toward the target, and the sum is then
     * scaled by 0.73.
     */
    private static final double ACCELERATION = 0.1; // pull toward the target each step

    private static final double BLUE_SKULL_INERTIA = 0.73;
    private int age;
    private int ownerId = -1;

    public StasisCoreEntity(EntityType<? extends StasisCoreEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_31056_(false);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TARGET, -1);
    }

    /** Spawns a core already travelling from the caster's eye toward the target. */
    public static StasisCoreEntity launch(ServerLevel level, Player caster, LivingEntity target) {
        StasisCoreEntity core = new StasisCoreEntity(GeneratedMod.STASIS_CORE.get(), level);
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20252_(1.0F);
        core.m_6034_(eye.f_82479_ + look.f_82479_ * 0.7, eye.f_82480_ + look.f_82480_ * 0.7 - 0.1,
                eye.f_82481_ + look.f_82481_ * 0.7);
        core.m_20256_(look.m_82490_(0.073));
        core.setTargetId(target.m_19879_());
        core.ownerId = caster.m_19879_();
        core.getPersistentData().m_128405_("bss_core_owner", core.ownerId);
        level.m_7967_(core);
        return core;
    }

    public void setTargetId(int id) { this.f_19804_.m_135381_(DATA_TARGET, id); }

    private int targetId() { return this.f_19804_.m_135370_(DATA_TARGET); }

    @Override
    public void m_8119_() {
        // Skip the crystal's own tick logic; only advance its time counter.
        this.f_31032_++;
        // All movement and hits run on the server only; the client just displays the synced
        // position.
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel level)) return;
        // ownerId is not written by m_7380_, so after a reload it is read back from the persistent
        // data stored at launch.
        if (this.ownerId < 0) this.ownerId = this.getPersistentData().m_128451_("bss_core_owner");
        this.age++;
        // The core is removed after 400 ticks or once it falls 8 blocks below the world's minimum
        // height.
        if (this.age > 400 || this.m_20186_() < level.m_141937_() - 8.0) { this.m_146870_(); return; }

        Vec3 from = this.m_20182_();
        Vec3 dv = this.m_20184_();
        // Mild homing: nudge the velocity a small fraction toward the target's
        // center, but keep most of the existing heading so it feels like flight.
        Entity t = level.m_6815_(targetId());
        Vec3 dir;
        // Homing stops when the target is dead, missing or 60 blocks or more away; the core then
        // coasts along its current heading, or drifts upward if it has almost no speed.
        if (t instanceof LivingEntity le && le.m_6084_() && from.m_82557_(le.m_20182_()) < 60.0 * 60.0) {
            Vec3 to = le.m_20191_().m_82399_();
            dir = to.m_82546_(from).m_82541_();
        } else {
            dir = dv.m_82556_() > 1.0e-4 ? dv.m_82541_() : new Vec3(0, 0.02, 0);
        }
        // With a steady pull the speed settles where v = (v + 0.1) * 0.73, about 0.27 blocks per
        // tick.
        Vec3 inertia = dv.m_82549_(dir.m_82490_(ACCELERATION)).m_82490_(BLUE_SKULL_INERTIA);
        this.m_20256_(inertia);
        Vec3 path = from.m_82549_(this.m_20184_());
        // A ward may stop the core before the entity and block checks; when it does, this tick
        // moves nothing further.
        if (StasisStaffService.interceptWardAttack(level, this, from, path)) return;
        EntityHitResult ehr = StasisStaffService.entityAlongPath(level, this, from,
                path, this::canHit);
        // Entities are checked before blocks along the same segment, so a mob in front of a wall
        // gets the hit.
        if (ehr != null && ehr.m_82443_() != null) { impact(ehr.m_82443_(), ehr.m_82450_()); return; }
        BlockHitResult bhr = level.m_45547_(new ClipContext(from, path,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (bhr.m_6662_() != HitResult.Type.MISS) { impact(null, bhr.m_82450_()); return; }
        this.m_6034_(path.f_82479_, path.f_82480_, path.f_82481_);
        // Trailing wisp.
        level.m_8767_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_, from.f_82481_, 2, 0.14, 0.14, 0.14, 0.01);
        level.m_8767_(ParticleTypes.f_123810_, from.f_82479_, from.f_82480_, from.f_82481_, 1, 0.08, 0.08, 0.08, 0.0);
    }

    private boolean canHit(Entity e) {
        // The caster, other players and dead entities are never hit.
        if (e == this || e.m_19879_() == ownerId) return false;
        return e instanceof LivingEntity le && le.m_6084_() && !(le instanceof Player);
    }

    /** Burst effects at the hit point; a living victim receives the core hit. */
    private void impact(Entity victim, Vec3 at) {
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 22, 0.3, 0.3, 0.3, 0.03);
            level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.25, 0.25, 0.25, 0.01);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11865_, SoundSource.HOSTILE, 1.0F, 1.15F);
            if (victim instanceof LivingEntity le) {
                StasisStaffService.applyCoreHit(level, le);
            }
        }
        this.m_146870_();
    }

    // Ignores all damage, cannot be picked and is not pushed.
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    /**
     * An empty push override keeps collisions from nudging the core off its path.
     */
    public void m_5997_(double x, double y, double z) {}

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("bss_core_target", targetId());
        tag.m_128405_("bss_core_age", this.age);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setTargetId(tag.m_128451_("bss_core_target"));
        this.age = tag.m_128451_("bss_core_age");
    }
}
