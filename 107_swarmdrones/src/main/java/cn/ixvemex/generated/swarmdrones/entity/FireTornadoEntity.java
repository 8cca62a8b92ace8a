/*
 * Spawns a column that lasts LIFETIME_TICKS updates. On each server-side update it gathers living
 * entities in a 16 by 16 box rising HEIGHT blocks from its base, skipping drones, carriers and the
 * owner's side. Targets between CORE_RADIUS and PULL_RADIUS horizontally get inward velocity added
 * to their motion. Targets inside the core are set alight and take FIRE_DAMAGE every 20 updates,
 * credited through buildDamageSource to the owner found by UUID. Life and owner persist through
 * NBT.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Timed flame vortex: pulls nearby targets inward and burns those near the core.
 */
public class FireTornadoEntity extends Entity {
    /**
     * 120 updates, so the effect body runs for life values 1 to 119.
     */
    public static final int LIFETIME_TICKS = 20 * 6;
    public static final float SPAWN_IN_TICKS = 14.0F;
    public static final float FADE_OUT_TICKS = 26.0F;
    private static final double PULL_RADIUS = 8.0D;
    private static final double CORE_RADIUS = 1.2D;
    public static final float HEIGHT = 8.0F;
    private static final double PULL_STRENGTH = 0.10D;
    private static final float FIRE_DAMAGE = 2.0F;

    private int life;
    @Nullable
    private UUID ownerId;

    public FireTornadoEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static void spawn(ServerLevel level, Vec3 at, @Nullable UUID ownerId) {
        FireTornadoEntity tornado = new FireTornadoEntity(ModContent.FIRE_TORNADO.get(), level);
        tornado.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        tornado.ownerId = ownerId;
        level.m_7967_(tornado);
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

        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();
        // The box starts at the entity's own y rather than being centred on it, so only targets
        // from the base up to HEIGHT above it are found.
        AABB area = new AABB(x - PULL_RADIUS, y, z - PULL_RADIUS, x + PULL_RADIUS, y + HEIGHT, z + PULL_RADIUS);
        UUID owner = this.ownerId;
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, area, t -> t.m_6084_()
                && !(t instanceof SwarmDroneEntity)
                && !(t instanceof DroneCarrierEntity)
                && !TeamFilter.isOwnerOrAlly(t, owner));

        for (LivingEntity e : victims) {
            // Points from the target toward the tornado with y set to zero, so the pull is purely
            // horizontal and dist is measured in the XZ plane.
            Vec3 delta = new Vec3(x - e.m_20185_(), 0.0D, z - e.m_20189_());
            double dist = delta.m_82553_();
            // The strict bounds leave targets in the box corners beyond 8 blocks untouched; the
            // core is handled separately below.
            if (dist > CORE_RADIUS && dist < PULL_RADIUS) {
                Vec3 dir = delta.m_82541_();
                // Pull grows with distance: at dist 6 it adds 0.10 * 0.75 = 0.075, and at dist 2
                // it adds 0.025. It is added to the existing motion, so it builds up over
                // successive updates.
                double pull = PULL_STRENGTH * (dist / PULL_RADIUS);
                Vec3 motion = e.m_20184_();
                e.m_20256_(motion.m_82549_(dir.m_82490_(pull)));
                e.f_19864_ = true;
            }
            if (dist <= CORE_RADIUS) {
                // Only targets for which m_5825_ returns false are set alight; the rest still take
                // damage on the 20-update beat.
                if (!e.m_5825_()) {
                    e.m_20254_(3);
                }
                // Fires at life 20, 40 and so on up to 100, so a target held in the core for the
                // whole lifetime takes five hits of 2.0.
                if (life % 20 == 0) {
                    DamageSource src = this.buildDamageSource(level);
                    e.m_6469_(src, FIRE_DAMAGE);
                }
            }
        }

        // Given the 120-update lifetime, this plays only at life 40 and 80.
        if (life % 40 == 0) {
            level.m_6263_(null, x, y, z, ModContent.TORNADO_ROAR.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
        }
    }

    private DamageSource buildDamageSource(ServerLevel level) {
        // If the owner UUID resolves to a LivingEntity, the one-argument form credits it.
        // Otherwise the two-argument form gets the resolved entity or null, together with this
        // tornado.
        Entity cause = this.ownerId != null ? level.m_8791_(this.ownerId) : null;
        if (cause instanceof LivingEntity living) {
            return this.m_269291_().m_269333_(living);
        }
        return this.m_269291_().m_269104_(cause, this);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Restores the lifetime count so a reloaded tornado keeps its remaining duration and
        // damage beat.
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
        // Squared-distance comparison, equal to 64 blocks.
        return distance < 64.0 * 64.0;
    }
}
