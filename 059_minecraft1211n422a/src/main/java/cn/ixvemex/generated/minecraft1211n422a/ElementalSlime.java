/*
 * Defines a slime mob whose behaviour, damage rules, taming method and drops branch on a variant
 * fixed at construction, while tier, tamed flag, owner, saddle and goblin-ally flag live in synced
 * entity data so clients see them. Server-side ticking runs at two rates: once a second for
 * element upkeep, healing, rain and frost damage, timed removal, tamed gifts and ice placement,
 * and every tick for fluid walking, lure scanning, approach expiry and wind flight. Incoming
 * damage goes through hurt, which checks immunities and then multiplies by spell, explosion,
 * element, melee and global factors before the base slime handler runs. Outgoing melee combines a
 * physical hit with an element hit scaled by difficulty and tier. Item taming goes through
 * mobInteract and music taming through hearMusic, and both end in tame. Timers are absolute
 * game-time ticks written by the save methods, and readAdditionalSaveData re-applies the tier
 * while putting back the saved health.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ElementalSlime extends Slime {
    /**
     * These five accessors are synced to clients. The tier is stored as its string id and turned
     * back into a tier by ElementalSlimeTier.byId on every read.
     */
    private static final EntityDataAccessor<String> TIER = SynchedEntityData.defineId(ElementalSlime.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> TAMED = SynchedEntityData.defineId(ElementalSlime.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(ElementalSlime.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Boolean> SADDLED = SynchedEntityData.defineId(ElementalSlime.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GOBLIN_ALLY = SynchedEntityData.defineId(ElementalSlime.class, EntityDataSerializers.BOOLEAN);
    /**
     * The four tables are indexed by difficultyIndex, from PEACEFUL 0 to HARD 3. A spell keeps its
     * full base damage on HARD only after the 1.40 boost, keeps it unchanged on NORMAL (1.00), and
     * keeps a fifth of it on PEACEFUL.
     */
    private static final float[] SPELL_DIFFICULTY = {0.20F, 0.60F, 1.00F, 1.40F};
    /**
     * Melee amounts before tier scaling. On HARD a hit is 4 physical plus 7 elemental, and
     * ELEMENT_DAMAGE also becomes the attack attribute in setTier.
     */
    private static final float[] PHYSICAL_DAMAGE = {1.0F, 2.0F, 3.0F, 4.0F};
    private static final float[] ELEMENT_DAMAGE = {1.0F, 3.0F, 5.0F, 7.0F};
    /**
     * Multiplies every percentage heal: HARD heals 1.5 times the base fraction and PEACEFUL heals
     * half of it.
     */
    private static final float[] REGEN_DIFFICULTY = {0.5F, 1.0F, 1.0F, 1.5F};
    /**
     * Earth taming threshold. Dirt-like blocks give 1 point and cobblestone gives 2, so five
     * cobblestone or ten dirt tame the slime.
     */
    private static final int EARTH_TAME_POINTS = 10;
    /**
     * Ticks between music rewards for a tamed sound slime; at 20 ticks a second this is five
     * minutes.
     */
    private static final long SOUND_REWARD_COOLDOWN = 6000L;
    /**
     * Base heal per trigger as a fraction of max health. For 50 max health on NORMAL that is 50 ×
     * 0.025 × 1.0 = 1.25 health.
     */
    private static final float HEAL_FRACTION = 0.025F;

    /**
     * Fixed at construction and never synced. It selects the slime's sounds, particles,
     * immunities, taming method and drops.
     */
    private final ElementalSlimeVariant variant;
    /**
     * The long fields below are absolute game times compared against getGameTime, so 0 means
     * already due. soundExpiresAt is the exception: tickTimedLife treats 0 as "no expiry".
     */
    private long nextSpellTick;
    private long nextGiftTick;
    private long nextDailyProductTick;
    private long soundExpiresAt;
    private long soundRewardReadyAt;
    private long replicationCooldown;
    /**
     * Generations of copies this slime may still start. Every copy gets one less, clamped to 0..4,
     * and 0 stops replication.
     */
    private int replicationLimit = 4;
    /**
     * Taming points fed so far, capped at EARTH_TAME_POINTS and saved so progress survives
     * reloads.
     */
    private int earthFed;
    /**
     * Music progress toward the requiredTicks passed to hearMusic. It resets to 0 whenever the
     * threshold is reached, whether or not a taming roll succeeds.
     */
    private int musicTicks;
    /**
     * True once a tier has been applied through finalizeSpawn, the first server tick, loading, or
     * replication, so the tier is not rebuilt again.
     */
    private boolean initialized;
    /**
     * Music source the untamed slime walks toward until approachUntil. It is read through
     * approachTarget and cleared in tick when it expires.
     */
    private Vec3 approach;
    private long approachUntil;
    /**
     * Recomputed every tick by tickFluidWalking. It also shields a water slime from frost damage
     * while it rides the surface.
     */
    private boolean fluidWalking;
    /**
     * Ticks left before a ridden earth slime may hop again. It only counts down while the slime is
     * on the ground.
     */
    private int rideHopDelay;
    /**
     * Wind flight state. A grounded wind slime switches to floating at windGroundUntil. windTarget
     * and windTargetY are the current flight goal, and windPauseUntil is when an idle hover ends.
     */
    private boolean windFloating;
    private long windGroundUntil;
    private Vec3 windTarget;
    private double windTargetY;
    private long windPauseUntil;
    /**
     * Position of the nearest luring player, refreshed every 10 ticks by tickLure. lureRefresh
     * counts down to the next scan.
     */
    private Vec3 lurePoint;
    private int lureRefresh;

    /**
     * The movement controller is replaced after the base constructor, so slime hopping uses
     * ElementalSlimeMoveControl.
     */
    public ElementalSlime(EntityType<? extends ElementalSlime> type, Level level, ElementalSlimeVariant variant) {
        super(type, level);
        this.variant = variant;
        this.xpReward = 2;
        this.moveControl = new ElementalSlimeMoveControl(this);
    }

    /**
     * The max health and attack values here are only starting points, because setTier overwrites
     * both from the tier and the difficulty.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Slime.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.15D);
    }

    /**
     * The tier defaults to MATURE until finalizeSpawn, loading or the first server tick calls
     * setTier.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TIER, ElementalSlimeTier.MATURE.id());
        builder.define(TAMED, false);
        builder.define(OWNER, Optional.empty());
        builder.define(SADDLED, false);
        builder.define(GOBLIN_ALLY, false);
    }

    /**
     * Lower numbers win when goals compete. Hazard avoidance outranks floating, spells and melee,
     * and among target goals retaliation outranks territory defence.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new ElementalSlimeAvoidHazardGoal(this));
        goalSelector.addGoal(2, new FloatGoal(this));
        goalSelector.addGoal(3, new ElementalSlimeSpellGoal(this));
        goalSelector.addGoal(4, new ElementalSlimeCombatGoal(this));
        goalSelector.addGoal(5, new ElementalSlimeGoblinAllyGoal(this));
        if (variant == ElementalSlimeVariant.POISON) {
            goalSelector.addGoal(5, new ElementalSlimeShadeGoal(this));
        }
        goalSelector.addGoal(6, new ElementalSlimeWanderGoal(this));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, LivingEntity.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new ElementalSlimeRetaliateGoal(this));
        targetSelector.addGoal(2, new ElementalSlimeTerritoryGoal(this));
    }

    public ElementalSlimeVariant variant() {
        return variant;
    }

    /**
     * Parses the synced id string, so the result follows whatever the server last wrote to TIER.
     */
    public ElementalSlimeTier tier() {
        return ElementalSlimeTier.byId(entityData.get(TIER));
    }

    public boolean isTamed() {
        return entityData.get(TAMED);
    }

    public Optional<UUID> ownerUUID() {
        return entityData.get(OWNER);
    }

    public boolean isSaddled() {
        return entityData.get(SADDLED);
    }

    public boolean isGoblinAlly() {
        return entityData.get(GOBLIN_ALLY);
    }

    /**
     * Clears the current target so that the next target goal is judged by goblinAllyTarget. Marks
     * the slime persistent, shows hearts on the server and plays the chime for all nearby players.
     */
    public void makeGoblinAlly() {
        entityData.set(GOBLIN_ALLY, true);
        setPersistenceRequired();
        setTarget(null);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HEART, getX(), getY() + getBbHeight() * 0.8D,
                    getZ(), 10, 0.35D, 0.35D, 0.35D, 0.02D);
        }
        level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                getSoundSource(), 0.8F, 1.4F);
    }

    public int replicationLimit() {
        return replicationLimit;
    }

    /**
     * Clamps to the 0..4 range used by tryReplicate: -1 becomes 0 and 7 becomes 4.
     */
    public void setReplicationLimit(int value) {
        this.replicationLimit = Mth.clamp(value, 0, 4);
    }

    /**
     * Slime.setSize resets the base slime's own size-based attributes, so max health and attack
     * are written after it. Size is 1 for CUB, 2 for MATURE and 4 for every other tier. Health is
     * always filled to the new maximum. Attack uses the difficulty at call time, for example 5.0 ×
     * damageScale on NORMAL, and is not updated if the difficulty changes later.
     */
    public void setTier(ElementalSlimeTier value, boolean rerollHealth) {
        entityData.set(TIER, value.id());
        int size = value == ElementalSlimeTier.CUB ? 1 : value == ElementalSlimeTier.MATURE ? 2 : 4;
        setSize(size, false);
        double max = rerollHealth ? value.randomHealth(getRandom()) : value.maxHealth();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(max);
        setHealth((float) max);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(ELEMENT_DAMAGE[difficultyIndex()] * value.damageScale());
        refreshDimensions();
    }

    /**
     * Sets owner and tamed flag, drops any target and keeps the slime from despawning. A sound
     * slime's lifetime restarts at 12000 ticks from now. Particles, sound and the chat message are
     * produced only on the server.
     */
    public void tame(Player player) {
        entityData.set(TAMED, true);
        entityData.set(OWNER, Optional.of(player.getUUID()));
        setTarget(null);
        setPersistenceRequired();
        if (variant == ElementalSlimeVariant.SOUND) {
            soundExpiresAt = level().getGameTime() + 12000L;
        }
        level().broadcastEntityEvent(this, (byte) 7);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HEART, getX(), getY() + getBbHeight() * 0.8D, getZ(), 14, 0.35D, 0.35D, 0.35D, 0.02D);
        }
        if (!level().isClientSide) {
            level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, getSoundSource(), 0.9F, 1.5F);
            player.displayClientMessage(Component.translatable("entity.dimensional_mana.elemental_slime.tamed", getDisplayName()), false);
        }
    }

    /**
     * Without a source position the untamed slime gets no approach point, but music still counts
     * toward taming.
     */
    public void hearMusic(Player player, int ticks, int requiredTicks) {
        hearMusic(player, ticks, requiredTicks, null);
    }

    /**
     * Accumulates music and caps it at requiredTicks, counting at least 1 per call. With
     * requiredTicks 100 and 30 per call the totals go 30, 60, 90, 100, and then progress resets.
     * An untamed slime tames on a 50% roll; a failed roll still costs the full progress. A
     * successful tame falls through to the reward, so taming also pays out at once. A tamed slime
     * on cooldown reports seconds rounded up, for example 150 ticks left gives 8.
     */
    public void hearMusic(Player player, int ticks, int requiredTicks, Vec3 source) {
        if (variant != ElementalSlimeVariant.SOUND || player == null || level().isClientSide) {
            return;
        }
        long now = level().getGameTime();
        // Only an untamed slime moves toward the music. The point is kept for the song length plus
        // 40 ticks.
        if (source != null && !isTamed()) {
            approach = source;
            approachUntil = now + requiredTicks + 40L;
        }
        musicTicks = Math.min(requiredTicks, musicTicks + Math.max(1, ticks));
        if (musicTicks < requiredTicks) {
            return;
        }
        musicTicks = 0;
        if (!isTamed()) {
            if (getRandom().nextFloat() >= 0.50F) {
                return;
            }
            tame(player);
        } else if (now < soundRewardReadyAt) {
            int seconds = (int) Math.ceil((soundRewardReadyAt - now) / 20.0D);
            player.displayClientMessage(Component.translatable(
                    "entity.dimensional_mana.sound_elemental_slime.cooldown", seconds), true);
            return;
        }
        // The reward also pushes the sound slime's removal time 12000 ticks ahead, so regular
        // playing keeps it alive.
        soundRewardReadyAt = now + SOUND_REWARD_COOLDOWN;
        rewardSoundFragments();
        soundExpiresAt = now + 12000L;
    }

    /**
     * Returns null after expiry even before tick clears the field.
     */
    public Vec3 approachTarget() {
        return approach != null && level().getGameTime() < approachUntil ? approach : null;
    }

    Vec3 lureTarget() {
        return lurePoint;
    }

    /**
     * Lures stop while the slime is tamed, has a target or carries a rider. The decrement makes
     * the first call after a reset scan at once, since 0 drops to -1. Only the nearest qualifying
     * player within 16 blocks (256 squared) counts. Once that player is within 2 blocks (4
     * squared) the point is cleared, so the slime stops rather than pressing into them. Between
     * scans the last point is kept for up to 9 ticks.
     */
    private void tickLure() {
        if (isTamed() || getTarget() != null || isVehicle() || level().isClientSide) {
            lurePoint = null;
            return;
        }
        if (--lureRefresh > 0) {
            return;
        }
        lureRefresh = 10;
        Player best = null;
        double bestDistance = 16.0D * 16.0D;
        for (Player player : level().players()) {
            if (player.isSpectator() || !player.isAlive() || !isLuredBy(player)) {
                continue;
            }
            double distance = distanceToSqr(player);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = player;
            }
        }
        lurePoint = best != null && bestDistance > 4.0D ? best.position() : null;
    }

    /**
     * Only METAL, EARTH and WIND slimes have lures: iron, earth food and wind charges
     * respectively. Every other variant returns false.
     */
    private boolean isLuredBy(Player player) {
        return switch (variant) {
            case METAL -> holdsIron(player);
            case EARTH -> earthFoodPoints(player.getMainHandItem()) > 0
                    || earthFoodPoints(player.getOffhandItem()) > 0;
            case WIND -> player.getMainHandItem().is(Items.WIND_CHARGE)
                    || player.getOffhandItem().is(Items.WIND_CHARGE);
            default -> false;
        };
    }

    /**
     * An iron item in either hand or any single iron armour piece is enough.
     */
    private static boolean holdsIron(Player player) {
        if (isIronLureItem(player.getMainHandItem()) || isIronLureItem(player.getOffhandItem())) {
            return true;
        }
        for (ItemStack armor : player.getArmorSlots()) {
            if (armor.is(Items.IRON_HELMET) || armor.is(Items.IRON_CHESTPLATE)
                    || armor.is(Items.IRON_LEGGINGS) || armor.is(Items.IRON_BOOTS)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIronLureItem(ItemStack stack) {
        return stack.is(Items.IRON_INGOT) || stack.is(Items.IRON_SWORD) || stack.is(Items.IRON_PICKAXE)
                || stack.is(Items.IRON_AXE) || stack.is(Items.IRON_SHOVEL) || stack.is(Items.IRON_HOE);
    }

    /**
     * Half-width of the box around a mined ore in which slimes are alerted, giving a 33-block cube
     * centred on the block.
     */
    private static final double MINING_ALERT_RADIUS = 16.0D;

    /**
     * Runs only on the server. Iron ore alerts METAL slimes and the three advanced mana blocks
     * alert MANA slimes. Tamed slimes are skipped, and validTerritoryTarget still rejects creative
     * or spectator players and peaceful worlds. A goblin-ally slime uses its own target rules. The
     * target is set directly, bypassing the target goals.
     */
    public static void onBlockMined(Player player, BlockPos pos, BlockState state) {
        if (player == null || player.level().isClientSide) {
            return;
        }
        boolean iron = state.is(Blocks.IRON_ORE) || state.is(Blocks.DEEPSLATE_IRON_ORE);
        boolean crystal = isAdvancedManaOre(state);
        if (!iron && !crystal) {
            return;
        }
        AABB area = new AABB(pos).inflate(MINING_ALERT_RADIUS);
        for (ElementalSlime slime : player.level().getEntitiesOfClass(ElementalSlime.class, area)) {
            boolean cares = (iron && slime.variant == ElementalSlimeVariant.METAL)
                    || (crystal && slime.variant == ElementalSlimeVariant.MANA);
            if (cares && !slime.isTamed() && slime.validTerritoryTarget(player)) {
                slime.setTarget(player);
                slime.showAlertParticles();
            }
        }
    }

    /**
     * Matches the three mod blocks looked up by registry name in GeneratedMod.MOD_BLOCKS.
     */
    private static boolean isAdvancedManaOre(BlockState state) {
        return state.is(GeneratedMod.MOD_BLOCKS.get("advanced_mana_crystal_ore").get())
                || state.is(GeneratedMod.MOD_BLOCKS.get("supreme_mana_crystal_ore").get())
                || state.is(GeneratedMod.MOD_BLOCKS.get("special_mana_crystal_cluster").get());
    }

    private void showAlertParticles() {
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ANGRY_VILLAGER, getX(), getY() + getBbHeight() + 0.2D,
                    getZ(), 4, 0.3D, 0.1D, 0.3D, 0.0D);
        }
    }

    /**
     * Each roll is independent: 1 or 2 lesser fragments always drop, a medium fragment drops 25%
     * of the time and an advanced one 5% of the time, so both extras drop together 1.25% of the
     * time.
     */
    private void rewardSoundFragments() {
        spawnAtLocation(new ItemStack(GeneratedMod.MOD_ITEMS.get(variant.lesserFragmentId()).get(), 1 + getRandom().nextInt(2)));
        if (getRandom().nextFloat() < 0.25F) {
            spawnAtLocation(GeneratedMod.MOD_ITEMS.get(variant.mediumFragmentId()).get());
        }
        if (getRandom().nextFloat() < 0.05F) {
            spawnAtLocation(GeneratedMod.MOD_ITEMS.get(variant.advancedFragmentId()).get());
        }
    }

    /**
     * The owner UUID is only present once the slime is tamed, so an untamed slime is owned by
     * nobody.
     */
    public boolean isOwnedBy(Player player) {
        return player != null && ownerUUID().filter(player.getUUID()::equals).isPresent();
    }

    private SoundEvent voice() {
        return GeneratedMod.elementalSlimeSound(variant);
    }

    public void playSlimeJumpSound() {
        playSound(voice(), getSoundVolume(), voicePitch(0.95F));
    }

    /**
     * The difference of two uniform values lies in (-1, 1). Times 0.2 plus 1 that gives 0.8 to
     * 1.2, which is then scaled by the base. A base of 0.95 yields about 0.76 to 1.14.
     */
    private float voicePitch(float base) {
        return ((getRandom().nextFloat() - getRandom().nextFloat()) * 0.2F + 1.0F) * base;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return voice();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return voice();
    }

    @Override
    protected SoundEvent getSquishSound() {
        return voice();
    }

    @Override
    protected SoundEvent getJumpSound() {
        return voice();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return voice();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    /**
     * Volume grows with size: 0.28 at size 1, 0.56 at size 2 and 1.12 at size 4.
     */
    @Override
    protected float getSoundVolume() {
        return 0.28F * getSize();
    }

    /**
     * Only the lightning variant is categorised as hostile for sound settings; the others play as
     * neutral.
     */
    @Override
    public SoundSource getSoundSource() {
        return variant == ElementalSlimeVariant.LIGHTNING ? SoundSource.HOSTILE : SoundSource.NEUTRAL;
    }

    @Override
    protected ParticleOptions getParticleType() {
        return switch (variant) {
            case METAL -> ParticleTypes.CRIT;
            case EARTH -> ParticleTypes.POOF;
            case WIND -> ParticleTypes.CLOUD;
            case MANA -> ParticleTypes.ENCHANT;
            case FIRE -> ParticleTypes.FLAME;
            case WATER -> ParticleTypes.SPLASH;
            case ICE -> ParticleTypes.SNOWFLAKE;
            case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
            case NATURE -> ParticleTypes.COMPOSTER;
            case POISON -> ParticleTypes.ITEM_SLIME;
            case LIGHT -> ParticleTypes.END_ROD;
            case SOUND -> ParticleTypes.NOTE;
        };
    }

    /**
     * Spawns a ring of variant particles on the client only. The count is 2 + min(3, size): 3 at
     * size 1, 4 at size 2, 5 at size 4. Returning true tells the base slime the particles were
     * handled, so its default ones are skipped on both sides.
     */
    @Override
    protected boolean spawnCustomParticles() {
        if (level().isClientSide) {
            int count = 2 + Math.min(3, getSize());
            for (int i = 0; i < count; i++) {
                float angle = getRandom().nextFloat() * ((float) Math.PI * 2.0F);
                float radius = getBbWidth() * 0.32F;
                level().addParticle(getParticleType(),
                        getX() + Mth.sin(angle) * radius,
                        getY() + 0.05D,
                        getZ() + Mth.cos(angle) * radius,
                        0.0D, 0.0D, 0.0D);
            }
        }
        return true;
    }

    @Override
    public boolean fireImmune() {
        return variant == ElementalSlimeVariant.FIRE || super.fireImmune();
    }

    @Override
    public boolean canFreeze() {
        return variant != ElementalSlimeVariant.ICE && super.canFreeze();
    }

    /**
     * The usual burning overlay is hidden. tick draws small flame particles every fourth tick
     * instead while the slime is on fire.
     */
    @Override
    public boolean displayFireAnimation() {
        return false;
    }

    /**
     * Rolls a random tier with rerolled health only once. Sound slimes get a first lifetime of
     * 6000 ticks, and wind slimes start either floating or grounded. The first metal gift is due
     * after 12000 ticks and the first wind powder after 24000.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        if (!initialized) {
            setTier(ElementalSlimeTier.roll(level.getRandom()), true);
            initialized = true;
        }
        if (variant == ElementalSlimeVariant.SOUND) {
            soundExpiresAt = level.getLevel().getGameTime() + 6000L;
        }
        if (variant == ElementalSlimeVariant.WIND) {
            initWindState();
        }
        nextGiftTick = level.getLevel().getGameTime() + 12000L;
        nextDailyProductTick = level.getLevel().getGameTime() + 24000L;
        return result;
    }

    @Override
    public void tick() {
        // The flame particles run on both sides, before the early return that leaves the rest of
        // the tick to the server.
        super.tick();
        if (isOnFire() && tickCount % 4 == 0) {
            level().addParticle(ParticleTypes.SMALL_FLAME,
                    getRandomX(0.7D), getY() + getBbHeight() * 0.45D, getRandomZ(0.7D),
                    0.0D, 0.01D, 0.0D);
        }
        if (level().isClientSide || !isAlive()) {
            return;
        }
        long now = level().getGameTime();
        // Covers slimes that reach tick without finalizeSpawn or loading: the synced tier is
        // applied as is, without rerolling health.
        if (!initialized) {
            setTier(tier(), false);
            initialized = true;
        }
        // These checks run once a second. Heals, rain and frost damage therefore arrive at most
        // once every 20 ticks.
        if (tickCount % 20 == 0) {
            maintainElementAttachment();
            tickConditionalHealing();
            tickRainDamage();
            tickFrostDamage();
            tickTimedLife(now);
            tickTamedProduction(now);
            tickElementEnvironment();
        }
        tickFluidWalking();
        tickLure();
        if (approach != null && now >= approachUntil) {
            approach = null;
        }
        // Every 10 ticks while wet or rained on, a lightning slime shocks valid targets around it.
        if (variant == ElementalSlimeVariant.LIGHTNING && tickCount % 10 == 0
                && (isInWaterOrBubble() || level().isRainingAt(blockPosition()))) {
            electrifyNearby();
        }
        // Wind slimes manage their own gravity in tickWindFlight. Every other variant has gravity
        // restored each tick.
        if (variant == ElementalSlimeVariant.WIND) {
            tickWindFlight(now);
        } else {
            setNoGravity(false);
        }
        // A tamed slime never keeps a target, whatever goal or mining alert set one.
        if (isTamed() && getTarget() != null) {
            setTarget(null);
        }
        if (isTamed() && level().isClientSide && tickCount % 200 == 0) {
            level().addParticle(ParticleTypes.HEART, getX(), getY() + getBbHeight() * 0.85D,
                    getZ(), 0.0D, 0.02D, 0.0D);
        }
    }

    /**
     * Returns null if some other controller has replaced the move control.
     */
    public ElementalSlimeMoveControl slimeMoveControl() {
        return moveControl instanceof ElementalSlimeMoveControl control ? control : null;
    }

    public boolean isWindFloating() {
        return windFloating;
    }

    /**
     * Half of the wind slimes spawn floating. The rest stay grounded for 600 ticks before taking
     * off.
     */
    private void initWindState() {
        windFloating = getRandom().nextFloat() < 0.5F;
        windGroundUntil = level().getGameTime() + 600L;
        windTarget = null;
        windPauseUntil = 0L;
    }

    /**
     * In the shown code a wind slime only moves from grounded to floating, never back. While
     * floating, gravity is off. Inside a wall it is pushed up at 0.25 a tick until clear.
     */
    private void tickWindFlight(long now) {
        if (!windFloating) {
            setNoGravity(false);
            if (now >= windGroundUntil) {
                windFloating = true;
                windTarget = null;
                windPauseUntil = 0L;
            }
            return;
        }
        setNoGravity(true);
        if (isInWall()) {
            setDeltaMovement(getDeltaMovement().x, 0.25D, getDeltaMovement().z);
            return;
        }
        LivingEntity target = getTarget();
        boolean chasing = target != null && target.isAlive();
        // A chase aims 0.8 above the target's mid-height and overrides any wander goal.
        if (chasing) {
            windTarget = target.position();
            windTargetY = target.getY() + target.getBbHeight() * 0.5D + 0.8D;
        } else {
            // Between wander goals it hovers in place. Horizontal speed decays by 0.55 each tick
            // and a small sine bob sets the vertical speed until the pause ends.
            if (windTarget == null) {
                if (now < windPauseUntil) {
                    setDeltaMovement(getDeltaMovement().x * 0.55D,
                            Mth.sin(tickCount * 0.12F) * 0.012D, getDeltaMovement().z * 0.55D);
                    return;
                }
                pickWindTarget();
                if (windTarget == null) {
                    return;
                }
            }
        }
        double dx = windTarget.x - getX();
        double dz = windTarget.z - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double dy = windTargetY - getY();
        // Arriving within 1.5 blocks both horizontally and vertically starts a pause of 60 to 219
        // ticks and nearly stops horizontal drift.
        if (!chasing && horizontal < 1.5D && Math.abs(dy) < 1.5D) {
            windTarget = null;
            windPauseUntil = now + 60L + getRandom().nextInt(160);
            setDeltaMovement(getDeltaMovement().x * 0.4D, 0.0D, getDeltaMovement().z * 0.4D);
            return;
        }
        // Speed grows with the larger of the horizontal and vertical gaps and is capped at 0.24. A
        // 2-block gap gives 0.05 + 0.12 = 0.17, and from about 3.17 blocks the cap applies.
        // Vertical speed is a tenth of the height gap, clamped to ±0.16, so a 5-block climb moves
        // at 0.16.
        double speed = Math.min(0.24D, 0.05D + Math.max(horizontal, Math.abs(dy)) * 0.06D);
        // Below 0.05 blocks of horizontal gap no horizontal velocity is set, which avoids dividing
        // by a near-zero length.
        double vx = horizontal > 0.05D ? dx / horizontal * speed : 0.0D;
        double vz = horizontal > 0.05D ? dz / horizontal * speed : 0.0D;
        double vy = Mth.clamp(dy * 0.10D, -0.16D, 0.16D);
        setDeltaMovement(vx, vy, vz);
        // Bumping into a wall while wandering picks a new goal instead of pushing on.
        if (horizontalCollision && !chasing) {
            pickWindTarget();
        }
        // atan2 gives a maths angle from +x, and subtracting 90 turns it into Minecraft yaw.
        // Facing only updates more than 0.4 blocks from the goal.
        if (horizontal > 0.4D) {
            float yaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            setYRot(yaw);
            yHeadRot = yaw;
            yBodyRot = yaw;
        }
    }

    /**
     * Picks a point 16 to 40 blocks away in a random direction and 32 blocks above the surface
     * there. If the chunk is not loaded, the current height stands in for the surface. The height
     * is clamped between 12 above the minimum and 6 below the maximum build height, so a surface
     * at 70 gives 102.
     */
    private void pickWindTarget() {
        double angle = getRandom().nextDouble() * Math.PI * 2.0D;
        double distance = 16.0D + getRandom().nextDouble() * 24.0D;
        int x = Mth.floor(getX() + Math.cos(angle) * distance);
        int z = Mth.floor(getZ() + Math.sin(angle) * distance);
        BlockPos column = new BlockPos(x, Mth.floor(getY()), z);
        int surface = level().hasChunkAt(column)
                ? level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)
                : Mth.floor(getY());
        double maxY = level().getMaxBuildHeight() - 6.0D;
        double minY = level().getMinBuildHeight() + 12.0D;
        windTargetY = Mth.clamp(surface + 32, minY, maxY);
        windTarget = new Vec3(x + 0.5D, windTargetY, z + 0.5D);
        windPauseUntil = 0L;
    }

    public int elementJumpDelay() {
        return getJumpDelay();
    }

    public boolean isFluidWalking() {
        return fluidWalking;
    }

    /**
     * Keeps a water slime in water or a fire slime in lava on the surface. The surface is the
     * block's y plus the fluid height minus 0.04, and floating up to 0.3 above it still counts as
     * walking.
     */
    private void tickFluidWalking() {
        boolean water = variant == ElementalSlimeVariant.WATER && isInWaterOrBubble();
        boolean lava = variant == ElementalSlimeVariant.FIRE && isInLava();
        if (!water && !lava) {
            fluidWalking = false;
            return;
        }
        BlockPos pos = blockPosition();
        FluidState fluid = level().getFluidState(pos);
        if (fluid.isEmpty()) {
            fluidWalking = false;
            return;
        }
        double surface = pos.getY() + fluid.getHeight(level(), pos) - 0.04D;
        double error = surface - getY();
        fluidWalking = error > -0.3D;
        Vec3 movement = getDeltaMovement();
        // Below the surface the lift is 0.16 times the depth plus 0.025, clamped to 0.025..0.11,
        // so 0.5 below gives 0.105. The damped upward speed is used if it is larger. Above the
        // surface, falls faster than 0.04 a tick are capped so the slime settles gently.
        if (error > 0.0D) {
            double lift = Mth.clamp(error * 0.16D + 0.025D, 0.025D, 0.11D);
            setDeltaMovement(movement.x, Math.max(movement.y * 0.55D, lift), movement.z);
        } else if (movement.y < -0.04D) {
            setDeltaMovement(movement.x, -0.04D, movement.z);
        }
    }

    /**
     * The mana effect lasts 140 ticks and is renewed every 20, so it never lapses. It needs
     * forceAddEffect because canBeAffected rejects every effect for MANA slimes. Other variants
     * refresh their own element through ElementReactionSystem.
     */
    private void maintainElementAttachment() {
        if (variant == ElementalSlimeVariant.MANA) {
            forceAddEffect(new MobEffectInstance(GeneratedMod.ARCANE_ATTACHMENT, 140, 0, true, true, true), this);
        } else {
            ElementReactionSystem.refresh(this, variant.element());
        }
    }

    /**
     * Each variant heals once a second under its own conditions: fire in lava, fire or while
     * burning; water in water or rain that is not snow; ice in rain in a cold biome; light in
     * daylight under open sky. For 50 max health on HARD, one heal is 50 × 0.025 × 1.5 = 1.875.
     */
    private void tickConditionalHealing() {
        boolean healing = switch (variant) {
            case FIRE -> isInLava() || getRemainingFireTicks() > 0 || isStandingInFire();
            case WATER -> isInWaterOrBubble() || (inRain() && !isSnowingHere());
            case ICE -> inRain() && isColdBiome();
            case LIGHT -> level().isDay() && level().canSeeSky(blockPosition());
            default -> false;
        };
        if (healing) {
            healPercent(HEAL_FRACTION);
        }
    }

    private void healPercent(float fraction) {
        heal(getMaxHealth() * fraction * REGEN_DIFFICULTY[difficultyIndex()]);
    }

    /**
     * Only checks world rain and open sky, not the biome's precipitation; water healing separately
     * excludes snow.
     */
    private boolean inRain() {
        return level().isRaining() && level().canSeeSky(blockPosition());
    }

    /**
     * Only a fire slime under open sky where the biome precipitation here is rain, not snow or
     * none.
     */
    boolean isHurtByRain() {
        return variant == ElementalSlimeVariant.FIRE && level().isRaining()
                && level().canSeeSky(blockPosition())
                && level().getBiome(blockPosition()).value().getPrecipitationAt(blockPosition())
                == Biome.Precipitation.RAIN;
    }

    private void tickRainDamage() {
        if (isHurtByRain()) {
            // Counted as drowning damage, so it is not cancelled by the fire immunity in
            // isElementImmune.
            hurt(level().damageSources().drown(), 4.0F);
        }
    }

    /**
     * A water slime outside water, and not on the surface, takes 1 freeze damage a second in
     * snowfall or beside snow or ice.
     */
    private void tickFrostDamage() {
        if (variant != ElementalSlimeVariant.WATER) {
            return;
        }
        if (isInWaterOrBubble() || fluidWalking) {
            return;
        }
        if (isSnowingHere() || isTouchingSnowOrIce()) {
            hurt(level().damageSources().freeze(), 1.0F);
        }
    }

    boolean isSnowingHere() {
        return level().isRaining() && level().canSeeSky(blockPosition())
                && level().getBiome(blockPosition()).value().getPrecipitationAt(blockPosition())
                == Biome.Precipitation.SNOW;
    }

    /**
     * Scans the 3×3 column area at feet level and the layer below, 18 blocks in all.
     */
    boolean isTouchingSnowOrIce() {
        BlockPos feet = blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-1, -1, -1), feet.offset(1, 0, 1))) {
            if (isSnowOrIce(level().getBlockState(pos))) {
                return true;
            }
        }
        return false;
    }

    static boolean isSnowOrIce(BlockState state) {
        return state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE)
                || state.is(Blocks.FROSTED_ICE);
    }

    private boolean isStandingInFire() {
        BlockState state = level().getBlockState(blockPosition());
        return state.getBlock() instanceof BaseFireBlock;
    }

    /**
     * A light slime is removed without splitting after 3600 ticks of this instance's life, or when
     * raw light here, with sky darkening, drops below 13. A sound slime is removed once its expiry
     * time passes, unless that time is 0.
     */
    private void tickTimedLife(long now) {
        if (variant == ElementalSlimeVariant.LIGHT
                && (tickCount >= 3600
                        || level().getRawBrightness(blockPosition(), level().getSkyDarken()) < 13)) {
            discardWithoutSplitting();
        } else if (variant == ElementalSlimeVariant.SOUND && soundExpiresAt > 0L && now >= soundExpiresAt) {
            discardWithoutSplitting();
        }
    }

    /**
     * The owner must be a loaded player. A metal gift is due every 12000 ticks but only drops with
     * the owner within 16 blocks (256 squared); while the owner is away the gift stays due. There
     * is a 5% chance of one gold or iron ingot, otherwise 1 to 3 gold nuggets. Wind powder drops
     * every 24000 ticks whether or not the owner is near.
     */
    private void tickTamedProduction(long now) {
        if (!isTamed()) {
            return;
        }
        Player owner = ownerUUID().map(level()::getPlayerByUUID).orElse(null);
        if (variant == ElementalSlimeVariant.METAL && now >= nextGiftTick && owner != null
                && distanceToSqr(owner) <= 256.0D) {
            nextGiftTick = now + 12000L;
            if (getRandom().nextFloat() < 0.05F) {
                spawnAtLocation(getRandom().nextBoolean() ? Items.GOLD_INGOT : Items.IRON_INGOT);
            } else {
                spawnAtLocation(new ItemStack(Items.GOLD_NUGGET, 1 + getRandom().nextInt(3)));
            }
        }
        if (variant == ElementalSlimeVariant.WIND && now >= nextDailyProductTick) {
            nextDailyProductTick = now + 24000L;
            spawnAtLocation(GeneratedMod.MOD_ITEMS.get(variant.powderId()).get());
        }
    }

    /**
     * An ice slime turns water in the 3×3 area at and below its feet into frosted ice. In open
     * rain it also places a single snow layer on air above a solid block.
     */
    private void tickElementEnvironment() {
        BlockPos feet = blockPosition();
        if (variant == ElementalSlimeVariant.ICE) {
            for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-1, -1, -1), feet.offset(1, 0, 1))) {
                if (level().getBlockState(pos).is(Blocks.WATER)) {
                    level().setBlockAndUpdate(pos, Blocks.FROSTED_ICE.defaultBlockState());
                }
            }
            if (inRain() && level().getBlockState(feet).isAir()
                    && level().getBlockState(feet.below()).isSolid()) {
                level().setBlockAndUpdate(feet, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 1));
            }
        }
    }

    boolean isColdBiome() {
        return level().getBiome(blockPosition()).value().coldEnoughToSnow(blockPosition());
    }

    /**
     * Each valid territory target within 3 blocks of the box takes 2 × damageScale of lightning
     * damage. ElementReactionSystem adjusts the amount before SpellDamage applies it.
     */
    private void electrifyNearby() {
        AABB area = getBoundingBox().inflate(3.0D);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity != this && entity.isAlive() && validTerritoryTarget(entity))) {
            float damage = ElementReactionSystem.elementalDamage(this, target, ElementType.LIGHTNING,
                    2.0F * tier().damageScale());
            SpellDamage.hitResolvedElement(level(), this, target, ElementType.LIGHTNING.id(), damage);
        }
    }

    /**
     * Needs an untamed slime, an elapsed cooldown, a target within 16 blocks (256 squared) and
     * line of sight.
     */
    public boolean isSpellReady() {
        LivingEntity target = getTarget();
        return target != null && !isTamed() && level().getGameTime() >= nextSpellTick
                && distanceToSqr(target) <= 256.0D
                && getSensing().hasLineOfSight(target);
    }

    /**
     * Readiness and targeting are checked again here. Damage is the variant base ×
     * SPELL_DIFFICULTY × damageScale, so on PEACEFUL a base of 10 at scale 1 becomes 2. A
     * successful parry still uses up the cooldown but skips the hit and the visual.
     */
    public void castBasicSpell(LivingEntity target) {
        if (!isSpellReady() || target == null || !validCombatTarget(target)) {
            return;
        }
        float damage = variant.basicSpellDamage() * SPELL_DIFFICULTY[difficultyIndex()] * tier().damageScale();
        if (target instanceof ServerPlayer parryTarget
                && BattleQiParry.parryInstantSpell(parryTarget, this, variant.damageElementId(), damage)) {
            nextSpellTick = level().getGameTime() + variant.basicSpell().cooldownTicks();
            return;
        }
        // Mana slimes deal damage under the literal id "arcane" instead of an element id.
        if (variant == ElementalSlimeVariant.MANA) {
            damage = ElementReactionSystem.arcaneDamage(this, target, damage);
            SpellDamage.hitResolvedElement(level(), this, target, "arcane", damage);
        } else {
            damage = ElementReactionSystem.elementalDamage(this, target, variant.element(), damage);
            SpellDamage.hitResolvedElement(level(), this, target, variant.element().id(), damage);
        }
        SpellVisualPayload.send(this, variant.basicSpell(), 1, target.getId(),
                getEyePosition(), target.getEyePosition(), 10);
        nextSpellTick = level().getGameTime() + variant.basicSpell().cooldownTicks();
    }

    /**
     * A tamed slime never deals melee damage. The physical and elemental hits land independently,
     * and the method reports success if either did. On HARD at scale 1 that is 4 physical plus 7
     * elemental before element reactions.
     */
    @Override
    public boolean doHurtTarget(Entity entity) {
        if (!(entity instanceof LivingEntity target) || !validCombatTarget(target) || isTamed()) {
            return false;
        }
        float tierScale = tier().damageScale();
        int index = difficultyIndex();
        boolean physical = target.hurt(level().damageSources().mobAttack(this),
                PHYSICAL_DAMAGE[index] * tierScale);
        float elemental = ELEMENT_DAMAGE[index] * tierScale;
        boolean magic;
        if (variant == ElementalSlimeVariant.MANA) {
            elemental = ElementReactionSystem.arcaneDamage(this, target, elemental);
            magic = SpellDamage.hitResolvedElement(level(), this, target, "arcane", elemental);
        } else {
            elemental = ElementReactionSystem.elementalDamage(this, target, variant.element(), elemental);
            magic = SpellDamage.hitResolvedElement(level(), this, target, variant.element().id(), elemental);
        }
        if (physical || magic) {
            setLastHurtMob(target);
            playSound(voice(), getSoundVolume(), voicePitch(1.05F));
        }
        return physical || magic;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return super.canAttack(target) && validCombatTarget(target);
    }

    /**
     * Turns off the base slime's damage on player contact, so harm only comes through doHurtTarget
     * and spells.
     */
    @Override
    protected boolean isDealsDamage() {
        return false;
    }

    /**
     * Rules are checked in order: missing, self, dead or tamed-slime cases fail first, and goblin
     * allies switch to their own rules. Creative or spectator players and any player on PEACEFUL
     * are refused. Slimes of the same variant are never targets, nor is the owner.
     */
    boolean validTerritoryTarget(LivingEntity target) {
        if (target == null || target == this || !target.isAlive() || isTamed()) {
            return false;
        }
        if (isGoblinAlly()) {
            return goblinAllyTarget(target);
        }
        if (target instanceof Player player) {
            if (player.isCreative() || player.isSpectator()) {
                return false;
            }
            if (level().getDifficulty() == Difficulty.PEACEFUL) {
                return false;
            }
        }
        if (target instanceof ElementalSlime other && other.variant() == variant) {
            return false;
        }
        return ownerUUID().filter(target.getUUID()::equals).isEmpty();
    }

    /**
     * Allies of goblins never target goblins or other ally slimes. Survival players on
     * non-peaceful difficulty, iron golems, villagers and raiders are targets; every other
     * creature is refused.
     */
    private boolean goblinAllyTarget(LivingEntity target) {
        if (target instanceof Goblin) {
            return false;
        }
        if (target instanceof ElementalSlime other && other.isGoblinAlly()) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.isCreative() && !player.isSpectator()
                    && level().getDifficulty() != Difficulty.PEACEFUL;
        }
        return target instanceof IronGolem || target instanceof Villager
                || target instanceof Raider;
    }

    private boolean validCombatTarget(LivingEntity target) {
        return validTerritoryTarget(target);
    }

    /**
     * Slimes of the same variant cannot hurt each other. A sound slime only takes lightning, as a
     * flat 1, or invulnerability-bypassing damage, and vanishes without splitting on any hit that
     * lands.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.getEntity() instanceof ElementalSlime other && other.variant() == variant) {
            return false;
        }
        String element = SpellDamage.elementIdOf(source);
        if (variant == ElementalSlimeVariant.SOUND) {
            if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                return fleeFromDamage(source, amount);
            }
            if (!ElementType.LIGHTNING.id().equals(element) && !source.is(DamageTypeTags.IS_LIGHTNING)) {
                return false;
            }
            return fleeFromDamage(source, 1.0F);
        }
        // An immune hit is cancelled. A poison slime heals by the full blocked amount for
        // poison-element or magic hits, and a lightning slime gets a full blessing from bolts or a
        // 2.5% heal from lightning-element hits.
        if (isElementImmune(element, source)) {
            if (variant == ElementalSlimeVariant.POISON
                    && (ElementType.POISON.id().equals(element) || source.is(DamageTypes.MAGIC))) {
                heal(amount);
            }
            if (variant == ElementalSlimeVariant.LIGHTNING) {
                if (source.is(DamageTypeTags.IS_LIGHTNING)) {
                    lightningBlessing();
                } else if (ElementType.LIGHTNING.id().equals(element)) {
                    healPercent(HEAL_FRACTION);
                }
            }
            return false;
        }
        // Multipliers stack. A mana slime takes a fifth of spell damage. Explosions use the
        // variant's factor, and a water slime takes 20 explosion damage as 0.2. Lava and fire melt
        // a metal slime at 1.85 in place of the element factor. A nature slime hit by 4 fire takes
        // 4 × 1.75 = 7.
        if (variant == ElementalSlimeVariant.MANA && SpellDamage.isSpell(source)) {
            amount *= 0.20F;
        }
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            amount *= explosionMultiplier();
        }
        boolean melting = variant == ElementalSlimeVariant.METAL && isMolten(source);
        if (melting) {
            amount *= 1.85F;
        } else if (element != null) {
            amount *= elementalMultiplier(element);
        }
        // A metal slime takes a quarter of direct, non-projectile, non-spell hits from living
        // attackers, so an 8-damage sword swing lands as 2.
        if (variant == ElementalSlimeVariant.METAL && source.getDirectEntity() instanceof LivingEntity
                && !source.is(DamageTypeTags.IS_PROJECTILE) && !SpellDamage.isSpell(source)) {
            amount *= 0.25F;
        }
        // Applied last. An earth slime then takes 75%, a wind slime 115% and a light slime 50% of
        // the running total.
        amount *= globalResistance();
        boolean hurt = super.hurt(source, amount);
        // A nature slime only tries to copy itself when the lightning hit actually landed.
        if (hurt && variant == ElementalSlimeVariant.NATURE
                && (ElementType.LIGHTNING.id().equals(element) || source.is(DamageTypeTags.IS_LIGHTNING))) {
            tryReplicate();
        }
        return hurt;
    }

    /**
     * Only a hit that lands removes the slime, and the shrink first stops the base slime from
     * splitting.
     */
    private boolean fleeFromDamage(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt) {
            discardWithoutSplitting();
        }
        return hurt;
    }

    /**
     * The fire, ice and lightning variants are also immune to matching vanilla damage tags. Mana
     * is immune to "arcane", and any variant is immune to its own element id.
     */
    private boolean isElementImmune(String element, DamageSource source) {
        if (variant == ElementalSlimeVariant.FIRE
                && (ElementType.FIRE.id().equals(element) || source.is(DamageTypeTags.IS_FIRE))) {
            return true;
        }
        if (variant == ElementalSlimeVariant.ICE
                && (ElementType.ICE.id().equals(element) || source.is(DamageTypeTags.IS_FREEZING))) {
            return true;
        }
        if (variant == ElementalSlimeVariant.LIGHTNING
                && (ElementType.LIGHTNING.id().equals(element) || source.is(DamageTypeTags.IS_LIGHTNING))) {
            return true;
        }
        if (variant == ElementalSlimeVariant.MANA && "arcane".equals(element)) {
            return true;
        }
        return variant.element() != null && variant.element().id().equals(element);
    }

    /**
     * A slime is never vulnerable to its own element. A wind slime is vulnerable to any other
     * element. For METAL through POISON the table lists the elements that get a factor above 1.0
     * in elementalMultiplier; SOUND's entry covers lightning.
     */
    boolean isVulnerableTo(ElementType incoming) {
        if (incoming == null || incoming == variant.element()) {
            return false;
        }
        if (variant == ElementalSlimeVariant.WIND) {
            return true;
        }
        return switch (variant) {
            case METAL -> incoming == ElementType.FIRE || incoming == ElementType.LIGHTNING;
            case FIRE -> incoming == ElementType.WATER;
            case WATER -> incoming == ElementType.ICE;
            case ICE -> incoming == ElementType.FIRE;
            case LIGHTNING -> incoming == ElementType.FIRE;
            case NATURE -> incoming == ElementType.FIRE;
            case POISON -> incoming == ElementType.LIGHT;
            case SOUND -> incoming == ElementType.LIGHTNING;
            default -> false;
        };
    }

    /**
     * Cactus, berry bushes, wither roses and dripstone are hazards for every variant. Snow and ice
     * are hazards for water slimes, and powder snow for every variant but ice. Water, including
     * waterlogged blocks, is a hazard only for fire slimes. Lava, fire, magma and lit campfires
     * are hazards for every variant except fire.
     */
    boolean isDangerousEnvironment(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        FluidState fluid = state.getFluidState();
        if (state.is(Blocks.CACTUS) || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.WITHER_ROSE) || state.is(Blocks.POINTED_DRIPSTONE)) {
            return true;
        }
        if (variant == ElementalSlimeVariant.WATER && isSnowOrIce(state)) {
            return true;
        }
        if (state.is(Blocks.POWDER_SNOW)) {
            return variant != ElementalSlimeVariant.ICE;
        }
        if (fluid.is(FluidTags.WATER)) {
            return variant == ElementalSlimeVariant.FIRE;
        }
        if (fluid.is(FluidTags.LAVA) || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.MAGMA_BLOCK) || CampfireBlock.isLitCampfire(state)) {
            return variant != ElementalSlimeVariant.FIRE;
        }
        return false;
    }

    private static boolean isMolten(DamageSource source) {
        return source.is(DamageTypes.LAVA) || source.is(DamageTypes.IN_FIRE)
                || source.is(DamageTypes.ON_FIRE);
    }

    private float globalResistance() {
        return switch (variant) {
            case EARTH -> 0.75F;
            case WIND -> 1.15F;
            case LIGHT -> 0.50F;
            default -> 1.0F;
        };
    }

    /**
     * Only the slime's own weak element is boosted, and a nature slime takes half damage from
     * water. A metal slime takes 1.35 from lightning and 1.25 from fire.
     */
    private float elementalMultiplier(String element) {
        return switch (variant) {
            case METAL -> ElementType.FIRE.id().equals(element) ? 1.25F
                    : ElementType.LIGHTNING.id().equals(element) ? 1.35F : 1.0F;
            case FIRE -> ElementType.WATER.id().equals(element) ? 1.75F : 1.0F;
            case WATER -> ElementType.ICE.id().equals(element) ? 1.75F : 1.0F;
            case ICE -> ElementType.FIRE.id().equals(element) ? 1.75F : 1.0F;
            case LIGHTNING -> ElementType.FIRE.id().equals(element) ? 1.45F : 1.0F;
            case NATURE -> ElementType.WATER.id().equals(element) ? 0.50F
                    : ElementType.FIRE.id().equals(element) ? 1.75F : 1.0F;
            case POISON -> ElementType.LIGHT.id().equals(element) ? 1.75F : 1.0F;
            default -> 1.0F;
        };
    }

    private float explosionMultiplier() {
        return switch (variant) {
            case METAL -> 1.30F;
            case FIRE -> 0.75F;
            case WATER -> 0.01F;
            case LIGHTNING -> 1.50F;
            default -> 1.0F;
        };
    }

    /**
     * Mana slimes accept no effects at all, which is why maintainElementAttachment forces its
     * effect. A poison slime turns Poison into healing of 2.5% × (amplifier + 1) of max health.
     * Poison II, amplifier 1, gives 5% before the difficulty factor, applied on the server only.
     */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        if (variant == ElementalSlimeVariant.MANA) {
            return false;
        }
        if (variant == ElementalSlimeVariant.POISON && effect.is(MobEffects.POISON)) {
            if (!level().isClientSide) {
                healPercent(HEAL_FRACTION * (effect.getAmplifier() + 1));
            }
            return false;
        }
        return super.canBeAffected(effect);
    }

    /**
     * A lightning slime skips the base strike entirely and is blessed instead. A nature slime
     * takes the normal strike and then rolls to replicate.
     */
    @Override
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        if (variant == ElementalSlimeVariant.LIGHTNING) {
            lightningBlessing();
        } else {
            super.thunderHit(level, bolt);
            if (variant == ElementalSlimeVariant.NATURE) {
                tryReplicate();
            }
        }
    }

    /**
     * Restores full health, raises absorption to at least 10 without lowering a larger value, and
     * puts out fire.
     */
    private void lightningBlessing() {
        setHealth(getMaxHealth());
        setAbsorptionAmount(Math.max(getAbsorptionAmount(), 10.0F));
        clearFire();
    }

    void absorbElectroCharged() {
        if (variant == ElementalSlimeVariant.LIGHTNING) {
            healPercent(HEAL_FRACTION);
        }
    }

    /**
     * Runs on the server only, with a 50% roll that is skipped while cooling down. A copy that
     * passes the roll is placed within 0.75 blocks horizontally. The cooldown of 100 ticks is set
     * after the roll succeeds, so at most one copy per 100 ticks. The parent keeps its limit and
     * can replicate again. A copy gets the parent's tier with rerolled health and a limit one
     * lower, so from 4 the line ends after four generations.
     */
    private void tryReplicate() {
        long now = level().getGameTime();
        if (!(level() instanceof ServerLevel server) || replicationLimit <= 0
                || now < replicationCooldown || getRandom().nextFloat() >= 0.50F) {
            return;
        }
        replicationCooldown = now + 100L;
        ElementalSlime copy = GeneratedMod.elementalSlimeType(variant).create(server);
        if (copy == null) {
            return;
        }
        copy.moveTo(getX() + (getRandom().nextDouble() - 0.5D) * 1.5D, getY(),
                getZ() + (getRandom().nextDouble() - 0.5D) * 1.5D, getYRot(), 0.0F);
        copy.setTier(tier(), true);
        copy.setReplicationLimit(replicationLimit - 1);
        // Marks the copy as initialized so its first tick does not apply the tier again.
        copy.initialized = true;
        server.addFreshEntity(copy);
    }

    /**
     * Tamed slimes go to tamedInteract. Untamed ones refuse leads and tame by variant: the special
     * crystal always tames a mana slime, an iron ingot tames a metal slime half the time, and a
     * wind charge always tames a wind slime. Items are used up unless the player is in creative.
     * sidedSuccess returns success on the client and consume on the server.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isTamed()) {
            return tamedInteract(player, hand, stack);
        }
        if (stack.is(Items.LEAD)) {
            if (!level().isClientSide) {
                player.displayClientMessage(Component.translatable(
                        "entity.dimensional_mana.elemental_slime.leash_denied", getDisplayName()), true);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (variant == ElementalSlimeVariant.MANA
                && stack.is(GeneratedMod.MOD_ITEMS.get("special_mana_crystal").get())) {
            if (!level().isClientSide) {
                consumeOne(player, stack);
                tame(player);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (variant == ElementalSlimeVariant.METAL && stack.is(Items.IRON_INGOT)) {
            if (!level().isClientSide) {
                consumeOne(player, stack);
                if (getRandom().nextFloat() < 0.50F) {
                    tame(player);
                } else {
                    player.displayClientMessage(Component.translatable(
                            "entity.dimensional_mana.metal_elemental_slime.refuse"), true);
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (variant == ElementalSlimeVariant.WIND && stack.is(Items.WIND_CHARGE)) {
            if (!level().isClientSide) {
                consumeOne(player, stack);
                tame(player);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Earth food adds to saved progress, capped at 10. Four cobblestone and two dirt reach 4 ×
        // 2 + 2 = 10 and tame at once; below that the player sees the running total.
        if (variant == ElementalSlimeVariant.EARTH) {
            int points = earthFoodPoints(stack);
            if (points > 0) {
                if (!level().isClientSide) {
                    consumeOne(player, stack);
                    earthFed = Math.min(EARTH_TAME_POINTS, earthFed + points);
                    if (earthFed >= EARTH_TAME_POINTS) {
                        tame(player);
                    } else {
                        player.displayClientMessage(Component.translatable(
                                "entity.dimensional_mana.earth_elemental_slime.fed", earthFed, EARTH_TAME_POINTS), true);
                    }
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
        }
        // An empty hand on an untamed slime shows the variant's taming hint from the server.
        if (stack.isEmpty() && !level().isClientSide) {
            hintTaming(player);
        }
        return super.mobInteract(player, hand);
    }

    /**
     * Only the owner of an earth slime can saddle it or ride it. Sneaking skips mounting, so the
     * interaction falls through to the status message or the base handler.
     */
    private InteractionResult tamedInteract(Player player, InteractionHand hand, ItemStack stack) {
        if (variant == ElementalSlimeVariant.EARTH && isOwnedBy(player)) {
            if (!isSaddled() && stack.is(Items.SADDLE)) {
                if (!level().isClientSide) {
                    consumeOne(player, stack);
                    entityData.set(SADDLED, true);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            if (isSaddled() && !player.isSecondaryUseActive()) {
                if (!level().isClientSide) {
                    player.startRiding(this);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
        }
        if (stack.isEmpty() && !level().isClientSide) {
            player.displayClientMessage(variant == ElementalSlimeVariant.MANA
                    ? Component.translatable("entity.dimensional_mana.mana_elemental_slime.aura")
                    : Component.translatable("entity.dimensional_mana.elemental_slime.tamed_status",
                            getDisplayName()), true);
        }
        return super.mobInteract(player, hand);
    }

    /**
     * Only the five tameable variants have hints; the rest stay silent.
     */
    private void hintTaming(Player player) {
        switch (variant) {
            case METAL -> player.displayClientMessage(Component.translatable(
                    "entity.dimensional_mana.metal_elemental_slime.hint"), true);
            case EARTH -> player.displayClientMessage(Component.translatable(
                    "entity.dimensional_mana.earth_elemental_slime.hint", earthFed, EARTH_TAME_POINTS), true);
            case WIND -> player.displayClientMessage(Component.translatable(
                    "entity.dimensional_mana.wind_elemental_slime.hint"), true);
            case MANA -> player.displayClientMessage(Component.translatable(
                    "entity.dimensional_mana.mana_elemental_slime.hint"), true);
            case SOUND -> player.displayClientMessage(Component.translatable(
                    "entity.dimensional_mana.sound_elemental_slime.hint"), true);
            default -> {
            }
        }
    }

    private static int earthFoodPoints(ItemStack stack) {
        if (stack.is(Items.DIRT) || stack.is(Items.COARSE_DIRT) || stack.is(Items.ROOTED_DIRT)
                || stack.is(Items.GRASS_BLOCK) || stack.is(Items.PODZOL) || stack.is(Items.MYCELIUM)) {
            return 1;
        }
        if (stack.is(Items.COBBLESTONE) || stack.is(Items.MOSSY_COBBLESTONE)) {
            return 2;
        }
        return 0;
    }

    /**
     * In creative the stack is left unchanged.
     */
    private static void consumeOne(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    @Override
    public boolean canBeLeashed() {
        return isTamed();
    }

    /**
     * Allows a single player rider on a tamed, saddled earth slime.
     */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return variant == ElementalSlimeVariant.EARTH && isTamed() && isSaddled()
                && passenger instanceof Player && getPassengers().isEmpty();
    }

    /**
     * The seat sits at 72% of the slime's height, plus a small lift that grows with scale.
     */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0D, dimensions.height() * 0.72F + 0.05F * scale, 0.0D);
    }

    /**
     * Only the owner steers. Any other passenger gives no control, so the slime runs its own
     * travel.
     */
    @Override
    public LivingEntity getControllingPassenger() {
        if (variant == ElementalSlimeVariant.EARTH && isSaddled()
                && getFirstPassenger() instanceof Player player && isOwnedBy(player)) {
            return player;
        }
        return null;
    }

    /**
     * Without a rider, movement input is scaled by 1.5 for fire slimes in lava, water slimes in
     * water and ice slimes in cold biomes or on snow and ice.
     */
    @Override
    public void travel(Vec3 input) {
        LivingEntity rider = getControllingPassenger();
        if (rider != null && isAlive()) {
            rideTravel(rider);
            return;
        }
        Vec3 movement = input;
        if ((variant == ElementalSlimeVariant.FIRE && isInLava())
                || (variant == ElementalSlimeVariant.WATER && isInWaterOrBubble())
                || (variant == ElementalSlimeVariant.ICE && (isColdBiome() || standsOnSnowOrIce()))) {
            movement = input.scale(1.5D);
        }
        super.travel(movement);
    }

    /**
     * Copies the rider's yaw and half its pitch. Swimming off the ground uses 70% of the movement
     * speed and 0.6 of the rider's input. On land, only the side that controls the movement
     * computes hops. Grounded hops follow the rider's input once rideHopDelay reaches 0; otherwise
     * horizontal motion is cut to 30% so the slime does not slide. A final zero-input travel then
     * applies gravity and collision.
     */
    private void rideTravel(LivingEntity rider) {
        setYRot(rider.getYRot());
        yRotO = getYRot();
        setXRot(rider.getXRot() * 0.5F);
        if (!onGround() && isInWaterOrBubble()) {
            setSpeed((float) (getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.7D));
            super.travel(new Vec3(rider.xxa * 0.6D, 0.0D, rider.zza * 0.6D));
            return;
        }
        if (isControlledByLocalInstance()) {
            float forward = rider.zza;
            float strafe = rider.xxa;
            boolean wantsMove = Math.abs(forward) > 0.05F || Math.abs(strafe) > 0.05F;
            if (onGround()) {
                if (rideHopDelay > 0) {
                    rideHopDelay--;
                }
                if (wantsMove && rideHopDelay <= 0) {
                    rideHop(forward, strafe);
                } else {
                    Vec3 motion = getDeltaMovement();
                    setDeltaMovement(motion.x * 0.3D, motion.y, motion.z * 0.3D);
                }
            }
        }
        super.travel(Vec3.ZERO);
    }

    /**
     * Rotates the rider's strafe and forward input by the yaw and normalises it to a direction.
     * Power is 0.38 + 0.045 × size, so 0.56 at size 4. Hopping backward uses 0.55 of that, giving
     * 0.308. Between hops the slime waits 3 to 5 grounded ticks.
     */
    private void rideHop(float forward, float strafe) {
        float yaw = getYRot() * ((float) Math.PI / 180.0F);
        float sin = Mth.sin(yaw);
        float cos = Mth.cos(yaw);
        double dx = strafe * cos - forward * sin;
        double dz = forward * cos + strafe * sin;
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 0.0001D) {
            return;
        }
        dx /= length;
        dz /= length;
        double power = (0.38D + 0.045D * getSize()) * (forward < 0.0F ? 0.55D : 1.0D);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(dx * power, motion.y, dz * power);
        jumpFromGround();
        playSlimeJumpSound();
        rideHopDelay = 3 + getRandom().nextInt(3);
    }

    private boolean standsOnSnowOrIce() {
        return isSnowOrIce(level().getBlockState(blockPosition().below()));
    }

    /**
     * Wind slimes never take fall damage. An earth slime that falls more than 3 blocks slams every
     * valid combat target within 3 blocks for max(2, 0.75 × distance), so 6 from 8 blocks. Each
     * target is knocked away from the slime.
     */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        if (variant == ElementalSlimeVariant.WIND) {
            return false;
        }
        boolean damaged = super.causeFallDamage(distance, multiplier, source);
        if (variant == ElementalSlimeVariant.EARTH && distance > 3.0F && !level().isClientSide) {
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(3.0D), entity -> entity != this && validCombatTarget(entity))) {
                target.hurt(level().damageSources().mobAttack(this), Math.max(2.0F, distance * 0.75F));
                target.knockback(1.0D, getX() - target.getX(), getZ() - target.getZ());
            }
            level().levelEvent(2001, blockPosition(), Block.getId(Blocks.DIRT.defaultBlockState()));
        }
        return damaged;
    }

    /**
     * Looting adds 10% per level to each chance, so Looting III makes a 0.40 chance 0.52. Powder,
     * lesser and medium drops roll independently, and the lesser and medium rolls are skipped when
     * the tier's chance is 0. A saddled slime always drops its saddle.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        ElementalSlimeTier tier = tier();
        int looting = 0;
        if (source.getEntity() instanceof LivingEntity killer) {
            HolderLookup.RegistryLookup<Enchantment> lookup = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            looting = EnchantmentHelper.getEnchantmentLevel(lookup.getOrThrow(Enchantments.LOOTING), killer);
        }
        float lootingMultiplier = 1.0F + 0.10F * looting;
        if (getRandom().nextFloat() < tier.powderChance() * lootingMultiplier) {
            spawnAtLocation(new ItemStack(GeneratedMod.MOD_ITEMS.get(variant.powderId()).get(), tier.randomPowder(getRandom())));
        }
        if (tier.lesserChance() > 0.0F && getRandom().nextFloat() < tier.lesserChance() * lootingMultiplier) {
            spawnAtLocation(new ItemStack(GeneratedMod.MOD_ITEMS.get(variant.lesserFragmentId()).get(), tier.randomLesser(getRandom())));
        }
        if (tier.mediumChance() > 0.0F && getRandom().nextFloat() < tier.mediumChance() * lootingMultiplier) {
            spawnAtLocation(GeneratedMod.MOD_ITEMS.get(variant.mediumFragmentId()).get());
        }
        if (isSaddled()) {
            spawnAtLocation(Items.SADDLE);
        }
    }

    /**
     * Maps the world difficulty to the index used by every difficulty table in this class.
     */
    private int difficultyIndex() {
        return switch (level().getDifficulty()) {
            case PEACEFUL -> 0;
            case EASY -> 1;
            case NORMAL -> 2;
            case HARD -> 3;
        };
    }

    /**
     * Keeps these slimes in peaceful worlds instead of removing them as hostile slimes.
     */
    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    // Shrinking to size 1 first keeps the slime from splitting on removal.
    private void discardWithoutSplitting() {
        if (getSize() > 1) {
            setSize(1, false);
        }
        discard();
    }

    /**
     * Shrinking applies to every removal, death included, so the base slime never gets to split
     * into smaller ones.
     */
    @Override
    public void remove(RemovalReason reason) {
        if (getSize() > 1) {
            setSize(1, false);
        }
        super.remove(reason);
    }

    /**
     * Saves the synced flags and every timer. The wind target, pause, lure and approach point are
     * not saved and start empty after loading.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("ElementalTier", tier().id());
        tag.putBoolean("ElementalTamed", isTamed());
        tag.putBoolean("GoblinAlly", isGoblinAlly());
        ownerUUID().ifPresent(uuid -> tag.putUUID("ElementalOwner", uuid));
        tag.putBoolean("ElementalSaddled", isSaddled());
        tag.putLong("NextSpell", nextSpellTick);
        tag.putLong("NextGift", nextGiftTick);
        tag.putLong("NextProduct", nextDailyProductTick);
        tag.putLong("SoundExpires", soundExpiresAt);
        tag.putLong("ReplicationCooldown", replicationCooldown);
        tag.putInt("ReplicationLimit", replicationLimit);
        tag.putInt("EarthFed", earthFed);
        tag.putInt("MusicTicks", musicTicks);
        tag.putLong("SoundRewardReady", soundRewardReadyAt);
        tag.putBoolean("WindFloating", windFloating);
        tag.putLong("WindGroundUntil", windGroundUntil);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A blank or missing tier id falls back to MATURE.
        entityData.set(TIER, tag.getString("ElementalTier").isBlank()
                ? ElementalSlimeTier.MATURE.id() : tag.getString("ElementalTier"));
        entityData.set(TAMED, tag.getBoolean("ElementalTamed"));
        entityData.set(GOBLIN_ALLY, tag.getBoolean("GoblinAlly"));
        entityData.set(OWNER, tag.hasUUID("ElementalOwner")
                ? Optional.of(tag.getUUID("ElementalOwner")) : Optional.empty());
        entityData.set(SADDLED, tag.getBoolean("ElementalSaddled"));
        nextSpellTick = tag.getLong("NextSpell");
        nextGiftTick = tag.getLong("NextGift");
        nextDailyProductTick = tag.getLong("NextProduct");
        soundExpiresAt = tag.getLong("SoundExpires");
        replicationCooldown = tag.getLong("ReplicationCooldown");
        // A missing limit falls back to the full 4 generations.
        replicationLimit = tag.contains("ReplicationLimit") ? tag.getInt("ReplicationLimit") : 4;
        if (tag.contains("EarthFed")) {
            earthFed = tag.getInt("EarthFed");
        } else {
            // Older saves tracked dirt and cobblestone feedings separately.
            earthFed = tag.getInt("EarthDirt") + 2 * tag.getInt("EarthCobble");
        }
        musicTicks = tag.getInt("MusicTicks");
        soundRewardReadyAt = tag.getLong("SoundRewardReady");
        // Wind slimes saved without flight data roll a fresh start. Any saved slime resumes with
        // no flight target and no pause.
        if (variant == ElementalSlimeVariant.WIND) {
            if (tag.contains("WindFloating")) {
                windFloating = tag.getBoolean("WindFloating");
                windGroundUntil = tag.getLong("WindGroundUntil");
            } else {
                initWindState();
            }
            windTarget = null;
            windPauseUntil = 0L;
        }
        // Marked initialized before setTier so tick does not rebuild the tier a second time;
        // setTier without a reroll restores the tier's size and damage, and a saved slime's
        // loaded max health and health are put back afterwards.
        double savedMax = getAttribute(Attributes.MAX_HEALTH).getBaseValue();
        float savedHealth = getHealth();
        initialized = true;
        setTier(tier(), false);
        // The "attributes" key is present when base entity data was loaded, so saved max health
        // replaces the tier value. Max health goes back first because setHealth clamps to the
        // current maximum.
        if (tag.contains("attributes")) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(savedMax);
            setHealth(savedHealth);
        }
    }
}
