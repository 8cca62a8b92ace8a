/*
 * A server-side controller that freezes one mob or player in place for 60 ticks. freeze() spawns
 * it on the target, turns off mob AI and zeroes the target's motion. Each tick the controller then
 * moves onto the target, clears its velocity, keeps its AI off and emits frost particles. At 60
 * ticks it shatters: it scatters IceShardEntity pieces sized to the target and deals lethal
 * damage. The target's width and height are synced so clients can size the ice to match. The
 * controller discards itself once the target is dead or cannot be found.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * 冰封控制 —— 将目标生物冻结 {@link #FREEZE_TICKS} tick。
 *
 * <p>冻结期间跟随目标、每 tick 清零其运动并散出冰霜粒子；到期破碎为冰块碎片
 * （{@link IceShardEntity}）并对目标造成致命伤害。目标死亡/消失即消散。</p>
 *
 * <p>被冻实体的体型经 {@link SynchedEntityData} 同步到客户端。</p>
 */
public class FreezeEntity extends Entity {

    /**
     * Compared against life, which counts up from 0, so shatter runs on the 60th server tick after
     * spawning, unless the controller was reloaded with a saved life.
     */
    private static final int FREEZE_TICKS = 60;

    /**
     * Network entity id of the frozen target, -1 when unset. It is saved to NBT, but entity ids
     * are reassigned after reload, so a reloaded freeze finds its host again by UUID.
     */
    private int targetId = -1;
    /**
     * Stable identity of the target, used by host() to find the target again when the cached id no
     * longer resolves to the same entity.
     */
    @Nullable
    private UUID targetUuid;
    private int life;
    @Nullable
    private UUID ownerId;

    /**
     * Written once in freeze() and never updated, so they hold the target's size at the moment of
     * freezing.
     */
    private static final EntityDataAccessor<Float> DATA_HOST_W =
            SynchedEntityData.m_135353_(FreezeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HOST_H =
            SynchedEntityData.m_135353_(FreezeEntity.class, EntityDataSerializers.f_135029_);

    public FreezeEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No physics and no gravity: the controller's position is set directly from the host each
        // tick.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * 冻结 {@code target}。仅对 {@link Mob} / {@link Player} 起效；已被冻则不重复施放。
     * 冻结期间由 tick 钳制其运动。
     */
    public static void freeze(ServerLevel level, LivingEntity target, @Nullable UUID ownerId) {
        // Any other living entity is ignored silently and no controller is created.
        if (!(target instanceof Mob) && !(target instanceof Player)) return;
        // 已有此实体的冻结在场 → 不叠加。
        for (FreezeEntity existing : level.m_45976_(FreezeEntity.class, target.m_20191_().m_82400_(2.0))) {
            // An existing controller sits at its target's position, so searching the target's box
            // inflated by 2 finds it; a matching id means the target is already frozen.
            if (existing.targetId == target.m_19879_()) return;
        }
        FreezeEntity ctrl = new FreezeEntity(ModContent.FREEZE.get(), level);
        ctrl.targetId = target.m_19879_();
        ctrl.targetUuid = target.m_20148_();
        ctrl.ownerId = ownerId;
        // Both sizes must be set before the entity is added so the spawn data carries them;
        // otherwise clients would see the 0.6 × 1.8 defaults.
        ctrl.f_19804_.m_135381_(DATA_HOST_W, target.m_20205_());
        ctrl.f_19804_.m_135381_(DATA_HOST_H, target.m_20206_());
        ctrl.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        level.m_7967_(ctrl);
        // 关闭生物 AI。
        if (target instanceof Mob mob) {
            mob.m_21557_(true);
        }
        // Clears motion immediately; the tick keeps this up from then on.
        target.m_20256_(Vec3.f_82478_);
        target.f_19802_ = 70;
    }

    @Nullable
    private LivingEntity host() {
        // Resolves the target by the cached network id first. If that fails, or yields a different
        // UUID, it looks the target up by UUID on the server and refreshes targetId. It returns
        // null when the target is missing or dead.
        if (targetId < 0) return null;
        var e = m_9236_().m_6815_(targetId);
        if (targetUuid != null && (e == null || !targetUuid.equals(e.m_20148_()))
                && m_9236_() instanceof ServerLevel sl) {
            e = sl.m_8791_(targetUuid);
            if (e != null) targetId = e.m_19879_();
        }
        return e instanceof LivingEntity le && le.m_6084_() ? le : null;
    }

    public float hostWidth() {
        return this.f_19804_.m_135370_(DATA_HOST_W);
    }

    public float hostHeight() {
        return this.f_19804_.m_135370_(DATA_HOST_H);
    }

    @Override
    protected void m_8097_() {
        // Defaults match a player-sized box, so a controller whose sizes were never set still
        // renders at a sensible scale.
        this.f_19804_.m_135372_(DATA_HOST_W, 0.6f);
        this.f_19804_.m_135372_(DATA_HOST_H, 1.8f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;

        LivingEntity host = host();
        // Removing the controller as soon as its host is gone stops it from lingering after the
        // target dies or unloads.
        if (host == null) {
            m_146870_();
            return;
        }
        // 跟随目标位置并定身。
        m_6034_(host.m_20185_(), host.m_20186_(), host.m_20189_());
        life++;
        // Velocity is cleared every tick and the invulnerability timer is held at 70. Players also
        // need their velocity change sent to the client so it can be applied there.
        host.m_20256_(Vec3.f_82478_);
        if (host instanceof Player) host.f_19864_ = true;
        host.f_19802_ = 70;
        // 持续保持 AI 关闭。
        if (host instanceof Mob mob) {
            // Sets no-AI again only if something cleared it, which avoids a redundant write on
            // every tick.
            if (!mob.m_21525_()) mob.m_21557_(true);
        }

        // Runs on even life values, so 30 times over a full freeze. The particle spread scales
        // with the host's live size, not the synced one.
        if (life % 2 == 0) {
            // 周身冰霜粒子，随体型缩放。
            level.m_8767_(ParticleTypes.f_175821_, host.m_20185_(),
                    host.m_20186_() + host.m_20206_() * 0.6, host.m_20189_(), 6,
                    host.m_20205_() * 0.6, host.m_20206_() * 0.5, host.m_20205_() * 0.6, 0.01d);
            level.m_8767_(ParticleTypes.f_123754_, host.m_20185_(),
                    host.m_20186_() + host.m_20206_() * 0.5, host.m_20189_(), 2,
                    host.m_20205_() * 0.4, host.m_20206_() * 0.4, host.m_20205_() * 0.4, 0.02d);
        }
        // A one-time cue played five ticks into the freeze.
        if (life == 5) {
            level.m_6263_(null, host.m_20185_(), host.m_20186_(), host.m_20189_(),
                    SoundEvents.f_11983_, SoundSource.PLAYERS, 0.8f, 1.6f);
        }
        // Uses >= so a reloaded life at or past the limit still shatters on its next tick.
        if (life >= FREEZE_TICKS) shatter(level, host);
    }

    /** 破碎：散出粒子与冰块碎片（随宿主体型缩放），并对宿主造成致命伤害。 */
    private void shatter(ServerLevel level, LivingEntity host) {
        // The position and size are read before the lethal hit, so the shards and particles appear
        // where the host stood.
        double x = host.m_20185_(), y = host.m_20186_(), z = host.m_20189_();
        float width = host.m_20205_(), height = host.m_20206_();
        level.m_8767_(ParticleTypes.f_123754_, x, y + height * 0.5, z, 40, 0.5, 0.6, 0.5, 0.15d);
        level.m_8767_(ParticleTypes.f_175821_, x, y + height * 0.5, z, 30, 0.5, 0.5, 0.5, 0.08d);
        level.m_8767_(ParticleTypes.f_123797_, x, y + height * 0.5, z, 20, 0.4, 0.4, 0.4, 0.12d);
        level.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f, 0.7f);
        IceShardEntity.scatter(level, new Vec3(x, y, z), width, height);
        // 破碎即致命。
        host.m_6469_(level.m_269111_().m_269425_(), Float.MAX_VALUE);
        // Discarded right after the hit, so each controller shatters only once.
        m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The saved id may point to a different entity after reload; host() detects this through
        // the UUID check.
        this.targetId = tag.m_128451_("Target");
        if (tag.m_128403_("TargetUUID")) this.targetUuid = tag.m_128342_("TargetUUID");
        this.life = tag.m_128451_("Life");
        if (tag.m_128403_("Owner")) this.ownerId = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Target", this.targetId);
        if (this.targetUuid != null) tag.m_128362_("TargetUUID", this.targetUuid);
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
        return distance < 4096.0d;
    }
}
