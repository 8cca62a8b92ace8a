/*
 * Runs a stationary, gravity-free beam turret that, after an optional delay, passes through four
 * synced states on server ticks: fade in, charge, fire and fade out, then removes itself. summon
 * sets the position, owner, target, kind and tier, pushes the first synced values and aims the
 * turret; tick then dispatches on the synced state, and each phase counts stateTicks down before
 * switching to the next. The per-kind numbers come from spec(kind, tier), which is recomputed
 * every tick. While firing, each living non-player entity inside the beam's segment volume is hurt
 * and given karma at most once per volley, tracked in hitThisVolley.
 */
package cn.ixvemex.generated.mod1a6ab6ac.entity;

import cn.ixvemex.generated.mod1a6ab6ac.RealKnifeMod;
import cn.ixvemex.generated.mod1a6ab6ac.effect.KarmaEffect;
import cn.ixvemex.generated.mod1a6ab6ac.effect.ModEffects;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 《Undertale》骨火炮：一支无实体的"可转向光束平台"。召出后固定在原位并朝向目标，
 * 经历 出现 → 蓄力 → 射光 → 消散 四个状态。伤害为持续扫射 + KR（每次齐射打到同一目标一次）。
 */
public class GasterBlasterEntity extends Entity {

    /**
     * Values stored in DATA_STATE; tick treats any value other than 0 to 2 as the vanish state.
     */
    public static final int STATE_SPAWN = 0;
    public static final int STATE_CHARGE = 1;
    public static final int STATE_FIRE = 2;
    public static final int STATE_VANISH = 3;

    /**
     * Any kind not listed here falls into the white default branch of spec, kindTint and
     * beamParticles.
     */
    public static final int KIND_WHITE = 0;
    public static final int KIND_BLUE = 1;
    public static final int KIND_GRAVITY = 2;
    public static final int KIND_WINDMILL = 3;
    public static final int KIND_FINAL = 4;

    /**
     * DATA_ALPHA holds 0 to 255 opacity, and DATA_PROGRESS rises from 0 to 1 during charge and
     * falls back during fire. The getters below read these synced values.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.defineId(GasterBlasterEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.defineId(GasterBlasterEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ALPHA = SynchedEntityData.defineId(GasterBlasterEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_PROGRESS = SynchedEntityData.defineId(GasterBlasterEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SCALE = SynchedEntityData.defineId(GasterBlasterEntity.class, EntityDataSerializers.FLOAT);

    /**
     * 各骨火炮等级参数：蓄力时长、射光时长、射程、命中范围宽度、KR 层数、模型缩放、单发伤害。
     *
     * @param chargeTicks 蓄力（警告）时长 tick，体现"攻击前预警"
     * @param fireTicks   齐射持续 tick
     * @param damage      每次齐射对同一目标造成的伤害
     */
    public record Spec(int chargeTicks, int fireTicks, double range, double width,
                       int karmaStacks, float scale, float damage) {
    }

    /** 依据骨火炮类型与等级（0-3）返回参数：等级越高蓄力越短、伤害与射程越高。 */
    public static Spec spec(int kind, int tier) {
        // A tier outside 0 to 3 behaves like the nearest end. The windmill and final kinds ignore
        // tier. For gravity, 1 + t / 2 uses integer division, so tiers 0 and 1 give 1 karma stack
        // and tiers 2 and 3 give 2.
        int t = Mth.clamp(tier, 0, 3);
        return switch (kind) {
            case KIND_BLUE -> new Spec(26 - t * 3, 12 + t * 2, 22 + t * 6, 0.6 + t * 0.25,
                    1, 0.9f + t * 0.2f, 6 + t * 2);
            case KIND_GRAVITY -> new Spec(28 - t * 3, 14 + t * 2, 20 + t * 5, 0.9 + t * 0.3,
                    1 + t / 2, 1.1f + t * 0.2f, 7 + t * 2);
            case KIND_WINDMILL -> new Spec(12, 10, 16, 0.6, 1, 0.7f, 5);
            case KIND_FINAL -> new Spec(26, 30, 64, 2.2, 3, 2.0f, 16);
            // White tier 2 traced through: charge 30-8=22, fire 10+6=16, range 20+16=36, width
            // 0.5+0.7=1.2, karma 2, scale 1.4, damage 10.
            default -> new Spec(30 - t * 4, 10 + t * 3, 20 + t * 8, 0.5 + t * 0.35,
                    t >= 2 ? 2 : 1, 0.8f + t * 0.3f, 6 + t * 2);
        };
    }

    /**
     * Resolved on every fire tick to become the indirect cause of the damage; if that entity is
     * not loaded, the cause is null.
     */
    @Nullable
    private UUID ownerId;
    @Nullable
    private UUID targetId;
    /**
     * Unit aim vector that both mouthPos and the beam end derive from; it defaults to +Z until
     * aimTo changes it.
     */
    private Vec3 dir = new Vec3(0, 0, 1);

    private int kind = KIND_WHITE;
    private int tier;
    /**
     * Ticks to wait before the spawn phase starts; the entity sits at alpha 0 meanwhile.
     */
    private int delayTicks;
    /**
     * Countdown for the current state; it starts at 10 because the spawn phase lasts 10 ticks.
     */
    private int stateTicks = 10;
    /**
     * Counts every server tick, including the delay, so the 300-tick firing cap also counts
     * waiting time.
     */
    private int age;

    /** 单次齐射已命中过的目标（避免一次齐射命中多次）。 */
    private final Set<Integer> hitThisVolley = new HashSet<>();

    public GasterBlasterEntity(EntityType<? extends GasterBlasterEntity> type, Level level) {
        super(type, level);
        // Without gravity the turret stays at the summon point.
        this.setNoGravity(true);
    }

    /**
     * 在世界中召出骨火炮并开始出现动画；朝 {@code target} 指向，无目标则朝玩家视线。
     */
    @Nullable
    public static GasterBlasterEntity summon(ServerLevel level, ServerPlayer owner, Vec3 pos,
                                             @Nullable LivingEntity target, int kind, int tier,
                                             int delayTicks) {
        // kind and tier are assigned before spec() runs further down, so DATA_SCALE matches the
        // requested kind and tier.
        GasterBlasterEntity blaster = new GasterBlasterEntity(RealKnifeMod.GASTER_BLASTER.get(), level);
        blaster.setPos(pos.x, pos.y, pos.z);
        blaster.ownerId = owner.getUUID();
        blaster.kind = kind;
        blaster.tier = tier;
        blaster.delayTicks = delayTicks;
        blaster.targetId = target == null ? null : target.getUUID();
        blaster.stateTicks = 10;
        // These synced values are set before addFreshEntity, so clients first see the turret
        // invisible (alpha 0) in the spawn state.
        blaster.entityData.set(DATA_STATE, STATE_SPAWN);
        blaster.entityData.set(DATA_KIND, kind);
        blaster.entityData.set(DATA_ALPHA, 0);
        blaster.entityData.set(DATA_PROGRESS, 0f);
        blaster.entityData.set(DATA_SCALE, blaster.spec().scale());

        // With a target, the aim point is its eye lowered by 30% of its height. Without one, it is
        // 12 blocks along the owner's look direction.
        Vec3 aim = target != null ? target.getEyePosition().subtract(0, target.getBbHeight() * 0.3, 0)
                : owner.getEyePosition().add(owner.getLookAngle().scale(12));
        blaster.aimTo(aim);
        level.addFreshEntity(blaster);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.SHULKER_TELEPORT, SoundSource.HOSTILE, 0.8f, 0.55f);
        return blaster;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_STATE, STATE_SPAWN);
        builder.define(DATA_KIND, KIND_WHITE);
        // These defaults apply to turrets not created through summon. A loaded turret also gets
        // alpha 255 from readAdditionalSaveData.
        builder.define(DATA_ALPHA, 255);
        builder.define(DATA_PROGRESS, 0f);
        builder.define(DATA_SCALE, 1.0f);
    }

    public int getState() { return this.entityData.get(DATA_STATE); }
    public int getKind() { return this.entityData.get(DATA_KIND); }
    public int getAlpha() { return this.entityData.get(DATA_ALPHA); }
    public float getProgress() { return this.entityData.get(DATA_PROGRESS); }
    public float getScale() { return this.entityData.get(DATA_SCALE); }

    /** 光束色调（RGB 整数），供渲染层着色。 */
    public int kindTint() {
        return switch (getKind()) {
            case KIND_BLUE -> 0x88BBFF;   // 冰蓝
            case KIND_GRAVITY -> 0xC9A0FF; // 重力紫
            case KIND_WINDMILL -> 0xEFEFEF; // 风车灰白
            case KIND_FINAL -> 0xFFF2CC;   // 最终炮淡黄白
            default -> 0xFFFFFF;
        };
    }

    @Override
    public void tick() {
        super.tick();
        // All state changes happen on the server and reach clients only through the synced data.
        if (this.level().isClientSide()) {
            return;
        }
        ServerLevel level = (ServerLevel) this.level();
        age++;

        if (delayTicks > 0) {
            delayTicks--;
            return;
        }

        // Fetched fresh each tick, so changing kind or tier takes effect on the next tick.
        Spec spec = spec();
        switch (getState()) {
            case STATE_SPAWN -> tickSpawn(level, spec);
            case STATE_CHARGE -> tickCharge(level, spec);
            case STATE_FIRE -> tickFire(level, spec);
            default -> tickVanish(level);
        }
    }

    /** 出现：逐渐显现，粒子向炮身聚拢。 */
    private void tickSpawn(ServerLevel level, Spec spec) {
        Vec3 center = position().add(0, 0.45, 0);
        // 粒子聚拢
        double angle = age * 0.9;
        // The ring tightens as stateTicks counts down from 10: radius 1.6 at 10, and
        // 1.3*0.1+0.3=0.43 at 1.
        double radius = 1.3 * (1.0 - (10 - stateTicks) / 10.0) + 0.3;
        level.sendParticles(ParticleTypes.END_ROD,
                center.x + Mth.cos((float) angle) * radius, center.y + Mth.sin((float) (angle * 0.6)) * 0.4,
                center.z + Mth.sin((float) angle) * radius, 2, 0.05, 0.05, 0.05, 0.0);
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 1, 0.3, 0.3, 0.3, 0.01);

        // Adding 26 per tick from 0 reaches 260 on the tenth tick, which is capped to 255,
        // matching the 10-tick spawn.
        entityData.set(DATA_ALPHA, Math.min(255, entityData.get(DATA_ALPHA) + 26));
        if (--stateTicks <= 0) {
            entityData.set(DATA_STATE, STATE_CHARGE);
            entityData.set(DATA_PROGRESS, 0f);
            // The charge countdown now uses the spec's chargeTicks, and progress restarts at 0.
            stateTicks = spec.chargeTicks();
        }
    }

    /** 蓄力警告：蓄力进度与粒子增强（重力炮同时牵引），tier 高可继续追目标；结束后开火。 */
    private void tickCharge(ServerLevel level, Spec spec) {
        // Progress rises by 1/chargeTicks each tick, reaching 1 on the last charge tick
        // (chargeTicks 22 gives steps of about 0.045). Math.max keeps a zero chargeTicks from
        // dividing by zero.
        float progress = Math.min(1f, entityData.get(DATA_PROGRESS) + 1f / Math.max(1, spec.chargeTicks()));
        entityData.set(DATA_PROGRESS, progress);

        Vec3 mouth = mouthPos();
        // 蓄力粒子：从四周收敛到口部
        double angle = age * 0.7;
        for (int i = 0; i < 3; i++) {
            // The three particle arms start 2.35 from the mouth at progress 0 and close to 0.15 at
            // progress 1.
            double r = (1.0 - progress) * 2.2 + 0.15;
            double a = angle + i * Math.PI * 2.0 / 3.0;
            level.sendParticles(ParticleTypes.END_ROD,
                    mouth.x + Mth.cos((float) a) * r, mouth.y + Mth.sin((float) (a * 0.8)) * r * 0.5,
                    mouth.z + Mth.sin((float) a) * r, 1, 0.04, 0.04, 0.04, 0.0);
        }

        // 重力骨火炮：蓄力同时牵引附近实体
        if (kind == KIND_GRAVITY) {
            pullNearby(level, mouth);
        }
        // 高 tier 蓄力期间继续追目标
        if (tier >= 2) {
            // Uses the unclamped tier field, so any tier of 2 or more re-aims at the target on
            // every charge tick.
            retarget(level);
        }

        if (--stateTicks <= 0) {
            entityData.set(DATA_STATE, STATE_FIRE);
            entityData.set(DATA_PROGRESS, 1f);
            stateTicks = spec.fireTicks();
            // Clearing this set here lets each new volley hit every entity once more.
            hitThisVolley.clear();
            level.sendParticles(ParticleTypes.FLASH, mouth.x, mouth.y, mouth.z, 1, 0, 0, 0, 0);
            level.playSound(null, mouth.x, mouth.y, mouth.z, SoundEvents.ENDER_DRAGON_SHOOT,
                    SoundSource.HOSTILE, 1.6f, kind == KIND_FINAL ? 0.55f : 0.95f);
            if (kind == KIND_FINAL) {
                level.playSound(null, mouth.x, mouth.y, mouth.z, SoundEvents.WARDEN_SONIC_BOOM,
                        SoundSource.HOSTILE, 1.4f, 0.8f);
            }
        }
    }

    /** 射光：沿 dir 方向发射，逐 tick 粒子光束 + 命中（伤害/KR/类型特效）。 */
    private void tickFire(ServerLevel level, Spec spec) {
        Vec3 start = mouthPos();
        // dir is not re-aimed during fire, so the beam stays fixed for the whole volley.
        Vec3 end = start.add(dir.scale(spec.range()));

        beamParticles(level, start, end, spec);
        beamDamage(level, start, end, spec);

        // Progress drains by 1/fireTicks per tick from 1 toward 0.
        entityData.set(DATA_PROGRESS, Math.max(0f, entityData.get(DATA_PROGRESS) - 1f / spec.fireTicks()));
        // The age cap is checked only in this state, and it can end a volley before its fireTicks
        // run out.
        if (--stateTicks <= 0 || age > 300) {
            entityData.set(DATA_STATE, STATE_VANISH);
            // The vanish phase lasts 8 ticks.
            stateTicks = 8;
        }
    }

    /** 消散：透明淡出后移除。 */
    private void tickVanish(ServerLevel level) {
        Vec3 center = position().add(0, 0.45, 0);
        if (age % 2 == 0) {
            level.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y, center.z, 10, 0.5, 0.5, 0.5, 0.08);
            level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 4, 0.5, 0.5, 0.5, 0.02);
        }
        // Subtracting 32 per tick from 255 reaches 0 on the eighth tick, matching the 8-tick
        // countdown.
        entityData.set(DATA_ALPHA, Math.max(0, entityData.get(DATA_ALPHA) - 32));
        if (--stateTicks <= 0) {
            level.playSound(null, center.x, center.y, center.z, SoundEvents.SHULKER_TELEPORT,
                    SoundSource.HOSTILE, 0.6f, 1.4f);
            this.discard();
        }
    }

    /** 重力骨火炮：将口部前方区域内的生物向口部牵引。 */
    private void pullNearby(ServerLevel level, Vec3 mouth) {
        // The box spans from the mouth to 9 blocks along dir, grown by 6 on every side. Players
        // are excluded by the filter.
        AABB area = new AABB(mouth, mouth.add(dir.scale(9))).inflate(6);
        for (Entity entity : level.getEntities(this, area,
                e -> e instanceof LivingEntity living && living.isAlive() && !(e instanceof Player))) {
            Vec3 to = mouth.subtract(entity.position());
            double len = to.length();
            // Entities within 0.5 or beyond 11 blocks of the mouth are left alone.
            if (len < 0.5 || len > 11) {
                continue;
            }
            // Each tick adds 2% of the offset to the entity's velocity; one 10 blocks away gains
            // 0.2 blocks per tick toward the mouth. hurtMarked makes the server send the new
            // velocity.
            entity.setDeltaMovement(entity.getDeltaMovement().add(to.scale(0.02)));
            entity.hurtMarked = true;
        }
    }

    /** 沿光束绘制粒子链（服务端广播）。 */
    private void beamParticles(ServerLevel level, Vec3 start, Vec3 end, Spec spec) {
        // Gives roughly one point per 0.9 blocks with at least 4 steps. Range 36 gives 40 steps
        // (41 points), and range 64 gives 71.
        int steps = (int) Math.max(4, spec.range() / 0.9);
        SimpleParticleType accent = switch (kind) {
            case KIND_BLUE -> ParticleTypes.DOLPHIN;
            case KIND_GRAVITY -> ParticleTypes.PORTAL;
            case KIND_WINDMILL -> ParticleTypes.SNOWFLAKE;
            case KIND_FINAL -> ParticleTypes.WHITE_SMOKE;
            default -> ParticleTypes.SWEEP_ATTACK;
        };
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double x = Mth.lerp(t, start.x, end.x);
            double y = Mth.lerp(t, start.y, end.y);
            double z = Mth.lerp(t, start.z, end.z);
            level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, spec.width() * 0.25, spec.width() * 0.25, spec.width() * 0.25, 0);
            // The kind's accent particle appears on every third beam point.
            if ((i % 3) == 0) {
                level.sendParticles(accent, x, y, z, 1, spec.width() * 0.5, spec.width() * 0.5, spec.width() * 0.5, 0.02);
            }
        }
        // On the final kind, a sonic boom shows at the beam's midpoint every fourth tick of age.
        if (kind == KIND_FINAL && (age % 4) == 0) {
            Vec3 mid = start.add(dir.scale(spec.range() * 0.5));
            level.sendParticles(ParticleTypes.SONIC_BOOM, mid.x, mid.y, mid.z, 1, 0, 0, 0, 0);
        }
    }

    /** 扫射伤害：光束圆柱内的生物（每次齐射对同一目标最多一次）施加伤害 + KR + 类型效果。 */
    private void beamDamage(ServerLevel level, Vec3 start, Vec3 end, Spec spec) {
        // A coarse box filter; the exact cylinder test below decides the hit.
        AABB box = new AABB(start, end).inflate(spec.width() + 1.5);
        Entity owner = ownerId == null ? null : level.getEntity(ownerId);
        for (Entity entity : level.getEntities(this, box,
                e -> e instanceof LivingEntity living && living.isAlive() && !(e instanceof Player))) {
            // Entity ids already hit in this volley are skipped on later fire ticks.
            if (hitThisVolley.contains(entity.getId())) {
                continue;
            }
            LivingEntity living = (LivingEntity) entity;
            // The test point is the eye lowered by 40% of the body height.
            Vec3 center = living.getEyePosition().subtract(0, living.getBbHeight() * 0.4, 0);
            // An entity is hit when its distance to the beam segment is at most width plus its own
            // width. With width 1.2 and a 0.6-wide mob, that limit is 1.8.
            if (pointSegmentDistance(center, start, end) > spec.width() + living.getBbWidth()) {
                continue;
            }
            // The id is recorded before damage is applied, so the entity counts as hit even if the
            // damage does nothing.
            hitThisVolley.add(entity.getId());

            float damage = spec.damage();
            // Horizontal speed under 0.12 counts as standing still; a damage of 10 becomes 2.5.
            if (kind == KIND_BLUE && living.getDeltaMovement().horizontalDistance() < 0.12) {
                damage *= 0.25f; // 蓝骨火炮：静止时仅受四分之一伤害
            }
            // The turret is the direct source and the owner, possibly null, is the indirect cause.
            living.hurt(level.damageSources().indirectMagic(this, owner), damage);
            KarmaEffect.addKarma(living, ModEffects.KARMA, spec.karmaStacks());

            switch (kind) {
                case KIND_GRAVITY -> {
                    // Velocity is replaced, not added to: the target is launched 1.1 along the
                    // beam and 0.35 upward, and gets Slowness II for 120 ticks.
                    living.setDeltaMovement(dir.scale(1.1).add(0, 0.35, 0));
                    living.hurtMarked = true;
                    living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 1));
                }
                case KIND_FINAL -> {
                    // Slowness amplifier 2 and Weakness for 160 ticks each.
                    living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 2));
                    living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 0));
                }
                default -> {
                }
            }
        }
    }

    /**
     * Projects the point onto the segment and clamps the parameter to 0..1, so points past either
     * end measure to that endpoint. A near-zero segment falls back to the distance to a.
     */
    private static double pointSegmentDistance(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lenSq = ab.lengthSqr();
        if (lenSq < 1e-6) {
            return point.distanceTo(a);
        }
        double t = Mth.clamp(point.subtract(a).dot(ab) / lenSq, 0, 1);
        return point.distanceTo(a.add(ab.scale(t)));
    }

    /** 追目标：将方向朝向当前目标（用于高 tier 蓄力阶段重瞄）。 */
    private void retarget(ServerLevel level) {
        // Without a stored target, the current dir is kept.
        if (targetId == null) {
            return;
        }
        Entity target = level.getEntity(targetId);
        // A target that is dead or not loaded also leaves dir unchanged.
        if (target instanceof LivingEntity living && living.isAlive()) {
            aimTo(living.getEyePosition().subtract(0, living.getBbHeight() * 0.3, 0));
        }
    }

    /** 将朝向直接指向世界坐标 {@code point}，并同步实体旋转（yaw/pitch）。 */
    public void aimTo(Vec3 point) {
        // The origin uses the same 0.45 lift as mouthPos, so the beam leaves along the aimed line.
        Vec3 origin = position().add(0, 0.45, 0);
        Vec3 to = point.subtract(origin);
        // A point at the origin itself would not normalize, so the previous aim is kept.
        if (to.lengthSqr() < 1e-6) {
            return;
        }
        this.dir = to.normalize();
        double xz = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        // atan2(-x, z) gives yaw 0 for +Z and 90 for -X. The pitch is negative when aiming upward,
        // reaching -90 straight up.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        float pitch = (float) Math.toDegrees(-Math.atan2(dir.y, xz));
        this.setRot(yaw, pitch);
    }

    private Vec3 mouthPos() {
        // The mouth is 0.4 blocks ahead of the body centre along dir.
        return position().add(0, 0.45, 0).add(dir.scale(0.4));
    }

    /**
     * Reads the kind and tier fields, not the synced kind.
     */
    private Spec spec() {
        return spec(kind, tier);
    }

    /** 该实体不参与推挤（固定的炮台）。 */
    @Override
    public boolean isPushable() {
        // Other entities cannot push the turret off its spot.
        return false;
    }

    @Override
    public boolean fireImmune() {
        // Fire does not affect it.
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Stores the countdowns, age, ids and aim so a reloaded turret continues from these
        // values.
        tag.putInt("Kind", kind);
        tag.putInt("Tier", tier);
        tag.putInt("Delay", delayTicks);
        tag.putInt("StateTicks", stateTicks);
        tag.putInt("Age", age);
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
        if (targetId != null) {
            tag.putUUID("Target", targetId);
        }
        tag.putDouble("DirX", dir.x);
        tag.putDouble("DirY", dir.y);
        tag.putDouble("DirZ", dir.z);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0, which gives white kind, tier 0 and no delay.
        this.kind = tag.getInt("Kind");
        this.tier = tag.getInt("Tier");
        this.delayTicks = tag.getInt("Delay");
        this.stateTicks = tag.getInt("StateTicks");
        this.age = tag.getInt("Age");
        this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.targetId = tag.hasUUID("Target") ? tag.getUUID("Target") : null;
        this.dir = new Vec3(tag.getDouble("DirX"), tag.getDouble("DirY"), tag.getDouble("DirZ"));
        // A zero or missing direction is replaced with +Z so mouthPos and the beam keep a usable
        // aim.
        if (dir.lengthSqr() < 1e-6) {
            dir = new Vec3(0, 0, 1);
        }
        // Restores the synced kind, full opacity and the spec's scale for clients.
        entityData.set(DATA_KIND, kind);
        entityData.set(DATA_ALPHA, 255);
        entityData.set(DATA_SCALE, spec().scale());
    }
}
