/*
 * A flying sword fired by a Netsha boss. spawn() sets its owner, look, position, speed and damage,
 * and the boss tracks it only if the world accepts it. On the server it expires after 48 ticks or
 * when its owner is no longer a live boss. Otherwise it looks for a hit, and any hit ends it.
 * Every removal on the server gives the sword back to the boss through restoreSword. Both client
 * and server move it each tick with light drag and a small fall.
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class SwordProjectile extends Projectile {

    private static final EntityDataAccessor<Boolean> TWISTED = SynchedEntityData
            .m_135353_(SwordProjectile.class, EntityDataSerializers.f_135035_);

    /**
     * Only a default; spawn() always replaces it.
     */
    private float damage = 38.0F;

    public SwordProjectile(EntityType<? extends SwordProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(TWISTED, false);
    }

    public boolean twisted() {
        return f_19804_.m_135370_(TWISTED);
    }

    public static void spawn(NetshaEntity owner, Vec3 origin, Vec3 direction) {
        SwordProjectile sword = GeneratedMod.SWORD_PROJECTILE.get().m_20615_(owner.m_9236_());
        // If the entity type cannot create an instance, nothing is spawned or tracked.
        if (sword == null) {
            return;
        }
        sword.m_5602_(owner);
        sword.f_19804_.m_135381_(TWISTED, owner.twisted());
        sword.m_146884_(origin);
        // Fires along direction with speed 1.15 when twisted and 1.05 otherwise, with no spread.
        sword.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, owner.twisted() ? 1.15F : 1.05F, 0.0F);
        // Twisted swords deal 54 whatever the phase. Otherwise phase 2 deals 44 and every other
        // phase deals 34.
        sword.damage = owner.twisted() ? 54.0F : owner.phase() == 2 ? 44.0F : 34.0F;
        // trackSword runs only when the level accepts the entity, so the boss never tracks a sword
        // that was not spawned.
        if (owner.m_9236_().m_7967_(sword)) {
            owner.trackSword(sword);
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Only living entities that the owning boss counts as combat enemies can be hit.
        // Everything else is passed through.
        return super.m_5603_(entity) && m_19749_() instanceof NetshaEntity boss
                && entity instanceof LivingEntity living && boss.combatEnemy(living);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // f_19797_ is this entity's tick counter, so the sword lives at most 49 ticks.
            if (f_19797_ > 48 || !( m_19749_() instanceof NetshaEntity boss) || !boss.m_6084_()) {
                m_146870_();
                return;
            }
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // Moves the sword to the impact point, so the particles and sound start there.
                m_146884_(hit.m_82450_());
                if (hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity victim
                        && m_19749_() instanceof NetshaEntity ownerBoss && victim.m_6469_(m_269291_()
                        .m_269390_(this, ownerBoss), damage)) {
                    // The knockback direction is the sword's position minus the victim's.
                    victim.m_147240_(0.75, m_20185_() - victim.m_20185_(), m_20189_() - victim.m_20189_());
                    ThornEffect.infect(victim, ownerBoss, 140);
                }
                // Block hits get here too. They make particles and sound and remove the sword, but
                // deal no damage.
                if (m_9236_() instanceof ServerLevel server) {
                    server.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 18, 0.25, 0.25, 0.25, 0.08);
                }
                m_5496_(SoundEvents.f_12057_, 1.1F, 0.8F);
                m_146870_();
                return;
            }
        }
        // Straight flight with slight drag and a gentle drop
        m_146884_(m_20182_().m_82549_(m_20184_()));
        m_20256_(m_20184_().m_82490_(0.99).m_82520_(0.0, -0.006, 0.0));
        m_37283_();
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // This also runs after a hit, after expiry and after the discard during load, so the boss
        // gets the sword back however it ends.
        if (!m_9236_().f_46443_ && m_19749_() instanceof NetshaEntity boss) {
            boss.restoreSword(this);
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Twisted", twisted());
        tag.m_128350_("Damage", damage);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The values read here last only until the discard just below.
        f_19804_.m_135381_(TWISTED, tag.m_128471_("Twisted"));
        damage = tag.m_128457_("Damage");
        m_146870_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
