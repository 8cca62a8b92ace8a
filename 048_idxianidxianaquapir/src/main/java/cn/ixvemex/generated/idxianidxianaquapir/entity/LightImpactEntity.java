/*
 * A short-lived visual effect entity that lasts LIFETIME ticks and draws a rising column of light.
 * spawn runs on the server and writes the current game time into a synced START_TIME, so the
 * client can work out the same age from the shared clock. Both sides discard the entity once its
 * age reaches LIFETIME, but only the client emits particles. The particles come in three stages: a
 * one-off burst near spawn, one ascend call per whole tick of age, and a single dissolve near the
 * end, each sized by the columnTop and columnBottom height curves.
 */
package cn.ixvemex.generated.idxianidxianaquapir.entity;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEntities;
import cn.ixvemex.generated.idxianidxianaquapir.util.LightParticles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class LightImpactEntity extends Entity {
    /**
     * Number of ticks of age after which the entity is discarded; visualAge also clamps to this
     * value.
     */
    public static final int LIFETIME = 32;
    private static final EntityDataAccessor<Long> START_TIME = SynchedEntityData
        .m_135353_(LightImpactEntity.class, EntityDataSerializers.f_244073_);
    private boolean burstEmitted;
    private boolean dissolveEmitted;
    /**
     * Starts at -1 so the first client tick, at age 0, still counts as a new age and emits an
     * ascend.
     */
    private int lastParticleAge = -1;

    public LightImpactEntity(EntityType<? extends LightImpactEntity> type, Level level) {
        super(type, level);
        // Turns off culling, physics and gravity, so the effect stays where it was placed and is
        // not hidden by frustum checks.
        this.f_19811_ = true;
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static void spawn(ServerLevel level, Vec3 position) {
        LightImpactEntity impact = new LightImpactEntity(XianEntities.LIGHT_IMPACT.get(), level);
        impact.m_146884_(position);
        // Stored as a synced value so the client gets the server's spawn time instead of relying
        // on its own tick count.
        impact.f_19804_.m_135381_(START_TIME, level.m_46467_());
        level.m_7967_(impact);
    }

    // Age in ticks since spawn, based on the synced start time when available
    public float visualAge(float partialTick) {
        long start = f_19804_.m_135370_(START_TIME);
        // Falls back to the tick counter while START_TIME still holds its -1 default. For example,
        // a start of 1000 with a game time of 1010 and a partialTick of 0.5 gives 10.5.
        float elapsed = start < 0 ? f_19797_ : m_9236_().m_46467_() - start;
        return Mth.m_14036_(elapsed + partialTick, 0.0F, LIFETIME);
    }

    /**
     * Smoothstep bloom over ages 2 to 11, plus a slower quadratic extension up to age 32. At age
     * 11 this gives 0.35 + 4.6 + 9 * 0.09 = 5.76, and at age 32 it gives 13.95.
     */
    public static float columnTop(float age) {
        float bloom = Mth.m_14036_((age - 2.0F) / 9.0F, 0.0F, 1.0F);
        bloom = bloom * bloom * (3.0F - 2.0F * bloom);
        float extension = Mth.m_14036_((age - 2.0F) / 30.0F, 0.0F, 1.0F);
        return 0.35F + bloom * 4.6F + 9.0F * extension * extension;
    }

    public static float columnBottom(float age) {
        // The bottom rises from age 8 and meets the top at age 32. At age 20 the ascent
        // smoothsteps to 0.5, so the bottom is half of a top of 8.19, about 4.1.
        float ascent = Mth.m_14036_((age - 8.0F) / 24.0F, 0.0F, 1.0F);
        ascent = ascent * ascent * (3.0F - 2.0F * ascent);
        return columnTop(age) * ascent;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int age = (int) visualAge(0.0F);
        // visualAge clamps to LIFETIME, so age reaches exactly 32 and this check catches it on
        // both sides.
        if (age >= LIFETIME) {
            m_146870_();
            return;
        }
        // Particles are emitted on the client only, and only once the synced start time has
        // arrived.
        if (!m_9236_().f_46443_ || f_19804_.m_135370_(START_TIME) < 0) {
            return;
        }
        if (!burstEmitted) {
            burstEmitted = true;
            // The burst is skipped if the client first ticks the entity more than 6 ticks late.
            if (age <= 6) {
                LightParticles.burst(m_9236_(), m_20182_());
            }
        }
        if (age != lastParticleAge) {
            lastParticleAge = age;
            LightParticles.ascend(m_9236_(), m_20182_(), age, columnBottom(age) + (columnTop(age) - columnBottom(age)) * 0.7F);
        }
        // The dissolve fires once, sized to the column height at the first tick of age 28 or
        // later.
        if (age >= 28 && !dissolveEmitted) {
            dissolveEmitted = true;
            LightParticles.dissolve(m_9236_(), m_20182_(), columnTop(age));
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compares against a squared distance, so the entity renders within 160 blocks.
        return distance < 160.0 * 160.0;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(START_TIME, -1L);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
