/*
 * Creates a stationary area effect that runs for LIFETIME_TICKS updates on the server side. On
 * each update it finds living entities in a cube around itself and skips swarm drones, drone
 * carriers and anything TeamFilter counts as the owner or an ally. It then either shoves those
 * entities away or draws them back in, switching every 20 updates. Each one hit also gets a
 * MobEffects.f_19597_ instance, and iron golems and shulkers take 4.0 damage on every update. The
 * life counter and owner UUID are the only state, and both go through NBT so a reloaded device
 * resumes at the same point in its cycle.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.util.TeamFilter;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Ambient EMP zone: periodically ejects nearby enemies, then pulls them back.
 */
public class EmpDeviceEntity extends Entity {
    /**
     * The device ends on the update where life reaches 420, so the effect body runs for life
     * values 1 to 419.
     */
    private static final int LIFETIME_TICKS = 20 * 21;
    private static final double RADIUS = 6.0D;
    /**
     * Length of each half of the cycle, so one push-then-pull cycle spans 40 updates.
     */
    private static final int PULSE_PHASE_TICKS = 20;
    private static final double PUSH_STRENGTH = 0.45D;
    private static final double PULL_STRENGTH = 0.40D;
    private static final double DRAG = 0.82D;

    private int life;
    @Nullable
    private UUID ownerId;

    public EmpDeviceEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Records the owner before adding the device to the level, so the team filter has the owner
     * from the first update. A null ownerId is passed to TeamFilter as null.
     */
    public static void place(ServerLevel level, Vec3 at, @Nullable UUID ownerId) {
        EmpDeviceEntity device = new EmpDeviceEntity(ModContent.EMP_DEVICE.get(), level);
        device.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        device.ownerId = ownerId;
        level.m_7967_(device);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        life++;
        if (life >= LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        // First half of each cycle pushes outward, second half pulls inward.
        boolean push = (life % (PULSE_PHASE_TICKS * 2)) < PULSE_PHASE_TICKS;

        // Worked phase test: life 5 gives 5 % 40 = 5 < 20, a push; life 25 gives 25, a pull; life
        // 40 wraps to 0 and pushes again.
        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();
        // The box is a cube of side 12 whose corners lie beyond RADIUS; the distance check in the
        // loop trims it to a sphere.
        AABB area = new AABB(
                x - RADIUS, y - RADIUS, z - RADIUS,
                x + RADIUS, y + RADIUS, z + RADIUS);
        UUID owner = this.ownerId;
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, area, t -> t.m_6084_()
                && !(t instanceof SwarmDroneEntity)
                && !(t instanceof DroneCarrierEntity)
                && !TeamFilter.isOwnerOrAlly(t, owner));

        for (LivingEntity e : victims) {
            Vec3 delta = e.m_20182_().m_82492_(x, y, z);
            double dist = delta.m_82553_();
            // Skips entities outside the sphere and those almost exactly at the centre, where
            // delta is too short to give a usable direction.
            if (dist > RADIUS || dist < 0.001D) {
                continue;
            }
            Vec3 dir = delta.m_82541_();
            Vec3 current = e.m_20184_();

            if (push) {
                // Push speed falls linearly with distance but never below 35 percent. At dist 1.5
                // the falloff is 0.75, giving 0.45 * 0.75 = 0.3375. At dist 5 it would be 0.167,
                // so it is raised to 0.35, giving 0.1575.
                double falloff = Math.max(0.35D, 1.0D - (dist / RADIUS));
                Vec3 out = dir.m_82490_(PUSH_STRENGTH * falloff);
                // Horizontal velocity is replaced rather than added to, and the existing vertical
                // component is kept.
                e.m_20256_(new Vec3(out.f_82479_, current.f_82480_, out.f_82481_));
            } else {
                // Pull is at full strength beyond 3.6 blocks (0.6 * RADIUS) and weaker closer in.
                // For example, dist 1.8 gives 0.5 and a speed of 0.2; the negative scale turns dir
                // to point inward.
                double approach = Math.min(1.0D, dist / (RADIUS * 0.6D));
                Vec3 in = dir.m_82490_(-PULL_STRENGTH * approach);
                e.m_20256_(new Vec3(in.f_82479_, current.f_82480_, in.f_82481_));
            }
            e.f_19864_ = true;
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, true));

            // Iron golems and shulkers also take damage.
            if (e instanceof IronGolem || e instanceof Shulker) {
                // Built from this device with null as the second argument; unlike
                // FireTornadoEntity, no owner lookup is done.
                DamageSource src = this.m_9236_().m_269111_().m_269104_(this, null);
                e.m_6469_(src, 4.0F);
            }
        }

        // Plays every 10 updates, four times per 40-update cycle, at the device position.
        if (life % 10 == 0) {
            level.m_6263_(null, x, y, z, ModContent.EMP_PULSE.get(), SoundSource.PLAYERS, 0.75F, 1.0F);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Restores the cycle position. ownerId changes only when an Owner entry exists, so a
        // device saved without one keeps a null owner.
        this.life = tag.m_128451_("Life");
        if (tag.m_128403_("Owner")) {
            this.ownerId = tag.m_128342_("Owner");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.life);
        if (this.ownerId != null) {
            tag.m_128362_("Owner", this.ownerId);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 64 squared, so it is treated as a squared distance: 64
        // blocks.
        return distance < 64.0 * 64.0;
    }
}
