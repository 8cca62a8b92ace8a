/*
 * Keeps a ward volume in synced data: an origin block, width/depth/height, a shape id, a matrix
 * flag and two game-time deadlines. configure or configureMatrix sets these after spawn; until
 * then the m_8097_ values apply. While endTime is ahead, each server tick refreshes an effect on
 * players inside, hands per-tick work to StasisStaffService.wardTick and emits ambient particles.
 * After endTime it waits for discardTime, then bursts particles, plays a sound and calls
 * m_146870_. close() moves both deadlines to now, and the NBT methods save and restore every
 * field.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class StasisWardEntity extends Entity {

    /**
     * Anchor block for bounds(): the box is centred on this block in X and Z, and its floor is at
     * the block's Y.
     */
    private static final EntityDataAccessor<BlockPos> DATA_ORIGIN =
            SynchedEntityData.m_135353_(StasisWardEntity.class, EntityDataSerializers.f_135038_);

    /**
     * Once game time reaches this value, tick() stops effect refreshes, wardTick and ambient
     * particles.
     */
    private static final EntityDataAccessor<Long> DATA_END =
            SynchedEntityData.m_135353_(StasisWardEntity.class, EntityDataSerializers.f_244073_);
    /**
     * Removal time, kept FADE_TICKS after DATA_END so clients can fade the ward out through
     * visualEndTime().
     */
    private static final EntityDataAccessor<Long> DATA_DISCARD =
            SynchedEntityData.m_135353_(StasisWardEntity.class, EntityDataSerializers.f_244073_);

    /**
     * Example: close() at game time 1000 ends the ward at 1000 and removes it on the first server
     * tick at or after 1024.
     */
    private static final int FADE_TICKS = 24;

    /** 罩体 X 向宽度（bounds 中以半宽向两侧展开），默认 7；同步至客户端。 */
    private static final EntityDataAccessor<Integer> DATA_WIDTH =
            SynchedEntityData.m_135353_(StasisWardEntity.class, EntityDataSerializers.f_135028_);
    /** 罩体 Z 向深度，默认 7。 */
    private static final EntityDataAccessor<Integer> DATA_DEPTH =
            SynchedEntityData.m_135353_(StasisWardEntity.class, EntityDataSerializers.f_135028_);
    /** 罩体高度，默认 6。 */
    private static final EntityDataAccessor<Integer> DATA_HEIGHT =
            SynchedEntityData.m_135353_(StasisWardEntity.class, EntityDataSerializers.f_135028_);
    /** 罩体几何类型，默认 0。 */
    private static final EntityDataAccessor<Integer> DATA_SHAPE =
            SynchedEntityData.m_135353_(StasisWardEntity.class, EntityDataSerializers.f_135028_);
    /** 矩阵形态标志，同步至客户端。 */
    private static final EntityDataAccessor<Boolean> DATA_MATRIX =
            SynchedEntityData.m_135353_(StasisWardEntity.class, EntityDataSerializers.f_135035_);

    public StasisWardEntity(EntityType<? extends StasisWardEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // Both deadlines start at 0, so a ward that is not configured before its first server tick
        // goes straight into the removal branch.
        f_19804_.m_135372_(DATA_ORIGIN, BlockPos.f_121853_);
        f_19804_.m_135372_(DATA_END, 0L);
        f_19804_.m_135372_(DATA_DISCARD, 0L);
        f_19804_.m_135372_(DATA_WIDTH, 7);
        f_19804_.m_135372_(DATA_DEPTH, 7);
        f_19804_.m_135372_(DATA_HEIGHT, 6);
        f_19804_.m_135372_(DATA_SHAPE, 0);
        f_19804_.m_135372_(DATA_MATRIX, false);
    }

    /** 普通形态配置：默认尺寸/几何与到期游戏刻，实体置于原点上方 6 格。 */
    public void configure(BlockPos origin, long endTime) {
        f_19804_.m_135381_(DATA_ORIGIN, origin.m_7949_());
        f_19804_.m_135381_(DATA_END, endTime);
        f_19804_.m_135381_(DATA_DISCARD, endTime + FADE_TICKS);
        f_19804_.m_135381_(DATA_WIDTH, 7);
        f_19804_.m_135381_(DATA_DEPTH, 7);
        f_19804_.m_135381_(DATA_HEIGHT, 6);
        f_19804_.m_135381_(DATA_SHAPE, 0);
        f_19804_.m_135381_(DATA_MATRIX, false);
        // The entity sits on the top face of the default 6-high box. For example, origin
        // (10,64,-3) places it at (10.5,70,-3.5).
        m_6034_(origin.m_123341_() + 0.5, origin.m_123342_() + 6.0, origin.m_123343_() + 0.5);
    }

    /** 矩阵形态配置：自定尺寸与几何，实体置于原点上方 height 格。 */
    public void configureMatrix(BlockPos origin, int width, int depth, int height, int shape) {
        f_19804_.m_135381_(DATA_ORIGIN, origin.m_7949_());
        f_19804_.m_135381_(DATA_END, Long.MAX_VALUE >> 2); // 不自动失效：由 close() 显式收阵
        // Both deadlines lie far beyond any reachable game time, so the expiry branch in tick()
        // never runs until close() rewrites them.
        f_19804_.m_135381_(DATA_DISCARD, Long.MAX_VALUE >> 2);
        f_19804_.m_135381_(DATA_WIDTH, width);
        f_19804_.m_135381_(DATA_DEPTH, depth);
        f_19804_.m_135381_(DATA_HEIGHT, height);
        f_19804_.m_135381_(DATA_SHAPE, shape);
        f_19804_.m_135381_(DATA_MATRIX, true);
        m_6034_(origin.m_123341_() + 0.5, origin.m_123342_() + (double) height, origin.m_123343_() + 0.5);
    }

    public boolean matrix() { return f_19804_.m_135370_(DATA_MATRIX); }

    public int spanX() { return f_19804_.m_135370_(DATA_WIDTH); }
    public int spanZ() { return f_19804_.m_135370_(DATA_DEPTH); }
    public int spanY() { return f_19804_.m_135370_(DATA_HEIGHT); }
    public int shape() { return f_19804_.m_135370_(DATA_SHAPE); }

    /** 上次偏转音效所在游戏刻（Long.MIN_VALUE = 未响过）。 */
    public long lastDeflectSound = Long.MIN_VALUE;

    /** 立即收阵：到期刻设为当前刻，淡出 FADE_TICKS 刻后移除。 */
    public void close() {
        // Both deadlines are taken from the current time, so a second close() during the fade
        // restarts the 24-tick fade instead of shortening it.
        long now = m_9236_().m_46467_();
        f_19804_.m_135381_(DATA_END, now);
        f_19804_.m_135381_(DATA_DISCARD, now + FADE_TICKS);
    }

    public BlockPos origin()    { return f_19804_.m_135370_(DATA_ORIGIN); }
    public long endTime()       { return f_19804_.m_135370_(DATA_END); }
    private long discardTime()  { return f_19804_.m_135370_(DATA_DISCARD); }

    /** 显现层使用的结束刻（含淡出期）。 */
    public long visualEndTime() {
        return f_19804_.m_135370_(DATA_DISCARD);
    }

    /** 以原点为底面中心的轴对齐包围盒。 */
    public AABB bounds() {
        BlockPos o = origin();
        // Example: origin (10,64,-3) at 7×7×6 gives hx = hz = 3.5 and a box from (7,64,-6) to
        // (14,70,1). Odd spans align to block edges; a width of 6 would run from 7.5 to 13.5.
        double hx = spanX() * 0.5;
        double hz = spanZ() * 0.5;
        return new AABB(
                o.m_123341_() + 0.5 - hx, o.m_123342_(),             o.m_123343_() + 0.5 - hz,
                o.m_123341_() + 0.5 + hx, o.m_123342_() + spanY(),   o.m_123343_() + 0.5 + hz);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only a ServerLevel gets past this guard. Client copies rely on the synced fields.
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel server)) {
            return;
        }
        // During the fade nothing else runs: no effects, no wardTick, no ambient particles.
        if (endTime() <= server.m_46467_()) {
            if (discardTime() <= server.m_46467_()) {
                // 淡出结束：散出粒子、播放音效后移除
                server.m_8767_(ParticleTypes.f_123789_,
                        m_20185_(), m_20186_(), m_20189_(), 44, 1.0, 1.0, 1.0, 0.035);
                server.m_8767_(ParticleTypes.f_123810_,
                        m_20185_(), m_20186_(), m_20189_(), 30, 1.0, 1.0, 1.0, 0.06);
                server.m_5594_(null, m_20183_(), SoundEvents.f_11738_,
                        SoundSource.PLAYERS, 0.9F, 1.25F);
                m_146870_();
            }
            return;
        }
        // 每 10 刻给罩内玩家刷新 40 刻的效果。
        if (server.m_46467_() % 10 == 0) {
            AABB bounds = bounds();
            // The box query is only a coarse filter. wardContains decides membership, so a player
            // inside the box can still be skipped.
            for (Player p : server.m_45976_(Player.class, bounds)) {
                if (StasisStaffService.wardContains(this, p.m_20182_())) {
                    // A 40-tick effect refreshed every 10 ticks never lapses while the player
                    // stays inside, and it lingers up to 40 ticks after they leave.
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, true, false, true));
                }
            }
        }
        // 罩内逐刻处理交由服务类。
        StasisStaffService.wardTick(server, this);
        // 周期性氛围粒子。
        if (server.m_46467_() % 8 == 0) {
            // The particles centre on the box, which lies below the entity because the entity sits
            // on the box's top face.
            Vec3 center = bounds().m_82399_();
            server.m_8767_(ParticleTypes.f_123810_,
                    center.f_82479_, center.f_82480_ + 2.5, center.f_82481_, 10, 1.0, 1.8, 1.0, 0.025);
            server.m_8767_(ParticleTypes.f_123809_,
                    center.f_82479_, center.f_82480_, center.f_82481_, 14, 1.8, 2.8, 1.8, 0.18);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The origin is packed into one long here and unpacked in m_7378_ with BlockPos.m_122022_,
        // so the two calls must stay paired.
        tag.m_128356_("origin", origin().m_121878_());
        tag.m_128356_("end", endTime());
        tag.m_128356_("discard", discardTime());
        tag.m_128405_("width", spanX());
        tag.m_128405_("depth", spanZ());
        tag.m_128405_("height", spanY());
        tag.m_128405_("shape", shape());
        tag.m_128379_("matrix", matrix());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        f_19804_.m_135381_(DATA_ORIGIN, BlockPos.m_122022_(tag.m_128454_("origin")));
        f_19804_.m_135381_(DATA_END, tag.m_128454_("end"));
        f_19804_.m_135381_(DATA_DISCARD, tag.m_128454_("discard"));
        // Missing size keys fall back to the configure() defaults (7×7×6). shape and matrix have
        // no presence check and take the tag's missing-key result.
        f_19804_.m_135381_(DATA_WIDTH, tag.m_128441_("width") ? tag.m_128451_("width") : 7);
        f_19804_.m_135381_(DATA_DEPTH, tag.m_128441_("depth") ? tag.m_128451_("depth") : 7);
        f_19804_.m_135381_(DATA_HEIGHT, tag.m_128441_("height") ? tag.m_128451_("height") : 6);
        f_19804_.m_135381_(DATA_SHAPE, tag.m_128451_("shape"));
        f_19804_.m_135381_(DATA_MATRIX, tag.m_128471_("matrix"));
    }

    /**
     * Returns false for every source and amount and changes no state.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
        // 不参与推挤
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    @Override
    public void m_6123_(Player player) {
    }

    @Override
    public boolean m_6783_(double distance) {
        // 256 格内渲染
        return distance < 256.0 * 256.0;
    }
}
