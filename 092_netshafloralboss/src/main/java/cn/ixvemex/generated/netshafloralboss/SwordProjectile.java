/*
 * A flying sword fired by the boss. spawn() copies the boss's awakened and twisted states into
 * synced flags, aims the sword, picks its damage and registers it with the boss through
 * trackSword. Each server update, the sword ray-checks for a hit among the boss's combat enemies,
 * moves by its velocity and slows. It removes itself on a hit, after its lifetime, or when its
 * owner is gone. On removal it hands itself back through restoreSword.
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
    /**
     * Two synced flags let the client renderer pick the model and scale. The damage of 38 is only
     * a default that spawn() overwrites.
     */
    private static final EntityDataAccessor<Boolean> TWISTED = SynchedEntityData.m_135353_(SwordProjectile.class, EntityDataSerializers.f_135035_), AWAKENED = SynchedEntityData.m_135353_(SwordProjectile.class, EntityDataSerializers.f_135035_); private float damage = 38;
    public boolean awakened() { return f_19804_.m_135370_(AWAKENED); } public SwordProjectile(EntityType<? extends SwordProjectile> t, Level l) { super(t,l); } protected void m_8097_(){f_19804_.m_135372_(TWISTED,false);f_19804_.m_135372_(AWAKENED, false);}
    public boolean twisted() { return f_19804_.m_135370_(TWISTED); }
    public static void spawn(NetshaEntity owner, Vec3 origin, Vec3 direction) {
        // If the entity type cannot create an instance in the boss's level, nothing is fired.
        SwordProjectile sword = GeneratedMod.SWORD_PROJECTILE.get().m_20615_(owner.m_9236_()); if (sword == null) return;
        sword.m_5602_(owner); sword.f_19804_.m_135381_(AWAKENED, owner.awakened()); sword.f_19804_.m_135381_(TWISTED, owner.twisted()); sword.m_146884_(origin);
        // Speed is 1.15 for a twisted boss and 1.05 otherwise. Damage is chosen in priority order:
        // awakened 88, then twisted 54, then phase 2 at 44, else 34. For example, a twisted boss
        // in phase 2 still gets 54.
        sword.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, owner.twisted() ? 1.15F : 1.05F, 0); sword.damage = owner.awakened() ? 88 : owner.twisted() ? 54 : owner.phase() == 2 ? 44 : 34;
        // The sword is tracked only when the level accepts it, so the boss never tracks a sword
        // that was not added.
        if (owner.m_9236_().m_7967_(sword)) owner.trackSword(sword);
    }
    /**
     * Only living targets the owning boss counts as combat enemies can be hit. Swords with no boss
     * owner hit nothing.
     */
    @Override protected boolean m_5603_(Entity target) { return super.m_5603_(target) && this.m_19749_() instanceof NetshaEntity boss && target instanceof LivingEntity living && boss.combatEnemy(living); }
    /**
     * Only the server runs hits and expiry. The sword is removed once its age counter passes 48 or
     * its owner is not a living boss.
     */
    @Override public void m_8119_() { super.m_8119_(); if (!this.m_9236_().f_46443_) { if (this.f_19797_ > 48 || !(this.m_19749_() instanceof NetshaEntity boss) || !boss.m_6084_()) { this.m_146870_(); return; }
        // On a hit, the sword snaps to the hit point. Damage, knockback away from the sword and a
        // 140-tick thorn infection apply only when the damage call succeeds. Particles, sound and
        // removal happen on every non-miss hit, including block hits.
        HitResult hit = ProjectileUtil.m_278158_(this,this::m_5603_); if (hit.m_6662_()!=HitResult.Type.MISS){this.m_146884_(hit.m_82450_());if(hit instanceof EntityHitResult entity&&entity.m_82443_() instanceof LivingEntity victim&&this.m_19749_() instanceof NetshaEntity ownerBoss&&victim.m_6469_(this.m_269291_().m_269390_(this,ownerBoss),damage)){victim.m_147240_(.75,this.m_20185_()-victim.m_20185_(),this.m_20189_()-victim.m_20189_());ThornEffect.infect(victim,ownerBoss,140);} if(this.m_9236_() instanceof ServerLevel server)server.m_8767_(ParticleTypes.f_123797_,this.m_20185_(),this.m_20186_(),this.m_20189_(),18,.25,.25,.25,.08); this.m_5496_(SoundEvents.f_12057_,1.1F,.8F); this.m_146870_();return;} }
        // Velocity is applied first, then scaled by 0.99 and pulled down by 0.006. For example,
        // (0, 0, 1) becomes (0, -0.006, 0.99) for the next update.
        this.m_146884_(this.m_20182_().m_82549_(this.m_20184_())); this.m_20256_(this.m_20184_().m_82490_(.99).m_82520_(0,-.006,0)); this.m_37283_(); }
    /**
     * The server hands the sword back to its boss before the normal removal runs.
     */
    @Override public void m_142687_(Entity.RemovalReason reason) { if(!this.m_9236_().f_46443_&&this.m_19749_() instanceof NetshaEntity boss)boss.restoreSword(this); super.m_142687_(reason); }
    // Swords are not kept across saves: loading one removes it right away.
    @Override protected void m_7380_(CompoundTag tag){super.m_7380_(tag);tag.m_128379_("Twisted",twisted());tag.m_128350_("Damage",damage);} @Override protected void m_7378_(CompoundTag tag){super.m_7378_(tag);f_19804_.m_135381_(TWISTED,tag.m_128471_("Twisted"));damage=tag.m_128457_("Damage");m_146870_();}
    /**
     * Uses the Forge spawn packet so the client can build this custom entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
