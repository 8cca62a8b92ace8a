package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BlinkBerserker extends Monster {

    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PERFORM_CENTER =
            SynchedEntityData.m_135353_(BlinkBerserker.class,
                    EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_SLOTS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /** 最近一次开火：低 16 位 = 序号(客户端据此判断变化), 16-18 位 = 投影槽位, 19 位起 = 颜色。 */
    private static final EntityDataAccessor<Integer> DATA_PERFORM_SHOT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> DATA_PERFORM_VICTIM_ID =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> DATA_PERFORM_MODE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> DATA_PERFORM_CHARGE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    private int hurtInvulnTicks;
    private int performCooldown;
    private int performTicks;

    /** 舞台已替换的方块: pos → 原 blockstate id。 */
    private final LinkedHashMap<BlockPos, Integer> cageReplaced = new LinkedHashMap<>();
    /** 舞台中心。 */
    private BlockPos cageCenter;
    /** 受害者 id。 */
    private UUID performVictimId;
    /** 已放出的幻影投影数(0..7)。 */
    private int performSlots;
    private boolean performSeated;
    /** 下一次攻势的剧情 tick。 */
    private int nextWaveTick = -1;
    private int waveShots;
    /** 自增开火序号(只取低 16 位)。 */
    private int waveSeq;
    /** 预警中的投影槽位(-1 = 无预警)。 */
    private int pendingSlot = -1;
    private int performFireCursor;
    /** 预警的颜色索引。 */
    private int pendingColor;

    /** 激光：from → to 线段, lock 为锁定点, fireTick 为开火时的剧情 tick。 */
    private record LaserBeam(Vec3 from, Vec3 lock, Vec3 to, int color, int fireTick) {}
    private final ArrayDeque<LaserBeam> laserQueue = new ArrayDeque<>();

    private final ArrayList<PhantomShell> performShells = new ArrayList<>();

    private void performBlinkAndSpawnPhantom(LivingEntity victim) {
        // There are at most seven phantom slots, 0..6. Once they are full, further blinks do
        // nothing.
        if (performSlots >= 7) {
            return;
        }
        Vec3 landing = performPhantomPos(performSlots);
        blinkToSpot(landing.f_82479_, landing.f_82480_, landing.f_82481_);
        faceEntitySafe(victim);
        // The slot is taken before the increment, so the shell gets the zero-based index of the
        // position it was placed at.
        int slot = performSlots;
        performSlots++;
        f_19804_.m_135381_(DATA_PERFORM_SLOTS, performSlots);
        m_5496_(SoundEvents.f_11852_, 0.8F, 1.1F + performSlots * 0.05F);
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123746_,
                    landing.f_82479_, landing.f_82480_ + 0.4, landing.f_82481_, 10, 0.3, 0.5, 0.3, 0.01);
            server.m_8767_(ParticleTypes.f_123760_,
                    landing.f_82479_, landing.f_82480_ + 1.0, landing.f_82481_, 16, 0.35, 0.9, 0.35, 0.1);
            var shell = new PhantomShell(GeneratedMod.PHANTOM_SHELL.get(), server);
            shell.setup(this, slot, landing);
            // A shell is tracked only if the level accepted it. Otherwise the cleanup in
            // finishPerform would hold a shell that never joined the world.
            if (server.m_7967_(shell)) {
                performShells.add(shell);
            }
        }
    }

    /** 预警期的蓄力粒子。 */
    private void emitWaveChargeWarn(int ticksLeft) {
        // Colors run 0..6, and any index from 7 up has no palette entry, so no warning is drawn
        // for it.
        if (!(m_9236_() instanceof ServerLevel server) || pendingColor >= 7) return;
        Vec3 p = performPhantomPos(pendingSlot);
        float[] rgb = LightWaveColors.rgb(pendingColor);
        // k rises from 0 toward 1 as the 14-tick warning runs out, so the swirl tightens from
        // radius 0.9 to 0.4 and climbs higher.
        float k = 1.0F - ticksLeft / 14.0F;
        double ang = f_19797_ * 0.9;
        double radius = 0.9 - 0.5 * k;
        server.m_8767_(new DustParticleOptions(new Vector3f(rgb[0], rgb[1], rgb[2]), 1.2F + k),
                p.f_82479_ + Mth.m_14089_((float) ang) * radius, p.f_82480_ + 0.35 + k * 1.2,
                p.f_82481_ + Mth.m_14031_((float) ang) * radius, 2, 0.05, 0.1, 0.05, 0.0);
        if (ticksLeft % 3 == 0) {
            server.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_ + 1.3, p.f_82481_, 3, 0.3, 0.4, 0.3, 0.12);
        }
    }

    /** 投影被击中。slot==pendingSlot → 蓄力结束；否则只有微弱反馈。 */
    void onPhantomStruck(int slot) {
        if (m_9236_().f_46443_ || cageCenter == null) {
            return;
        }
        // Only striking the phantom that is currently warning cancels the charge. Hitting any
        // other phantom gives just weak feedback.
        boolean charged = pendingSlot >= 0 && pendingSlot == slot;
        // The slot is clamped to 0..6 so an out-of-range slot still yields a valid phantom
        // position for the feedback effects.
        Vec3 p = performPhantomPos(Mth.m_14045_(slot, 0, 6));
        if (m_9236_() instanceof ServerLevel server) {
            if (charged) {
                pendingSlot = -1;
                f_19804_.m_135381_(DATA_PERFORM_CHARGE, 0);
                // The wave timeline counts from the end of the PERFORM_WAVE phase, so this
                // converts performTicks into the same show-tick scale that nextWaveTick uses.
                int showTick = performTicks - Phase.PERFORM_WAVE.duration;
                // 下一次攻势至少推迟到 5 tick 之后
                nextWaveTick = Math.max(nextWaveTick, showTick + 5);
                float[] rgb = pendingColor >= 0 && pendingColor < 7
                        ? LightWaveColors.rgb(pendingColor) : new float[] {1f, 1f, 1f};
                server.m_8767_(new DustParticleOptions(
                                new Vector3f(rgb[0], rgb[1], rgb[2]), 1.6F),
                        p.f_82479_, p.f_82480_ + 1.2, p.f_82481_, 28, 0.45, 0.7, 0.45, 0.06);
                server.m_8767_(ParticleTypes.f_123796_,
                        p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 10, 0.35, 0.5, 0.35, 0.01);
                server.m_6263_(null, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_,
                        SoundEvents.f_12374_, m_5720_(), 1.1F, 1.35F);
            } else {
                server.m_8767_(ParticleTypes.f_123796_,
                        p.f_82479_, p.f_82480_ + 1.1, p.f_82481_, 4, 0.3, 0.4, 0.3, 0.01);
                server.m_6263_(null, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_,
                        SoundEvents.f_12374_, m_5720_(), 0.45F, 1.8F);
            }
        }
    }

    private void fireWave(LivingEntity victim, int showTick) {
        // The sequence wraps at 16 bits, so after 65535 comes 0. Clients only compare it against
        // the last value they saw to detect a new shot, so the wrap does not matter.
        waveSeq = (waveSeq + 1) & 0xFFFF;
        // 同步序号 + 投影槽位 + 颜色
        f_19804_.m_135381_(DATA_PERFORM_SHOT, (waveSeq & 0xFFFF) | (pendingSlot << 16) | (pendingColor << 19));
        // 判定线段：自投影经锁定点再延伸 6 格
        Vec3 from = performPhantomPos(pendingSlot).m_82520_(0.0, 1.35, 0.0);
        Vec3 lock = new Vec3(victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.55, victim.m_20189_());
        Vec3 dir = lock.m_82546_(from);
        double len = dir.m_82553_();
        // When the victim's chest sits on the phantom's muzzle there is no direction to extend
        // along, so the segment ends at the lock point. This also avoids dividing by a near-zero
        // length.
        Vec3 to = len < 1.0E-4 ? lock : lock.m_82549_(dir.m_82490_(6.0 / len));
        laserQueue.addLast(new LaserBeam(from, lock, to, pendingColor, showTick));
        m_5496_((SoundEvent) SoundEvents.f_12377_.m_203334_(),
                0.9F, 1.25F + f_19796_.m_188501_() * 0.3F);
    }

    /** 逐 tick 步进激光：锁定提示 / 扫射伤害 / 老化清理。 */
    private void stepLasers(int showTick) {
        // Beams are queued in fire order, so the oldest is always at the head. Dropping from the
        // front stops at the first beam that is still young enough. A beam lives 26 ticks past its
        // fire tick.
        while (!laserQueue.isEmpty() && showTick - laserQueue.peekFirst().fireTick > 26) {
            laserQueue.pollFirst();
        }
        for (LaserBeam b : laserQueue) {
            int age = showTick - b.fireTick;
            if (age == 6 && m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_175830_,
                        b.lock.f_82479_, b.lock.f_82480_, b.lock.f_82481_, 10, 0.3, 0.4, 0.3, 0.15);
                m_5496_(SoundEvents.f_11736_, 0.55F, 1.75F);
            }
            // Damage starts after a 6-tick lock warning and then hits every 4 ticks while age-6 is
            // below 20. That gives hits at ages 6, 10, 14, 18, 22 and 26, six hits in all, all
            // within the 26-tick lifetime.
            if (age >= 6 && (age - 6) % 4 == 0 && age - 6 < 20) {
                laserSweepDamage(b);
            }
        }
    }

    /** 线段扫射：离激光线段足够近的生物受到激光真伤。 */
    private void laserSweepDamage(LaserBeam b) {
        AABB box = new AABB(
                b.from.f_82479_, b.from.f_82480_, b.from.f_82481_, b.to.f_82479_, b.to.f_82480_, b.to.f_82481_).m_82400_(1.65);
        float[] rgb = b.color >= 0 && b.color < 7 ? LightWaveColors.rgb(b.color) : new float[] {1f, 1f, 1f};
        boolean anyHit = false;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != this && e.m_6084_() && !e.m_213877_()
                        && !(e instanceof PhantomShell)
                        && !(e instanceof Player p && p.m_5833_()))) {
            Vec3 chest = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.55, 0.0);
            // The hit radius grows with the target's width, so wide mobs are hit from further off
            // the beam line.
            if (distanceToSegment(chest, b.from, b.to) <= 1.05 + e.m_20205_() * 0.5) {
                laserTrueDamage(e, b.color);
                anyHit = true;
            }
        }
        if (anyHit) {
            m_5496_(SoundEvents.f_12316_, 0.85F, 1.65F);
        }
        if (m_9236_() instanceof ServerLevel server) {
            for (int i = 0; i <= 5; i++) {
                double k = i / 5.0;
                server.m_8767_(new DustParticleOptions(
                                new Vector3f(rgb[0], rgb[1], rgb[2]), 1.4F),
                        Mth.m_14139_(k, b.from.f_82479_, b.to.f_82479_), Mth.m_14139_(k, b.from.f_82480_, b.to.f_82480_),
                        Mth.m_14139_(k, b.from.f_82481_, b.to.f_82481_), 1, 0.08, 0.08, 0.08, 0.0);
            }
        }
    }

    /** 激光真伤：最大生命 20%(至少 2)；被其他伤害减免吞掉的部分直接扣血补足。 */
    private void laserTrueDamage(LivingEntity e, int color) {
        // A kin beast caught in the beam takes the capped kin rule rather than true damage.
        if (e instanceof BlinkBerserker bb) {
            bb.endureKinLaser(this, color);
            return;
        }
        if (CopyAllyEvents.immuneToHouse(e)) {
            return;
        }
        if (CopyAllyEvents.isFactionMember(e)) {
            return;
        }
        // The damage is 20% of max health with a floor of 2. For example, a 20-HP player takes 4
        // and a 5-HP mob takes 2.
        float dmg = Math.max(2.0F, e.m_21233_() * 0.2F);
        if (EnergyWardEvents.absorb(e, dmg)) {
            return;
        }
        DamageSource src = m_269291_().m_269333_(this);
        float before = e.m_21223_();
        // Resetting the invulnerability timer makes each sweep tick land even when the target was
        // hit moments ago.
        e.f_19802_ = 0;
        e.m_6469_(src, dmg);
        // A target killed or removed by the normal hit needs no top-up.
        if (!e.m_6084_() || e.m_213877_()) {
            return;
        }
        // Any part of the intended damage that armor, resistance or absorption swallowed is taken
        // straight from health afterwards. For example, with dmg 8, if health only falls from 20
        // to 17, the shortfall is 5 and health is set to 12.
        float shortFall = dmg - (before - e.m_21223_());
        if (shortFall <= 0.01F) {
            return;
        }
        // If the top-up would drop health to 0 or below, the entity is killed outright instead of
        // having health set to a non-positive value.
        if (e.m_21223_() - shortFall <= 0.0F) {
            e.m_6074_();
        } else {
            e.m_21153_(e.m_21223_() - shortFall);
        }
    }

    /** 同族激光命中本体：扣最大生命 20%, 最多扣到 25% 血线为止。 */
    private void endureKinLaser(BlinkBerserker caster, int color) {
        if (m_9236_().f_46443_ || !m_6084_() || m_213877_() || caster == this) {
            return;
        }
        // 仪式与终局转换期间不受激光影响
        if (isCoffinRitual() || isFinalTransition()) {
            return;
        }
        if (hurtInvulnTicks > 0) {
            emitInvulnSparks();
            return;
        }
        // Kin damage never takes health below a quarter of max. For example, at max 100 and health
        // 30 only 5 lands, and at health 25.01 or less only sparks appear.
        float dmg = capIncomingDamage(Math.max(2.0F, m_21233_() * 0.2F));
        float floor = m_21233_() * 0.25F;
        if (dmg <= 0.0F || m_21223_() <= floor + 0.01F) {
            emitInvulnSparks();
            return;
        }
        float landed = Math.min(dmg, m_21223_() - floor);
        m_21153_(m_21223_() - landed);
        // The 10 ticks of hurtInvulnTicks stop overlapping beams from stacking within the same
        // burst.
        hurtInvulnTicks = 10;
        f_19802_ = 20;
        m_5834_();
        m_5496_(SoundEvents.f_12346_, 0.9F, 0.65F + f_19796_.m_188501_() * 0.2F);
        if (m_9236_() instanceof ServerLevel server) {
            float[] rgb = color >= 0 && color < 7 ? LightWaveColors.rgb(color) : new float[] {1f, 1f, 1f};
            server.m_8767_(new DustParticleOptions(new Vector3f(rgb[0], rgb[1], rgb[2]), 1.5F),
                    m_20185_(), m_20186_() + 1.2, m_20189_(), 16, 0.4, 0.8, 0.4, 0.05);
            server.m_8767_(ParticleTypes.f_175830_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 10, 0.4, 0.7, 0.4, 0.18);
            server.m_8767_(ParticleTypes.f_123810_,
                    m_20185_(), m_20186_() + 1.1, m_20189_(), 8, 0.45, 0.85, 0.45, 0.02);
        }
    }

    /** 点到线段距离(激光命中判定)。 */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double lenSq = ab.m_82556_();
        // A degenerate segment collapses to the distance from the point.
        if (lenSq < 1.0E-8) {
            return p.m_82554_(a);
        }
        // t is the projection of p onto ab. Clamping it to [0,1] gives the nearest point on the
        // segment rather than on the infinite line.
        double t = p.m_82546_(a).m_82526_(ab) / lenSq;
        if (t <= 0.0) {
            return p.m_82554_(a);
        }
        if (t >= 1.0) {
            return p.m_82554_(b);
        }
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    /** 结束大招 · 还原舞台、清理投影与激光。 */
    void finishPerform(boolean aborted) {
        if (m_9236_().f_46443_) return;
        // This is read before any state is reset, because the phase-dependent sound and the return
        // to IDLE at the end depend on it.
        boolean wasPerform = isPerformShow();

        // 还原舞台方块
        if (!cageReplaced.isEmpty() && m_9236_() instanceof ServerLevel server) {
            for (var en : cageReplaced.entrySet()) {
                BlockPos pos = en.getKey();
                // Each replaced block is put back to its recorded original state id. The flag 3
                // makes the change update neighbours and notify clients.
                server.m_7731_(pos, Block.m_49803_(en.getValue()), 3);
            }
        }
        cageReplaced.clear();
        cageCenter = null;
        performVictimId = null;
        performSlots = 0;
        performSeated = false;
        nextWaveTick = -1;
        waveShots = 0;
        performFireCursor = 0;
        pendingSlot = -1;

        // 清理激光
        laserQueue.clear();

        // 清理幻影壳体
        for (var shell : performShells) {
            // Shells that are already gone are skipped, and the list is then emptied either way.
            if (!shell.m_213877_()) {
                shell.m_146870_();
            }
        }
        performShells.clear();

        f_19804_.m_135381_(DATA_PERFORM_CENTER, Optional.empty());
        f_19804_.m_135381_(DATA_PERFORM_SLOTS, 0);
        f_19804_.m_135381_(DATA_PERFORM_MODE, 0);
        f_19804_.m_135381_(DATA_PERFORM_CHARGE, 0);
        f_19804_.m_135381_(DATA_PERFORM_VICTIM_ID, 0);
        if (wasPerform) {
            setCombatPhase(Phase.IDLE);
            m_5496_(aborted ? SoundEvents.f_12507_
                    : SoundEvents.f_11736_, 0.9F, aborted ? 0.8F : 1.3F);
            if (m_9236_() instanceof ServerLevel server && !aborted) {
                server.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.4, m_20189_(),
                        30, 1.2, 0.8, 1.2, 0.08);
            }
        }
        // An aborted show gets a shorter cooldown of 200 ticks instead of 600.
        performCooldown = aborted ? 200 : 600;
        performTicks = 0;
    }

    private LivingEntity resolvePerformVictim() {
        if (performVictimId == null || !(m_9236_() instanceof ServerLevel srv)) {
            return null;
        }
        Entity en = srv.m_8791_(performVictimId);
        // Null is returned whenever the victim is unloaded, dead or removed, so callers must check
        // for it.
        return en instanceof LivingEntity le && le.m_6084_() && !le.m_213877_() ? le : null;
    }

    /** 进入飞踢：先后翻。 */
    void beginDashKick(LivingEntity target) {
        beginBackflip(target);
        setCombatPhase(Phase.FLIP);
    }

    /** 后翻起跳：在地面时朝远离目标的方向小跳。 */
    private void beginBackflip(LivingEntity target) {
        m_21573_().m_26573_();
        faceEntityInstant(target);
        m_5496_(SoundEvents.f_11862_, 0.9F, 0.65F);
        double dx = m_20185_() - target.m_20185_();
        double dz = m_20189_() - target.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // The backflip hop only starts from the ground. When directly on top of the target, the
        // hop keeps the current horizontal velocity and just jumps.
        if (m_20096_()) {
            if (len > 1.0e-4) {
                m_20334_(dx / len * 0.34, 0.36, dz / len * 0.34);
            } else {
                m_20334_(m_20184_().f_82479_, 0.36, m_20184_().f_82481_);
            }
        }
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 20, 0.5, 0.9, 0.5, 0.1);
            server.m_8767_(ParticleTypes.f_123799_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 10, 0.5, 0.9, 0.5, 0.01);
        }
    }

    /** 后翻过程：持续远离目标，水平速度逐 tick 衰减。 */
    void dashFlipStep(LivingEntity target, int flipTick) {
        faceEntityInstant(target);
        double dx = m_20185_() - target.m_20185_();
        double dz = m_20189_() - target.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len > 1.0e-4) {
            // Speed decays geometrically, so it is 0.62 at tick 0 and about 0.22 by tick 10.
            double speed = 0.62 * Math.pow(0.9, flipTick);
            m_20334_(dx / len * speed, m_20184_().f_82480_, dz / len * speed);
        }
        // Fall distance is cleared on every step so the flip and dash never cause fall damage.
        f_19789_ = 0.0f;
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 5, 0.35, 0.8, 0.35, 0.08);
            if (f_19796_.m_188499_()) {
                server.m_8767_(ParticleTypes.f_123771_,
                        m_20185_(), m_20186_() + 1.2, m_20189_(), 2, 0.3, 0.6, 0.3, 0.01);
            }
        }
    }

    /** 后翻收尾：闪现到目标附近后进入冲刺形态。 */
    void finishFlipAndCharge(LivingEntity target) {
        // The blink first tries a far ring around the target, then a nearer one, and only if both
        // fail does it blink to a random spot.
        if (!blinkNear(target, 22.0, 32.0) && !blinkNear(target, 12.0, 18.0)) {
            blinkRandom(24.0);
        }
        enterDashForm(target);
        setCombatPhase(Phase.KICK);
    }

    /** 进入冲刺形态：无重力、无碰撞、速度清零。 */
    private void enterDashForm(LivingEntity target) {
        clearAirInterference();
        m_20242_(true);
        // Noclip together with no gravity lets the dash fly straight through terrain. The dash
        // also breaks obstacles in its path as it goes.
        f_19794_ = true;
        f_19789_ = 0.0F;
        m_20256_(Vec3.f_82478_);
        faceEntityInstant(target);
        m_5496_(SoundEvents.f_11893_, 1.2F, 1.25F);
        m_5496_(SoundEvents.f_11908_, 1.0F, 1.9F);
        m_5496_(SoundEvents.f_11852_, 0.9F, 1.6F);
        if (m_9236_() instanceof ServerLevel server) {
            double x = m_20185_(), y = m_20186_(), z = m_20189_();
            server.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z, 40, 0.6, 1.1, 0.6, 0.15);
            server.m_8767_(ParticleTypes.f_123799_, x, y + 0.9, z, 20, 0.5, 1.0, 0.5, 0.01);
            server.m_8767_(ParticleTypes.f_123771_,
                    x, y + 1.1, z, 12, 0.5, 1.0, 0.5, 0.01);
            server.m_8767_(ParticleTypes.f_123789_, x, y + 1.2, z, 10, 0.4, 0.8, 0.4, 0.05);
        }
    }

    /** 冲刺形态：直线冲向目标胸口，撞开障碍，进入触及距离即结算飞踢。 */
    void dashKickStep(LivingEntity target, int kickTick) {
        clearAirInterference();
        Vec3 toTarget = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0)
                .m_82492_(m_20185_(), m_20186_(), m_20189_());
        double len = toTarget.m_82553_();
        if (len > 1.0e-4) {
            Vec3 dir = toTarget.m_82490_(1.0 / len);
            // The dash moves at a fixed 1.35 blocks per tick toward the target's chest height.
            m_20334_(dir.f_82479_ * 1.35, dir.f_82480_ * 1.35, dir.f_82481_ * 1.35);
            if (m_9236_() instanceof ServerLevel server) {
                smashThroughObstacles(server, dir);
            }
        }
        faceEntityInstant(target);
        f_19789_ = 0.0f;
        if (kickTick % 6 == 0) {
            m_5496_(SoundEvents.f_11893_, 0.8F, 1.5F + f_19796_.m_188501_() * 0.2F);
        }
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 0.6, m_20189_(), 5, 0.2, 0.25, 0.2, 0.06);
            if (f_19796_.m_188499_()) {
                server.m_8767_(ParticleTypes.f_123799_,
                        m_20185_(), m_20186_() + 0.6, m_20189_(), 2, 0.15, 0.2, 0.15, 0.01);
            }
        }
        // The squared distance is compared against the squared reach, which saves a square root.
        // The reach widens with the target's width.
        double reach = 1.7 + target.m_20205_() * 0.5;
        if (m_20280_(target) <= reach * reach) {
            dashKickImpact(target);
        }
    }
}
