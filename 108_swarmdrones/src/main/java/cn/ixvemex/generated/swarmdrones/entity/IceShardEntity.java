/*
 * Decorative ice pieces scattered when a freeze shatters; they deal no damage. scatter() spawns 8
 * to 12 shards around a point, each thrown outward and upward, with the spread and shard size
 * scaled by the host's width. The size is synced so clients can render it. The server moves each
 * shard by hand every tick: it falls under gravity while airborne, slides with friction on solid
 * ground, and is discarded after 200 ticks.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * 碎冰片 —— 冰封控制（{@link FreezeEntity}）破碎后散落的冰块。装饰性（无伤害），
 * 重力下落、落地后减速滑停，{@link #LIFETIME_TICKS} 后消失；大小经同步数据下发。
 */
public class IceShardEntity extends Entity {

    private static final int LIFETIME_TICKS = 200;
    /**
     * Subtracted from vertical motion each airborne tick; it is also the depth below the next
     * position that is probed for ground.
     */
    private static final double GRAVITY = 0.05d;

    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(IceShardEntity.class, EntityDataSerializers.f_135029_);

    private int life;

    public IceShardEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Physics stays on here, unlike the freeze controller.
        this.f_19794_ = false;
    }

    /** 在 {@code at} 散落一簇冰块。宿主越宽则散得越远、碎块越大。 */
    public static void scatter(ServerLevel level, Vec3 at, float hostWidth, float hostHeight) {
        // A random bound of 5 gives 0 to 4 extra, so 8 to 12 shards in total.
        int count = 8 + level.f_46441_.m_188503_(5);
        for (int i = 0; i < count; i++) {
            IceShardEntity shard = new IceShardEntity(ModContent.ICE_SHARD.get(), level);
            // Offsets fall within ±spread on each axis. A width of 0.6 gives max(0.6, 0.48) = 0.6;
            // a width of 2.0 gives 1.6.
            double spread = Math.max(0.6d, hostWidth * 0.8d);
            double ox = (level.f_46441_.m_188500_() * 2.0d - 1.0d) * spread;
            double oz = (level.f_46441_.m_188500_() * 2.0d - 1.0d) * spread;
            shard.m_6034_(at.f_82479_ + ox, at.f_82480_ + 0.25d, at.f_82481_ + oz);
            // 朝散开方向抛出（径向分量按偏移缩放）。
            shard.m_20334_(ox * 0.08d, 0.18d + level.f_46441_.m_188500_() * 0.12d, oz * 0.08d);
            // 碎块大小随宿主宽度缩放。
            float size = (0.16f + level.f_46441_.m_188501_() * 0.24f) * Math.max(0.7f, Math.min(1.6f, hostWidth));
            // The base size is 0.16 to 0.40, times the width clamped to [0.7, 1.6]; a 0.6-wide
            // host gives 0.112 to 0.28.
            shard.f_19804_.m_135381_(DATA_SIZE, size);
            level.m_7967_(shard);
        }
    }

    public float shardSize() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    @Override
    protected void m_8097_() {
        // Default size used until the spawn value arrives.
        this.f_19804_.m_135372_(DATA_SIZE, 0.25f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Movement runs only on the server.
        if (m_9236_().m_5776_()) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;

        life++;
        if (life >= LIFETIME_TICKS) {
            m_146870_();
            return;
        }

        Vec3 motion = m_20184_();
        // Position and motion are stepped by hand each tick from the current velocity.
        Vec3 next = m_20182_().m_82549_(motion);
        // 下一位置脚下为实心 → 停在地面滑行减速；否则继续重力下落。
        if (level.m_8055_(BlockPos.m_274561_(next.f_82479_, next.f_82480_ - GRAVITY, next.f_82481_)).m_280296_()) {
            // On ground, vertical motion is dropped and horizontal motion keeps 60% per tick: 0.1
            // becomes 0.06, then 0.036, and so on.
            m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            m_20256_(new Vec3(motion.f_82479_ * 0.6d, 0, motion.f_82481_ * 0.6d));
            // The threshold is checked on the pre-damping motion, so the shard stops on the tick
            // after it falls below 0.005 on both axes.
            if (Math.abs(motion.f_82479_) < 0.005d && Math.abs(motion.f_82481_) < 0.005d) m_20256_(Vec3.f_82478_);
        } else {
            // Airborne: the throw's upward 0.18 to 0.30 decays by 0.05 per tick, so the shard
            // peaks after 4 to 6 ticks.
            motion = motion.m_82520_(0, -GRAVITY, 0);
            m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            m_20256_(motion);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only the age is saved.
        this.life = tag.m_128451_("Life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.life);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
