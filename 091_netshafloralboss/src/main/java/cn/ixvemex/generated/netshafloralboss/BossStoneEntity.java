/*
 * A block projectile owned by a NetshaEntity. spawn creates it with a position, velocity, block
 * appearance, damage and debris flag, and m_8119_ moves it, checks for hits and ends it. The block
 * state and debris flag are kept in synced entity data, which the renderer reads. Damage is a
 * plain field, read only in the branch where f_46443_ is false. A debris stone ends after 28
 * counts of f_19797_, ignores entities and falls faster. A full stone lasts 60, hurts the boss's
 * enemies and infects them with ThornEffect.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class BossStoneEntity extends Projectile {
    /**
     * The block is stored as its integer state id from Block.m_49956_ and decoded by blockState().
     * It defaults to the default state of Blocks.f_50069_.
     */
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(BossStoneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DEBRIS = SynchedEntityData.m_135353_(BossStoneEntity.class, EntityDataSerializers.f_135035_);
    private float damage;

    public BossStoneEntity(EntityType<? extends BossStoneEntity> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(STATE, Block.m_49956_(Blocks.f_50069_.m_49966_()));
        f_19804_.m_135372_(DEBRIS, false);
    }

    public BlockState blockState() { return Block.m_49803_(f_19804_.m_135370_(STATE)); }
    public boolean debris() { return f_19804_.m_135370_(DEBRIS); }

    public static void spawn(NetshaEntity owner, Vec3 pos, Vec3 velocity, BlockState state, float damage, boolean debris) {
        BossStoneEntity stone = GeneratedMod.BOSS_STONE.get().m_20615_(owner.m_9236_());
        // If the entity type produces no instance, nothing is spawned and no error is raised.
        if (stone == null) return;
        stone.m_5602_(owner);
        stone.m_146884_(pos);
        stone.m_20256_(velocity);
        stone.damage = damage;
        stone.f_19804_.m_135381_(STATE, Block.m_49956_(state));
        stone.f_19804_.m_135381_(DEBRIS, debris);
        owner.m_9236_().m_7967_(stone);
    }

    @Override protected boolean m_5603_(Entity entity) {
        // Besides the superclass test, only living entities the owning boss counts as combat
        // enemies qualify. A stone whose owner is not a NetshaEntity can hit no entity.
        return super.m_5603_(entity) && m_19749_() instanceof NetshaEntity boss && entity instanceof LivingEntity living && boss.combatEnemy(living);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // The stone calls m_146870_ and stops once f_19797_ passes its limit, or when the
            // owner is null or fails m_6084_.
            if (f_19797_ > (debris() ? 28 : 60) || m_19749_() == null || !m_19749_().m_6084_()) { m_146870_(); return; }
            // Debris passes a filter that rejects every entity, so any non-MISS hit it gets cannot
            // be an entity hit.
            HitResult hit = ProjectileUtil.m_278158_(this, debris() ? target -> false : this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                m_146884_(hit.m_82450_());
                if (!debris() && hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity victim && m_19749_() instanceof NetshaEntity boss) {
                    // Knockback of .9 and the 120-count thorn infection apply only when m_6469_
                    // reports true. The knockback direction is the stone's x and z minus the
                    // victim's.
                    if (victim.m_6469_(m_269291_().m_269390_(this, boss), damage)) {
                        victim.m_147240_(.9d, m_20185_() - victim.m_20185_(), m_20189_() - victim.m_20189_());
                        ThornEffect.infect(victim, boss, 120);
                    }
                }
                if (m_9236_() instanceof ServerLevel server) server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, blockState()), m_20185_(), m_20186_(), m_20189_(), debris() ? 6 : 28, .35d, .35d, .35d, .12d);
                if (!debris()) m_5496_(SoundEvents.f_12442_, 1.4f, .6f);
                m_146870_();
                return;
            }
        }
        // Position advances by the current velocity before the downward pull is added, so the pull
        // takes effect from the next call. A y velocity of .3 becomes .282 for a full stone and
        // .245 for debris.
        m_146884_(m_20182_().m_82549_(m_20184_()));
        m_20256_(m_20184_().m_82520_(0, debris() ? -.055d : -.018d, 0));
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); }
    /**
     * Reading saved data always calls m_146870_ right after, and m_7380_ adds nothing to the tag.
     * As a result, damage, block and debris flag are never carried across a save.
     */
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); m_146870_(); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
