/*
 * Defines a small gravity-free flying mob that wanders between random points above safe floors,
 * sometimes perches on them, flees from nearby threats, and can be caught in a glass bottle. Each
 * server tick, customServerAiStep works out the wanted velocity and travel applies it with
 * collision and drag. The fields flightTarget, flightTicks, landing, restTicks, panicTicks and
 * restCooldown carry that steering state from tick to tick, and RESTING is synced to clients.
 * Bottle capture writes health and four flags into the item, and loadFromBottle reads them back.
 * The first real death calls LacewingSummoning.onDeath once, and the saved "EmpressSummoned" flag
 * keeps it from running again.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PrismaticLacewingEntity extends PathfinderMob {
    /**
     * Set only by loadFromBottle or by saved data; it stops far-away despawning and forces
     * persistence.
     */
    private boolean fromBottle;
    /**
     * Guards the death hook so it runs at most once, and is persisted across saves.
     */
    private boolean summoned;
    /**
     * Current waypoint; null means no reachable point was found, so the mob just hovers while its
     * motion decays.
     */
    private Vec3 flightTarget;
    /**
     * Countdown before a new waypoint is forced; zero makes the next step pick again.
     */
    private int flightTicks;
    private int restTicks;
    /**
     * While above zero, perching is off, speed is 1.8x, steering is sharper, and new waypoints
     * must lead away from danger.
     */
    private int panicTicks;
    /**
     * Perching is only allowed at zero, so a newly created mob can't perch during its first 140 AI
     * ticks.
     */
    private int restCooldown = 140;
    /**
     * Last threat position, read only while panicking.
     */
    private Vec3 danger;
    /**
     * True when flightTarget is a perch point just above a floor; it turns off bobbing and the
     * normal arrival check.
     */
    private boolean landing;

    /**
     * Synced so the client side can read resting() for a mob that is perched.
     */
    private static final EntityDataAccessor<Boolean> RESTING =
            SynchedEntityData.defineId(PrismaticLacewingEntity.class, EntityDataSerializers.BOOLEAN);

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RESTING, false);
    }

    public boolean resting() { return entityData.get(RESTING); }

    public PrismaticLacewingEntity(EntityType<? extends PrismaticLacewingEntity> type, Level level) {
        super(type, level);
        // Without gravity, all vertical motion comes from the velocity set in customServerAiStep.
        setNoGravity(true);
        this.xpReward = 0;

        // Server side applies the configured health on creation.
        if (!level.isClientSide) {
            // The configured value replaces the 4.0 attribute default; only the server does this,
            // and it then refills health to match.
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(ContentConfig.current.lacewingHealth);
            setHealth(getMaxHealth());
        }
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.18D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override protected void registerGoals() {
        // Movement is driven entirely by customServerAiStep().
    }

    public static boolean canSpawn(EntityType<PrismaticLacewingEntity> type, ServerLevelAccessor level,
                                   MobSpawnType reason, BlockPos pos, RandomSource random) {
        return ContentConfig.current.naturalSpawns
                && random.nextDouble() < ContentConfig.current.spawnChance
                && level.getLevel().dimension().equals(Level.END)
                && level.getBlockState(pos.below()).is(Blocks.END_STONE)
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir();
    }

    @Override public int getMaxSpawnClusterSize() { return TuningConfig.current.spawnCluster; }

    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    /**
     * Naturally spawned ones may despawn at a distance, but bottled ones never do.
     */
    @Override public boolean removeWhenFarAway(double distance) { return !fromBottle; }
    @Override public boolean requiresCustomPersistence() { return fromBottle || super.requiresCustomPersistence(); }

    @Override public void travel(Vec3 input) {
        if (isNoAi()) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // Motion is computed in customServerAiStep(); here it is only applied
        // with collision handling and drag.
        move(MoverType.SELF, getDeltaMovement());
        // Drag of 0.88 per tick: a speed of 0.1 that is not renewed falls to 0.088, then to about
        // 0.077.
        setDeltaMovement(getDeltaMovement().scale(0.88D));
    }

    @Override protected void customServerAiStep() {
        super.customServerAiStep();
        if (!isAlive() || isNoAi()) return;
        // Both timers count down only while the AI runs, so a NoAI mob keeps its timers frozen.
        if (restCooldown > 0) restCooldown--;
        if (panicTicks > 0) panicTicks--;

        // Scans every 10 ticks within 5 blocks. Monsters always count, but a non-creative player
        // counts only after moving more than 0.14 blocks horizontally since the last tick. The
        // nearest one wins, and clearing flightTicks forces a flee waypoint.
        if (tickCount % 10 == 0) {
            LivingEntity threat = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(5.0D),
                    e -> e != this && e.isAlive() && !e.isSpectator()
                            && (e instanceof Enemy || (e instanceof Player p && !p.isCreative()
                            && Math.hypot(p.getX() - p.xo, p.getZ() - p.zo) > 0.14D)))
                    .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
            if (threat != null) {
                danger = threat.position();
                panicTicks = 60;
                flightTicks = 0;
            }
        }

        // In water, lava or fire it drops any perch and heads 3 blocks straight up for up to 20
        // ticks.
        if (isInWater() || isInLava() || isOnFire()) {
            panicTicks = 60;
            restTicks = 0;
            landing = false;
            entityData.set(RESTING, false);
            flightTarget = position().add(0.0D, 3.0D, 0.0D);
            flightTicks = 20;
        }

        // Panic overrides perching, so a threat seen during a rest ends it at once.
        if (panicTicks > 0) {
            restTicks = 0;
            landing = false;
            entityData.set(RESTING, false);
        }

        // The floor is probed 0.05 below the feet. The rest ends when its time runs out or the
        // floor turns unsafe; this sets a cooldown of 180–339 ticks and clears the target so a new
        // one gets picked. Otherwise the mob stays frozen and skips steering.
        if (resting()) {
            BlockPos floor = BlockPos.containing(getX(), getY() - 0.05D, getZ());
            if (--restTicks <= 0 || !safeFloor(floor)) {
                entityData.set(RESTING, false);
                restCooldown = 180 + random.nextInt(160);
                flightTarget = null;
            } else {
                setDeltaMovement(Vec3.ZERO);
                return;
            }
        }

        // Landing snaps to the perch once within about 0.19 blocks (squared 0.035), but never
        // while panicking, and then rests for 50–149 ticks.
        if (landing && flightTarget != null && distanceToSqr(flightTarget) < 0.035D && panicTicks == 0) {
            setPos(flightTarget);
            setDeltaMovement(Vec3.ZERO);
            entityData.set(RESTING, true);
            restTicks = 50 + random.nextInt(100);
            landing = false;
            return;
        }

        // Landing targets skip the 0.30 (about 0.55 blocks) arrival test, so they can get close
        // enough for the snap above.
        if (flightTarget == null || --flightTicks <= 0
                || (!landing && distanceToSqr(flightTarget) < 0.30D) || horizontalCollision || verticalCollision) {
            chooseTarget();
        }
        // No target: motion decays by a factor of 0.8 each tick instead of steering.
        if (flightTarget == null) {
            setDeltaMovement(getDeltaMovement().scale(0.8D));
            return;
        }

        Vec3 delta = flightTarget.subtract(position());
        // Speed is the smaller of the configured speed (×1.8 when panicking) and 9% of the
        // remaining distance, so the mob slows as it arrives. With a configured 0.1, at 2 blocks
        // it is min(0.1, 0.18) = 0.1, and at 0.5 blocks it is 0.045.
        Vec3 wanted = delta.normalize().scale(Math.min(ContentConfig.current.lacewingSpeed * (panicTicks > 0 ? 1.8D : 1.0D), delta.length() * 0.09D));
        // Gentle vertical bobbing, only while not landing.
        if (!landing) wanted = wanted.add(0.0D, Math.sin((tickCount + getId() * 11) * 0.11D) * 0.009D, 0.0D);
        // Looks four ticks of motion ahead; a blocked path stops the push and forces a new pick
        // next tick.
        if (!level().noCollision(this, getBoundingBox().expandTowards(wanted.scale(4.0D)))) {
            flightTicks = 0;
            wanted = Vec3.ZERO;
        }
        // Blends the current velocity toward the wanted one by 28% per tick when panicking and 16%
        // otherwise, which smooths out turns.
        setDeltaMovement(getDeltaMovement().lerp(wanted, panicTicks > 0 ? 0.28D : 0.16D));
        Vec3 motion = getDeltaMovement();
        if (motion.horizontalDistanceSqr() > 0.0001D) {
            // atan2(z, x) minus 90 turns the motion vector into Minecraft's yaw. The turn is
            // capped at 6 degrees per tick, and the body and head follow it.
            float yaw = (float) Math.toDegrees(Math.atan2(motion.z, motion.x)) - 90.0F;
            setYRot(Mth.approachDegrees(getYRot(), yaw, 6.0F));
            yBodyRot = getYRot();
            yHeadRot = getYRot();
        }
    }

    /**
     * A floor is usable when its top face is sturdy, no fluid or fire sits above it, and it is not
     * magma, a campfire or a cactus.
     */
    private boolean safeFloor(BlockPos floor) {
        BlockState state = level().getBlockState(floor);
        return state.isFaceSturdy(level(), floor, Direction.UP)
                && level().getFluidState(floor.above()).isEmpty()
                && !state.is(Blocks.MAGMA_BLOCK)
                && !state.is(Blocks.CAMPFIRE)
                && !state.is(Blocks.SOUL_CAMPFIRE)
                && !state.is(Blocks.CACTUS)
                && !level().getBlockState(floor.above()).is(Blocks.FIRE);
    }

    /**
     * A successful hit on the server causes 100 ticks of panic. With no attacker, danger is placed
     * 1 block toward +X, so the flee goes roughly toward −X. The mob also leaves any perch and
     * picks again next tick.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        boolean hit = super.hurt(source, amount);
        if (hit && !level().isClientSide) {
            panicTicks = 100;
            danger = source.getEntity() == null ? position().add(1.0D, 0.0D, 0.0D) : source.getEntity().position();
            flightTicks = 0; restTicks = 0; landing = false;
            entityData.set(RESTING, false);
        }
        return hit;
    }

    /**
     * Makes up to 12 random tries within ±5 blocks horizontally and ±2 vertically. Each try falls
     * through up to 10 air blocks to find a floor. A perch is 0.02 above that floor, and a flight
     * point is 0.5–2.0 above it. If every try fails, flightTarget becomes null.
     */
    private void chooseTarget() {
        // The flight time of 40–109 ticks is set even when nothing is found; a null target makes
        // the next tick pick again anyway.
        flightTicks = 40 + random.nextInt(70);
        landing = false;
        for (int i = 0; i < 12; i++) {
            BlockPos candidate = blockPosition().offset(random.nextInt(11) - 5,
                    random.nextInt(5) - 2, random.nextInt(11) - 5);
            if (!level().hasChunkAt(candidate) || !level().getWorldBorder().isWithinBounds(candidate)) continue;
            BlockPos floor = candidate;
            for (int depth = 0; depth < 10 && level().getBlockState(floor).isAir(); depth++) floor = floor.below();
            if (!safeFloor(floor)) continue;
            // Perching happens one time in three, and only when calm with the cooldown used up.
            boolean perch = panicTicks == 0 && restCooldown == 0 && random.nextInt(3) == 0;
            Vec3 target = Vec3.atBottomCenterOf(floor.above()).add(0.0D,
                    perch ? 0.02D : 0.5D + random.nextDouble() * 1.5D, 0.0D);
            // When panicking, a candidate is rejected unless it raises the squared distance to
            // danger by at least 2.
            if (panicTicks > 0 && danger != null && target.distanceToSqr(danger) < position().distanceToSqr(danger) + 2.0D) continue;
            // Accepts only if the target block is air, the hitbox fits there, and the ray from the
            // eyes hits no block collider or fluid.
            if (level().getBlockState(BlockPos.containing(target)).isAir()
                    && level().noCollision(this, getBoundingBox().move(target.subtract(position())))
                    && level().clip(new ClipContext(getEyePosition(), target, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY, this)).getType() == HitResult.Type.MISS) {
                flightTarget = target; landing = perch; return;
            }
        }
        flightTarget = null;
    }

    /**
     * A glass bottle captures the mob. On the server, capture can be turned off by config (FAIL).
     * Otherwise health, NoAI, Silent, Invulnerable, Glowing and any custom name go into the new
     * item, the held stack is swapped via ItemUtils.createFilledResult, and the entity is removed.
     * sidedSuccess returns SUCCESS on the client and CONSUME on the server.
     */
    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.is(Items.GLASS_BOTTLE) && isAlive()) {
            if (!level().isClientSide) {
                if (!ContentConfig.current.capture) return InteractionResult.FAIL;
                ItemStack bottle = new ItemStack((ItemLike) GeneratedMod.LACEWING_BOTTLE.get());
                CompoundTag data = new CompoundTag();
                data.putFloat("Health", getHealth());
                data.putBoolean("NoAI", isNoAi());
                data.putBoolean("Silent", isSilent());
                data.putBoolean("Invulnerable", isInvulnerable());
                data.putBoolean("Glowing", isCurrentlyGlowing());
                bottle.set(DataComponents.BUCKET_ENTITY_DATA, CustomData.of(data));
                if (hasCustomName()) bottle.set(DataComponents.CUSTOM_NAME, getCustomName());
                player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, bottle));
                playSound(SoundEvents.BOTTLE_FILL, 0.8F, 1.25F);
                discard();
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    /**
     * Mirrors the capture keys. Health is clamped to 0.5..max, so a release is never dead and
     * never above a max that may have been lowered. A stack without data gives an empty tag, so
     * every flag reads false.
     */
    public void loadFromBottle(ItemStack stack) {
        CompoundTag data = stack.getOrDefault(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY).copyTag();
        if (data.contains("Health")) setHealth(Mth.clamp(data.getFloat("Health"), 0.5F, getMaxHealth()));
        setNoAi(data.getBoolean("NoAI"));
        setSilent(data.getBoolean("Silent"));
        setInvulnerable(data.getBoolean("Invulnerable"));
        setGlowingTag(data.getBoolean("Glowing"));
        if (stack.has(DataComponents.CUSTOM_NAME)) setCustomName(stack.get(DataComponents.CUSTOM_NAME));
        fromBottle = true; setPersistenceRequired(); setNoGravity(true);
    }

    /**
     * Runs the hook only on the server, only on the real change into the dead state, and only if
     * it has never run before.
     */
    @Override public void die(DamageSource source) {
        boolean alreadyDead = dead;
        super.die(source);
        if (alreadyDead || !dead || summoned || !(level() instanceof ServerLevel server)) return;
        summoned = true;
        LacewingSummoning.onDeath(server, this, source);
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("FromBottle", fromBottle);
        tag.putBoolean("EmpressSummoned", summoned);
    }
    /**
     * Gravity and persistence are not restored by the superclass from these flags, so they are
     * reapplied here after loading.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        fromBottle = tag.getBoolean("FromBottle");
        summoned = tag.getBoolean("EmpressSummoned");
        setNoGravity(true);
        if (fromBottle) setPersistenceRequired();
    }
}
