/*
 * Defines a summoned sword that plays its part of one seven-sword cast on the server. Each tick it
 * looks up its owner and target again by UUID and removes itself if either is gone, dead, or in
 * another level. Before its launch time it orbits above the target; after it, it flies toward the
 * target's centre and reports the hit through SevenArrowsService.strike. Owner, target, index and
 * start time are saved with the entity.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.UUID;

import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class SevenArrowsSwordEntity extends EntityAbstractSummonedSword {
    private UUID ownerId, targetId;
    private int arrowIndex;
    private long castStart;

    public SevenArrowsSwordEntity(EntityType<? extends SevenArrowsSwordEntity> type, Level level) {
        super(type, level);
        setNoClip(true);
        m_20242_(true);
        f_19794_ = true;
    }

    public void configure(UUID owner, UUID target, int index, long started, int color) {
        ownerId = owner; targetId = target; arrowIndex = index; castStart = started;
        // The roll is the index times 360/7. Index 1 gives 51.43°, matching the angle used when
        // the sword is placed.
        setColor(color); setIsCritical(true); setRoll(index * 51.42857F); setDamage(0D);
        setNoClip(true); m_20242_(true); f_19794_ = true;
    }
    public UUID targetId() { return targetId; }
    @Override protected void m_6532_(HitResult result) {}

    @Override
    public void m_8119_() {
        m_6075_();
        // The three movement flags set in the constructor and configure are set again every tick,
        // right after the parent tick.
        setNoClip(true); m_20242_(true); f_19794_ = true;
        // Only the server runs the orbit and strike logic below, so strike is reached only from
        // server copies.
        if (m_9236_().f_46443_) return;
        MinecraftServer server = m_9236_().m_7654_();
        ServerPlayer owner = server != null && ownerId != null ? server.m_6846_().m_11259_(ownerId) : null;
        Entity rawTarget = m_9236_() instanceof ServerLevel level && targetId != null ? level.m_8791_(targetId) : null;
        // A sword loaded from save still calls strike later. Since casts are not saved, strike
        // does nothing unless the service holds a matching cast.
        if (owner == null || !(rawTarget instanceof LivingEntity target) || !target.m_6084_() || owner.m_9236_() != target.m_9236_()) { m_146870_(); return; }
        long elapsed = m_9236_().m_46467_() - castStart;
        // Launches are spaced 20 ticks apart: index 0 leaves at 20, index 6 at 140.
        long launchAt = 20L * (arrowIndex + 1L);
        // The orbit angle turns by 0.045 rad per tick, and the height bobs by ±0.18 with a phase
        // offset by index.
        double angle = arrowIndex * (Math.PI * 2D / 7D) + elapsed * 0.045D;
        Vec3 hover = target.m_20182_().m_82520_(Math.cos(angle) * 2.15D, target.m_20206_() + 3.1D + Math.sin(elapsed * 0.08D + arrowIndex) * 0.18D, Math.sin(angle) * 2.15D);
        if (elapsed < launchAt) {
            m_7678_(hover.f_82479_, hover.f_82480_, hover.f_82481_, (float) Math.toDegrees(-angle), 90F);
            m_20256_(Vec3.f_82478_); f_19812_ = true; return;
        }
        Vec3 aim = target.m_20191_().m_82399_(), delta = aim.m_82546_(m_20182_());
        // A strike fires within 0.8 blocks (0.64 squared) or 10 ticks after launch, whichever
        // comes first, so each sword reports once and then removes itself.
        if (delta.m_82556_() <= 0.64D || elapsed >= launchAt + 10L) {
            SevenArrowsService.strike(owner, target, arrowIndex);
            m_146870_(); return;
        }
        // The step is capped at 1.65 blocks per tick and never overshoots: with 0.5 left the step
        // is 0.5.
        Vec3 step = delta.m_82541_().m_82490_(Math.min(1.65D, delta.m_82553_()));
        m_20256_(step); m_146884_(m_20182_().m_82549_(step));
        // Yaw comes from atan2(-x, -z) of the step, and pitch from its vertical part over its
        // horizontal length.
        m_146922_((float) Math.toDegrees(Math.atan2(-step.f_82479_, -step.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(step.f_82480_, Math.sqrt(step.m_165925_()))));
        f_19812_ = true;
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (ownerId != null) tag.m_128362_("Owner", ownerId); if (targetId != null) tag.m_128362_("Target", targetId); tag.m_128405_("ArrowIndex", arrowIndex); tag.m_128356_("CastStart", castStart); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128403_("Owner")) ownerId = tag.m_128342_("Owner"); if (tag.m_128403_("Target")) targetId = tag.m_128342_("Target"); arrowIndex = tag.m_128451_("ArrowIndex"); castStart = tag.m_128454_("CastStart"); }
}
