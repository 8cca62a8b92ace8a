/*
 * A short-lived fire tornado that runs only on the server. Each tick it advances its own life
 * counter and gathers living entities in an 8-wide, 8-high box above its feet, skipping swarm
 * drones and drone carriers. Entities outside the core are drawn horizontally toward the axis.
 * Entities inside the core are set on fire and hurt every 20 ticks, with the damage credited to
 * the owner found by UUID. The entity never writes blocks, and it removes itself when its lifetime
 * runs out.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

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
 * 燃烧风暴 —— 持续灼烧的龙卷。
 *
 * <p>存活 {@link #LIFETIME_TICKS}，持续以 {@link #PULL_RADIUS} 半径将实体朝其中轴拉拽；
 * 对进入 {@link #CORE_RADIUS} 的实体点燃，并每 20 tick 造成 {@link #FIRE_DAMAGE} 伤害。方块零写。</p>
 */
public class FireTornadoEntity extends Entity {

    /**
     * Checked before any effect runs, so the last tick that pulls or burns is life 119; the
     * discard happens at life 120.
     */
    public static final int LIFETIME_TICKS = 120;
    /** 出现阶段时长（tick）。 */
    public static final float SPAWN_IN_TICKS = 14f;
    /** 淡出阶段时长（tick）。 */
    public static final float FADE_OUT_TICKS = 26f;
    /**
     * The pull works only strictly inside this horizontal distance; the corners of the square
     * search box lie farther out and are skipped.
     */
    private static final double PULL_RADIUS = 8d;
    private static final double CORE_RADIUS = 1.2d;
    /** 风暴作用高度。 */
    public static final float HEIGHT = 8f;
    /**
     * Scaled by distance over PULL_RADIUS, so the pull is weaker near the core. At a distance of 4
     * it adds 0.10 × 0.5 = 0.05 velocity per tick.
     */
    private static final double PULL_STRENGTH = 0.10d;
    private static final float FIRE_DAMAGE = 2.0f;

    /**
     * Tick counter that drives the lifetime, the damage rhythm and the roar; it is saved to NBT.
     */
    private int life;
    @Nullable
    private UUID ownerId;

    public FireTornadoEntity(EntityType<?> type, Level level) {
        super(type, level);
        // With no physics and no gravity, the tornado stays exactly where spawn placed it.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Creates the tornado at the given point with an optional owner UUID and adds it to the level
     * right away.
     */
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
        // Movement, damage and sound are all decided on the server.
        if (m_9236_().m_5776_()) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;

        life++;
        if (life >= LIFETIME_TICKS) {
            m_146870_();
            return;
        }

        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        // The box starts at the tornado's feet and reaches HEIGHT upward, so entities below its
        // base are never affected.
        AABB area = new AABB(x - PULL_RADIUS, y, z - PULL_RADIUS, x + PULL_RADIUS, y + HEIGHT, z + PULL_RADIUS);
        // 无人机（载舰/蜂群）不牵不烧。
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, area,
                e -> e.m_6084_() && !(e instanceof SwarmDroneEntity) && !(e instanceof DroneCarrierEntity));
        for (LivingEntity victim : victims) {
            // The vertical part is zeroed, so both the distance and the pull are horizontal only.
            Vec3 toCore = new Vec3(x - victim.m_20185_(), 0, z - victim.m_20189_());
            double dist = toCore.m_82553_();
            if (dist > CORE_RADIUS && dist < PULL_RADIUS) {
                // Adds the scaled unit vector to the victim's existing velocity rather than
                // replacing it, so pulls build up across ticks.
                Vec3 pull = toCore.m_82541_().m_82490_(PULL_STRENGTH * (dist / PULL_RADIUS));
                victim.m_20256_(victim.m_20184_().m_82549_(pull));
                // Flags the velocity change so the server sends it to clients; without this,
                // players would not feel the pull.
                victim.f_19864_ = true;
            }
            // A victim at a distance of exactly CORE_RADIUS gets no pull but is burned.
            // Fire-immune victims are not ignited, but they still take the periodic damage.
            if (dist <= CORE_RADIUS) {
                if (!victim.m_5825_()) victim.m_20254_(3);
                // Uses the tornado's life rather than the victim's time inside it, so hits land at
                // life 20, 40, 60, 80 and 100, at most five times.
                if (life % 20 == 0) {
                    DamageSource source = buildDamageSource(level);
                    victim.m_6469_(source, FIRE_DAMAGE);
                }
            }
        }
        // 风暴咆哮（每 40 tick 一响）。
        if (life % 40 == 0) {
            // Plays at life 40 and 80; at life 120 the entity is discarded before reaching this
            // point.
            level.m_6263_(null, x, y, z, ModContent.TORNADO_ROAR.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
        }
    }

    private DamageSource buildDamageSource(ServerLevel level) {
        // The owner is looked up by UUID in the current level each time. If the owner is missing,
        // or is not a living entity, a second source type is built with the tornado as the direct
        // cause.
        Entity cause = ownerId != null ? level.m_8791_(ownerId) : null;
        if (cause instanceof LivingEntity living) {
            return this.m_269291_().m_269333_(living);
        }
        return this.m_269291_().m_269104_(cause, this);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.life = tag.m_128451_("Life");
        if (tag.m_128403_("Owner")) this.ownerId = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.life);
        if (this.ownerId != null) tag.m_128362_("Owner", this.ownerId);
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
        // The value is a squared distance, so the entity renders within 64 blocks.
        return distance < 4096.0d;
    }
}
