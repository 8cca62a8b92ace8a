package cn.ixvemex.generated.blinkberserker.entity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlinkBerserker extends Monster {

    /**
     * Tried in this order. Each height is added to the current block Y and kept between just above
     * the floor and four below the top.
     */
    public static final int[] SKY_HEIGHTS = {20, 16, 24, 12, 28};

    public enum Weapon {
        NONE(0), WOOD(10), STONE(20), IRON(40), DIAMOND(80), NETHERITE(100);
        public final double damage;
        Weapon(double damage) { this.damage = damage; }
        public static Weapon byId(int id) {
            Weapon[] all = values();
            // Out-of-range ids are bounded to the first or last constant, so a bad id gives NONE
            // or NETHERITE instead of throwing.
            return all[Mth.m_14045_(id, 0, all.length - 1)];
        }
    }

    private int spaceCooldown;
    private int farewellCooldown;
    private boolean farewellBluff;
    private double farewellFlyX;
    private double farewellFlyZ;

    private static final double FAREWELL_FLY_SPEED = 1.55;

    // Breaks breakable, fluid-free blocks in the corridor ahead of the charge, up to 26 per call.
    private void smashThroughObstacles(ServerLevel serverLevel, Vec3 dir) {
        // The corridor is the hitbox stretched 1.7 blocks along the charge direction and grown by
        // 0.1, so blocks just touching the path are included.
        AABB corridor = this.m_20191_().m_82369_(dir.m_82490_(1.7000000000000002)).m_82400_(0.1);
        BlockPos min = BlockPos.m_274561_(corridor.f_82288_, corridor.f_82289_, corridor.f_82290_);
        BlockPos max = BlockPos.m_274561_(corridor.f_82291_, corridor.f_82292_, corridor.f_82293_);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int broken = 0;
        SoundEvent rubbleSound = null;
        scan:
        for (int x = min.m_123341_(); x <= max.m_123341_(); ++x) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); ++y) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); ++z) {
                    cursor.m_122178_(x, y, z);
                    BlockState state = serverLevel.m_8055_(cursor);
                    // Air and blocks holding fluid are skipped, so liquids are never removed by
                    // the charge.
                    if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                        float hardness = state.m_60800_(serverLevel, cursor);
                        // A negative hardness marks unbreakable blocks, and these are never
                        // touched.
                        if (hardness < 0.0F) continue;
                        // The block only counts as broken when the break call succeeds; refused
                        // blocks add nothing to the cap.
                        if (!serverLevel.m_46953_(cursor, false, this)) continue;
                        ++broken;
                        // Only the first broken block's sound plays, once per call, however many
                        // blocks fall.
                        if (rubbleSound == null) rubbleSound = state.m_60827_().m_56775_();
                        // Particles stop after ten blocks to limit spam, while breaking goes on up
                        // to the cap.
                        if (broken <= 10) {
                            serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                                    (double) x + 0.5, (double) y + 0.5, (double) z + 0.5, 4, 0.32, 0.32, 0.32, 0.05);
                        }
                        // The labelled break stops all three loops at once, so a call never breaks
                        // more than 26 blocks.
                        if (broken >= 26) {
                            break scan;
                        }
                    }
                }
            }
        }
        if (rubbleSound != null) {
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                    rubbleSound, SoundSource.HOSTILE, 1.1F, 0.5F + this.f_19796_.m_188501_() * 0.15F);
        }
    }

    private void dashKickImpact(LivingEntity target) {
        Vec3 epicenter = target.m_20182_();
        // The search box is this entity's hitbox moved onto the target and grown by 3.5, so the
        // blast is centred on the target, not on the kicker.
        List<LivingEntity> victims = this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82383_(epicenter.m_82546_(this.m_20182_())).m_82400_(3.5),
                v -> v != this && v.m_6084_() && !v.m_5833_() && !(v instanceof PhantomShell));
        for (LivingEntity v : victims) {
            // Damage is a fifth of the victim's current health but never under 4. For example, 50
            // health gives 10 and 12 health gives 4.
            float damage = Math.max(4.0F, v.m_21223_() * 0.2F);
            // The invulnerability timer is cleared so the blast lands even right after another
            // hit.
            v.f_19802_ = 0;
            // A ward that absorbs the hit also cancels the knockback for that victim.
            if (EnergyWardEvents.absorb(v, damage)) continue;
            v.m_6469_(this.m_269291_().m_269333_(this), damage);
            Vec3 away = v.m_20182_().m_82546_(epicenter);
            // Only the horizontal distance is used, so the push is flat plus a fixed upward 0.42.
            double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
            // A victim standing on the epicenter has no direction, so a random one is picked to
            // avoid dividing by zero.
            if (len < 0.0001) {
                double a = this.f_19796_.m_188500_() * (Math.PI * 2);
                away = new Vec3(Math.cos(a), 0.0, Math.sin(a));
                len = 1.0;
            }
            v.m_20256_(v.m_20184_().m_82520_(away.f_82479_ / len * 0.85, 0.42, away.f_82481_ / len * 0.85));
        }
        this.m_21011_(InteractionHand.MAIN_HAND, true);
        this.m_5496_(SoundEvents.f_11913_, 1.1F, 1.15F);
        this.m_5496_(SoundEvents.f_12057_, 1.2F, 0.55F);
        this.m_5496_(SoundEvents.f_11860_, 0.35F, 1.6F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            double tx = epicenter.f_82479_;
            double ty = epicenter.f_82480_ + target.m_20206_() * 0.5;
            double tz = epicenter.f_82481_;
            serverLevel.m_8767_(ParticleTypes.f_123813_, tx, ty, tz, 3, 0.6, 0.4, 0.6, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123755_, tx, ty, tz, 26, 1.4, 0.8, 1.4, 0.06);
            serverLevel.m_8767_(ParticleTypes.f_123760_, tx, ty, tz, 70, 1.6, 1.2, 1.6, 0.2);
            serverLevel.m_8767_(ParticleTypes.f_123799_, tx, ty, tz, 30, 1.2, 1.0, 1.2, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123771_, tx, ty, tz, 18, 1.2, 1.0, 1.2, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_123797_, tx, ty, tz, 30, 1.0, 0.8, 1.0, 0.3);
            for (int i = 0; i < 10; ++i) {
                double ring = (double) i / 10.0 * (Math.PI * 2);
                serverLevel.m_8767_(ParticleTypes.f_123789_,
                        tx + Mth.m_14089_((float) ring) * 3.2, ty - 0.4, tz + Mth.m_14031_((float) ring) * 3.2,
                        2, 0.1, 0.2, 0.1, 0.05);
            }
        }
        // The dash form is left before the phase is reset, so flight and no-clip never last into
        // IDLE.
        this.exitDashForm();
        this.setCombatPhase(Phase.IDLE);
    }

    void exitDashForm() {
        // Only acts while still in dash form, so a second call does nothing and plays no sound.
        if (this.m_20068_() || this.f_19794_) {
            this.m_20242_(false);
            this.f_19794_ = false;
            this.m_20256_(Vec3.f_82478_);
            this.f_19789_ = 0.0F;
            this.clearAirInterference();
            this.m_5496_(SoundEvents.f_12317_, 1.1F, 0.65F);
        }
    }

    boolean canUseFarewell() {
        // Unarmed berserkers never use the farewell.
        return this.weapon() != Weapon.NONE && this.farewellCooldown <= 0;
    }

    public BlockState farewellBallState() {
        return switch (this.weapon()) {
            case STONE -> Blocks.f_50069_.m_49966_();
            case IRON -> Blocks.f_50075_.m_49966_();
            case DIAMOND -> Blocks.f_50090_.m_49966_();
            case NETHERITE -> Blocks.f_50721_.m_49966_();
            // NONE and WOOD fall to the default block.
            default -> Blocks.f_50705_.m_49966_();
        };
    }

    void beginFarewell(LivingEntity target) {
        // The cooldown starts at the beginning, so it runs even if the move later turns into a
        // bluff or ends early.
        this.farewellCooldown = 360;
        this.m_21573_().m_26573_();
        if (!this.blinkNear(target, 2.8, 4.2) && !this.blinkNear(target, 1.5, 2.8)) {
        }
        this.faceEntitySafe(target);
        this.lockInPlace();
        // About three in ten farewells are bluffs that scare instead of flying off.
        this.farewellBluff = this.berserkerRandom().m_188501_() < 0.3F;
        // The angle points from the target to this entity, so the flight leads away from it,
        // turned by up to 1.2 radians either side.
        double angle = Mth.m_14136_(this.m_20189_() - target.m_20189_(), this.m_20185_() - target.m_20185_())
                + (this.berserkerRandom().m_188500_() - 0.5) * 2.4;
        this.farewellFlyX = Mth.m_14089_((float) angle);
        this.farewellFlyZ = Mth.m_14031_((float) angle);
        this.m_5496_((SoundEvent) SoundEvents.f_12216_.m_203334_(), 0.9F, 1.25F);
        this.setCombatPhase(Phase.FAREWELL_WAVE);
    }

    void farewellWaveStep(LivingEntity target, int tick) {
        this.lockInPlace();
        this.faceEntitySafe(target);
        // The choice between bluff and flight is made only once the wave phase has run its full
        // length.
        if (tick >= this.phaseDuration(Phase.FAREWELL_WAVE)) {
            if (this.farewellBluff) {
                this.startFarewellScare(target);
            } else {
                this.startFarewellFlight(target);
            }
        }
    }

    private void startFarewellScare(LivingEntity target) {
        this.blinkNear(target, 1.6, 2.3);
        this.faceEntitySafe(target);
        this.lockInPlace();
        this.m_5496_(SoundEvents.f_11880_, 1.3F, 0.85F);
        this.m_5496_(SoundEvents.f_11894_, 0.85F, 1.75F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // The scare hits everything alive within 4.5 blocks except itself, spectators and
            // phantom shells.
            List<LivingEntity> crowd = serverLevel.m_6443_(
                    LivingEntity.class,
                    this.m_20191_().m_82400_(4.5),
                    v -> v != this && v.m_6084_() && !v.m_5833_() && !(v instanceof PhantomShell));
            for (LivingEntity v : crowd) {
                v.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 180, 0, false, true));
                v.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 70, 0, false, true));
                // Amplifier 1 is the second level of the effect.
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1, false, true));
            }
            serverLevel.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(),
                    45, 0.9, 1.1, 0.9, 0.08);
            serverLevel.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 1.6, this.m_20189_(),
                    25, 0.7, 1.0, 0.7, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123792_, target.m_20185_(), target.m_20186_() + 2.2,
                    target.m_20189_(), 12, 0.4, 0.3, 0.4, 0.0);
        }
        this.setCombatPhase(Phase.FAREWELL_SCARE);
    }

    void farewellScareStep(LivingEntity target, int tick) {
        this.lockInPlace();
        this.faceEntitySafe(target);
        if (tick % 6 == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123762_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.4,
                    this.m_20186_() + 0.8 + this.f_19796_.m_188500_() * 1.4,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.4,
                    3, 0.2, 0.4, 0.2, 0.01);
        }
        // A bluff ends straight back in IDLE with no cooldown reset.
        if (tick >= this.phaseDuration(Phase.FAREWELL_SCARE)) {
            this.setCombatPhase(Phase.IDLE);
        }
    }

    private void startFarewellFlight(LivingEntity target) {
        this.m_21573_().m_26573_();
        this.clearAirInterference();
        // Flight and no-clip are turned on together; exitDashForm checks either flag to undo both.
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_19789_ = 0.0F;
        // The horizontal speed is the unit direction times 1.55, so the flight speed is the same
        // at every angle.
        this.m_20334_(this.farewellFlyX * FAREWELL_FLY_SPEED, 0.42, this.farewellFlyZ * FAREWELL_FLY_SPEED);
        this.applyFarewellFlyYaw();
        this.m_5496_(SoundEvents.f_11893_, 1.15F, 1.45F);
        this.m_5496_(SoundEvents.f_11916_, 0.8F, 1.9F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    35, 0.5, 1.0, 0.5, 0.14);
            serverLevel.m_8767_(ParticleTypes.f_123799_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    16, 0.4, 0.9, 0.4, 0.01);
        }
        this.setCombatPhase(Phase.FAREWELL_FLY);
    }

    private void applyFarewellFlyYaw() {
        // The yaw is taken from the stored flight direction, not from the target, so the body
        // faces the way it flies.
        float yaw = (float) Math.toDegrees(Mth.m_14136_(-this.farewellFlyX, this.farewellFlyZ));
        this.m_146922_(yaw);
        this.m_146926_(0.0F);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    void farewellFlyStep(LivingEntity target, int tick) {
        this.clearAirInterference();
        this.f_19789_ = 0.0F;
        // A steady climb for the first six ticks, then a small bob of up to 0.1.
        double vy = tick < 6 ? 0.34 : 0.1 * Mth.m_14031_((float) (tick * 0.55));
        this.m_20334_(this.farewellFlyX * FAREWELL_FLY_SPEED, vy, this.farewellFlyZ * FAREWELL_FLY_SPEED);
        this.applyFarewellFlyYaw();
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                    6, 0.25, 0.4, 0.25, 0.08);
            if (tick % 4 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123771_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                        2, 0.3, 0.5, 0.3, 0.01);
            }
        }
        if (tick % 7 == 0) {
            this.m_5496_(SoundEvents.f_11893_, 0.6F, 1.55F + this.berserkerRandom().m_188501_() * 0.25F);
        }
        // The warp is tried only after 20 ticks and once at least 34 blocks from the target. If no
        // spot is found, the flight goes on.
        if (tick >= 20 && this.m_20270_(target) >= 34.0 && this.beginFarewellWarp(target)) {
            return;
        }
        if (tick >= this.phaseDuration(Phase.FAREWELL_FLY)) {
            this.exitDashForm();
            this.setCombatPhase(Phase.IDLE);
        }
    }

    private boolean beginFarewellWarp(LivingEntity target) {
        double sx = this.m_20185_() - target.m_20185_();
        double sz = this.m_20189_() - target.m_20189_();
        double len = Math.sqrt(sx * sx + sz * sz);
        // When directly above the target, a random angle is used because the direction would be
        // undefined.
        double opposite = len < 0.0001
                ? this.berserkerRandom().m_188500_() * (Math.PI * 2)
                : Mth.m_14136_(-sz, -sx);
        double angle = opposite + (this.berserkerRandom().m_188500_() - 0.5) * 0.9;
        // Tries 40, 35, 30, 25 and 20 blocks out, farthest first, and at each distance heights
        // from three blocks above the target down to its level.
        for (double dist = 40.0; dist >= 20.0; dist -= 5.0) {
            double x = target.m_20185_() + Mth.m_14089_((float) angle) * dist;
            double z = target.m_20189_() + Mth.m_14031_((float) angle) * dist;
            for (int dy = 3; dy >= 0; --dy) {
                // The Y is kept one block above the floor and three below the top, so the blink
                // never targets outside the world.
                double y = Mth.m_14008_(target.m_20186_() + (double) dy + 0.5,
                        (double) this.m_9236_().m_141937_() + 1.0,
                        (double) this.m_9236_().m_151558_() - 3.0);
                if (this.tryBlinkToAir(x, y, z)) {
                    this.startFarewellCharge(target);
                    return true;
                }
            }
        }
        return false;
    }

    private void startFarewellCharge(LivingEntity target) {
        // Motion is zeroed before the charge, so no speed from the flight carries over.
        this.m_20256_(Vec3.f_82478_);
        this.f_19789_ = 0.0F;
        this.f_19794_ = true;
        this.m_20242_(true);
        this.faceEntityInstant(target);
        this.m_5496_(SoundEvents.f_11913_, 0.9F, 1.5F);
        this.m_5496_(SoundEvents.f_12057_, 1.2F, 0.7F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.1, this.m_20189_(),
                    18, 0.5, 0.9, 0.5, 0.05);
        }
        this.setCombatPhase(Phase.FAREWELL_CHARGE);
    }

    void farewellChargeStep(LivingEntity target, int tick) {
        this.clearAirInterference();
        this.f_19789_ = 0.0F;
        // No-clip is set again every tick, so the charge keeps passing through anything still in
        // the way.
        this.f_19794_ = true;
        // It aims at 55% of the target's height from one block above its own feet, roughly chest
        // to chest.
        Vec3 toTarget = target.m_20182_().m_82520_(0.0, (double) target.m_20206_() * 0.55, 0.0)
                .m_82492_(this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_());
        double len = toTarget.m_82553_();
        // Skipped when on top of the target, to avoid a zero-length division. Nothing moves or
        // breaks that tick.
        if (len > 0.0001) {
            Vec3 dir = toTarget.m_82490_(1.0 / len);
            // Speed is a fixed 1.9 along the unit direction, so it is the same however far off the
            // target is.
            this.m_20334_(dir.f_82479_ * 1.9, dir.f_82480_ * 1.9, dir.f_82481_ * 1.9);
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                this.smashThroughObstacles(serverLevel, dir);
                BlockState ball = this.farewellBallState();
                serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ball),
                        this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(),
                        4, 0.35, 0.5, 0.35, 0.03);
                serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.9,
                        this.m_20189_(), 4, 0.2, 0.3, 0.2, 0.06);
            }
        }
        this.faceEntityInstant(target);
        if (tick % 5 == 0) {
            this.m_5496_(this.farewellBallState().m_60827_().m_56778_(),
                    1.1F, 0.5F + this.berserkerRandom().m_188501_() * 0.15F);
        }
        // The reach grows with the target's width. A 0.6-wide target gives 2.7, compared as a
        // squared distance of 7.29.
        double reach = 2.4 + target.m_20205_() * 0.5;
        if (this.m_20280_(target) <= reach * reach) {
            this.farewellBallImpact(target);
            return;
        }
        if (tick >= this.phaseDuration(Phase.FAREWELL_CHARGE)) {
            // A charge that runs out of time still bursts, but without dealing damage.
            this.farewellBallBurst();
            this.exitDashForm();
            this.setCombatPhase(Phase.IDLE);
        }
    }

    private void farewellBallImpact(LivingEntity target) {
        Vec3 epicenter = target.m_20182_();
        // The burst plays from this entity's position before damage is dealt.
        this.farewellBallBurst();
        List<LivingEntity> victims = this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82383_(epicenter.m_82546_(this.m_20182_())).m_82400_(3.2),
                v -> v != this && v.m_6084_() && !v.m_5833_() && !(v instanceof PhantomShell));
        for (LivingEntity v : victims) {
            // Six or 15% of current health, whichever is larger. 60 health gives 9.
            float damage = Math.max(6.0F, v.m_21223_() * 0.15F);
            v.f_19802_ = 0;
            if (EnergyWardEvents.absorb(v, damage)) continue;
            v.m_6469_(this.m_269291_().m_269333_(this), damage);
            Vec3 away = v.m_20182_().m_82546_(epicenter);
            double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
            if (len < 0.0001) {
                double a = this.f_19796_.m_188500_() * (Math.PI * 2);
                away = new Vec3(Math.cos(a), 0.0, Math.sin(a));
                len = 1.0;
            }
            v.m_20256_(v.m_20184_().m_82520_(away.f_82479_ / len * 1.0, 0.5, away.f_82481_ / len * 1.0));
        }
        this.m_21011_(InteractionHand.MAIN_HAND, true);
        this.exitDashForm();
        this.setCombatPhase(Phase.IDLE);
    }

    private void farewellBallBurst() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockState ball = this.farewellBallState();
        double x = this.m_20185_();
        double y = this.m_20186_() + 1.0;
        double z = this.m_20189_();
        serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ball), x, y, z, 60, 1.2, 1.2, 1.2, 0.14);
        serverLevel.m_8767_(ParticleTypes.f_123755_, x, y, z, 25, 1.2, 0.9, 1.2, 0.05);
        serverLevel.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.05F);
        serverLevel.m_6263_(null, x, y, z, SoundEvents.f_11930_, SoundSource.HOSTILE, 1.4F, 0.88F + this.f_19796_.m_188501_() * 0.2F);
        serverLevel.m_6263_(null, x, y, z, SoundEvents.f_11934_, SoundSource.HOSTILE, 1.1F, 0.95F + this.f_19796_.m_188501_() * 0.3F);
    }

    boolean canUseSkySkill() {
        Weapon weapon = this.weapon();
        // Needs IRON or better by enum order, so any weapon added after NETHERITE counts too.
        return weapon.ordinal() >= Weapon.IRON.ordinal() && this.spaceCooldown <= 0 && !this.isVoidEcho();
    }

    void beginSkyFlip(LivingEntity target) {
        // The cooldown is set as the flip starts, even if the later blink up fails.
        this.spaceCooldown = 340;
        this.beginBackflip(target);
        this.setCombatPhase(Phase.SKY_FLIP);
    }

    boolean blinkUpToSky() {
        Level level = this.m_9236_();
        int top = level.m_151558_() - 4;
        int min = level.m_141937_() + 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int h : SKY_HEIGHTS) {
            cursor.m_122178_(this.m_20183_().m_123341_(),
                    Mth.m_14045_(this.m_20183_().m_123342_() + h, min, top),
                    this.m_20183_().m_123343_());
            // Climbs up to 12 blocks from each start height. It needs two air blocks stacked and
            // stops at the top limit.
            for (int step = 0; step < 12 && cursor.m_123342_() < top; ++step) {
                if (level.m_46859_(cursor) && level.m_46859_(cursor.m_7494_())) {
                    // Lands at the block centre, 0.02 above its floor.
                    if (this.tryBlinkToAir(cursor.m_123341_() + 0.5, (double) cursor.m_123342_() + 0.02,
                            cursor.m_123343_() + 0.5)) {
                        return true;
                    }
                }
                cursor.m_122178_(cursor.m_123341_(), cursor.m_123342_() + 1, cursor.m_123343_());
            }
        }
        return false;
    }

    void enterSkyHold(LivingEntity target) {
        this.clearAirInterference();
        // Only flight is turned on here, not no-clip.
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
        this.f_19789_ = 0.0F;
        this.faceEntityInstant(target);
        this.m_5496_(SoundEvents.f_11893_, 1.25F, 1.05F);
        this.m_5496_(SoundEvents.f_11852_, 1.0F, 1.7F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            double x = this.m_20185_();
            double y = this.m_20186_();
            double z = this.m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z, 45, 0.6, 1.3, 0.6, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_123799_, x, y + 0.9, z, 20, 0.5, 1.1, 0.5, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.2, z, 14, 0.4, 0.9, 0.4, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.4, z, 12, 0.5, 0.8, 0.5, 0.2);
        }
        this.setCombatPhase(Phase.SKY_HOLD);
    }
}
