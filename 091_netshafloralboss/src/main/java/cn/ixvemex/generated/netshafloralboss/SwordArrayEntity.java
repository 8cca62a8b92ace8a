/*
 * A ring of swords that strikes the ground once and then disappears. configure() sets the owner,
 * centre, radius, damage, thorn flag, twisted look and start tick. On the server, each tick
 * removes the ring once its owner is gone or after 40 ticks. Before tick 20 it outlines the circle
 * with particles, and on tick 20 it hits every enemy inside the ring that it can see. Radius,
 * start tick and the twisted flag are synced, because SwordArrayRenderer reads them on the client.
 * Loading it from a save throws it away.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class SwordArrayEntity extends Projectile {

    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData
            .m_135353_(SwordArrayEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Long> START = SynchedEntityData
            .m_135353_(SwordArrayEntity.class, EntityDataSerializers.f_244073_);

    private static final EntityDataAccessor<Boolean> TWISTED = SynchedEntityData
            .m_135353_(SwordArrayEntity.class, EntityDataSerializers.f_135035_);

    private float damage;
    private boolean thorn;

    public boolean twisted() {
        return this.f_19804_.m_135370_(TWISTED);
    }

    public void setTwistedVisual(boolean twisted) {
        this.f_19804_.m_135381_(TWISTED, twisted);
    }

    public SwordArrayEntity(EntityType<? extends SwordArrayEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // Starting values for the synced fields: a 3-block radius, start tick 0 and the plain
        // look. configure() replaces them.
        f_19804_.m_135372_(RADIUS, 3.0F);
        f_19804_.m_135372_(START, 0L);
        f_19804_.m_135372_(TWISTED, false);
    }

    public float radius() {
        return f_19804_.m_135370_(RADIUS);
    }

    /**
     * Ticks since configure() was called, plus the frame fraction. For example, start 1000, world
     * time 1025 and partial 0.5 give 25.5. Both the tick logic and the renderer time their phases
     * from this value.
     */
    public float age(float partial) {
        return m_9236_().m_46467_() - f_19804_.m_135370_(START) + partial;
    }

    public void configure(LivingEntity owner, Vec3 center, float radius, float damage, boolean thorn) {
        m_5602_(owner);
        m_146884_(center);
        this.damage = damage;
        this.thorn = thorn;
        // && binds tighter than ||, so the test reads (boss owner that is twisted) || (the owner's
        // m_21205_ stack is the twisted greatsword).
        this.f_19804_.m_135381_(TWISTED, owner instanceof NetshaEntity boss && boss.twisted()
                || owner.m_21205_().m_150930_(GeneratedMod.TWISTED_GREATSWORD.get()));

        f_19804_.m_135381_(RADIUS, radius);
        // Set last, so the 40-tick life and the tick-20 strike count from this world time.
        f_19804_.m_135381_(START, m_9236_().m_46467_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The ring only exists while its owner is a live LivingEntity that has not been removed
        // and is in the same level. Otherwise it removes itself.
        if (!( m_19749_() instanceof LivingEntity owner) || !owner.m_6084_() || owner.m_213877_()
                || owner.m_9236_() != m_9236_()) {
            m_146870_();
            return;
        }
        // Using partial 0 and casting to int gives whole ticks, so the exact checks for 20 and % 4
        // each match a single tick.
        int age = (int) age(0.0F);
        if (age >= 40) {
            m_146870_();
            return;
        }
        // Outline the ring every few ticks before the strike
        if (age < 20 && age % 4 == 0) {
            // Places 32 points π/16 apart, which covers a full circle. This runs on ages 0, 4, 8,
            // 12 and 16, so the ring is outlined five times.
            for (int i = 0; i < 32; i++) {
                double angle = Math.PI * i / 16.0;
                level.m_8767_(ParticleTypes.f_123808_, m_20185_() + Math.cos(angle) * radius(),
                        m_20186_() + 0.12, m_20189_() + Math.sin(angle) * radius(), 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // The swords strike once, on tick 20
        if (age == 20) {
            m_5496_(SoundEvents.f_12057_, 1.0F, 0.6F);
            level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.30, m_20189_(), 36, radius() * 0.6,
                    0.25, radius() * 0.6, 0.1);
            // The candidate box grows by the radius sideways and by 2 vertically. Only entities
            // that enemy() accepts are kept.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(
                    radius(), 2.0, radius()), entity -> enemy(owner, entity))) {
                Vec3 offset = victim.m_20182_().m_82546_(m_20182_());
                // The box is square, so this trims it to the ring. The offset must not exceed the
                // radius, the vertical gap must be at most 2.5, and a block ray between points 0.5
                // above the centre and 0.5 above the victim must miss.
                if (!(offset.m_165924_() > radius()) && !(Math.abs(offset.f_82480_) > 2.5)
                        && m_9236_().m_45547_(new ClipContext(m_20182_().m_82520_(0.0, 0.5, 0.0),
                        victim.m_20182_().m_82520_(0.0, 0.5, 0.0), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS) {
                    // The push of 0.45 upward and the thorn infection happen only when the damage
                    // call returns true.
                    if (victim.m_6469_(m_269291_().m_269104_(this, owner), damage)) {
                        victim.m_20256_(victim.m_20184_().m_82520_(0.0, 0.45, 0.0));
                        victim.f_19864_ = true;
                        if (thorn) {
                            ThornEffect.infect(victim, owner, 100);
                        }
                    }
                }
            }
        }
    }

    /**
     * Nightmare owners hit only the one ServerPlayer whose UUID equals their viewer(), and only
     * while NightmareEvents.eligible() holds and m_7500_() is false. A player owner skips any
     * player that m_7099_ rejects. All other cases are left to the boss or faction rules.
     */
    private boolean enemy(LivingEntity owner, LivingEntity victim) {
        if (owner instanceof NightmareEntity nightmare) {
            return victim instanceof ServerPlayer player && player.m_20148_().equals(nightmare.viewer())
                    && NightmareEvents.eligible(player) && !player.m_7500_();
        }
        if (owner instanceof Player ally && victim instanceof Player target && !ally.m_7099_(target)) {
            return false;
        }
        return owner instanceof NetshaEntity boss ? boss.combatEnemy(victim) : WarFactions.enemy(owner, victim);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Damage and thorn are not written, because loading discards the entity anyway.
        super.m_7380_(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The array is short-lived and not restored from saves
        m_146870_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet so the client builds this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
