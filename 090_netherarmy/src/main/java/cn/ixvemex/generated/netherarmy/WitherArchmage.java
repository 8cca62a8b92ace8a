/*
 * Runs a spell-casting wither skeleton whose server AI drives two separate ability tracks each
 * tick. customServerAiStep counts down both cooldowns and runs the body-spell cast, whose effect
 * lands when its warm-up ends. It also steps the book through idle, opening and charging phases
 * until resolveBookSpell fires the chosen ability. Four synced fields carry the body spell, book
 * phase, book spell and open flag to clients, where clientTick eases animation amounts toward them
 * and spawns arm and book particles. Three nested goals start body spells on the target, hold
 * casting distance and pick faction enemies, and every area check goes through
 * entitiesWithinSkillRadius.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wither Army archmage and caster.
 *
 * Body skills are soul meteors and a harm wave; close targets always get the harm wave, farther ones alternate.
 * Region effects reach entities within the follow range, or 50 blocks when that is not positive.
 *
 * Book skills choose only between currently available abilities, avoiding immediate repetition of the last
 * choice when another one is available: an overlord skull with a summoned escort, enchanting allies' equipment,
 * and cursing faction enemies with nausea, weakness, slowness and soul fire.
 */
public class WitherArchmage extends WitherSkeleton {
    /**
     * Scales the model-space offsets in bookPosition and armTip, so skull origins and particles
     * follow a body 1.2 times normal size.
     */
    public static final float MODEL_SCALE = 1.2F;

    /** Fifteen seconds. */
    public static final int BODY_COOLDOWN_TICKS = 300;
    /** Two seconds, including the warm-up. */
    public static final int SPELL_CAST_TICKS = 40;
    /** One second. */
    public static final int SPELL_WARMUP_TICKS = 20;

    /**
     * Length of the opening phase; it is skipped entirely when the book is already open as a spell
     * starts.
     */
    public static final int BOOK_OPEN_TICKS = 20;
    /**
     * Book cooldowns are set when a spell starts, not when it resolves, so the opening and
     * charging time counts toward them.
     */
    public static final int OVERLORD_COOLDOWN_TICKS = 200;
    public static final int ENCHANT_COOLDOWN_TICKS = 400;
    public static final int CURSE_COOLDOWN_TICKS = 400;

    /**
     * Length of the charging phase for each book spell, loaded into bookTimer by chargeTicks.
     */
    public static final int OVERLORD_CHARGE_TICKS = 40;
    public static final int ENCHANT_CHARGE_TICKS = 40;
    public static final int CURSE_CHARGE_TICKS = 20;

    public static final int EFFECT_DURATION_MULTIPLIER = 2;
    /** Twenty seconds. */
    public static final int VULNERABLE_TICKS = 400;
    /** Twenty seconds; the soul fire part lasts ten seconds. */
    public static final int CURSE_EFFECT_TICKS = 400;
    /**
     * Given in seconds rather than ticks, unlike the durations around it, because it is passed
     * straight to SoulFireBurn.ignite.
     */
    private static final float CURSE_SOUL_FIRE_SECONDS = 10.0F;

    /**
     * Used both as the follow-range attribute value and as the fallback radius in skillRadius.
     */
    public static final double FOLLOW_RANGE_BLOCKS = 50.0D;
    /**
     * Each meteor starts at a random point up to 2 blocks off the archmage in x and z, and between
     * 9 and 11 blocks above its feet.
     */
    private static final double METEOR_SPAWN_HEIGHT = 10.0D;
    private static final double METEOR_XZ_SPREAD = 2.0D;
    private static final double METEOR_Y_SPREAD = 1.0D;
    /**
     * Upper bound of the random cone around the aim direction; the actual deviation is drawn
     * inside deviate.
     */
    private static final double METEOR_MAX_DEVIATION_DEGREES = 15.0D;
    private static final int METEOR_COUNT = 3;
    private static final int ESCORT_COUNT = 3;

    public static final int MAX_GIFTED_ENCHANTMENT_LEVEL = 2;
    /**
     * One entry is drawn uniformly for each escort's main hand.
     */
    private static final Item[] ESCORT_WEAPONS = {Items.STONE_SWORD, Items.BOW, Items.MACE, Items.CROSSBOW,
            Items.TRIDENT};
    /**
     * Copied into a fresh pool for each escort, so armor slots are drawn without repetition.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET};

    /**
     * Also used as the retreat step: a target inside 8 blocks makes the archmage head for a point
     * 8 blocks farther away.
     */
    private static final double RETREAT_DISTANCE = 8.0D;
    private static final double CAST_MOVE_SPEED = 1.0D;
    private static final int REPATH_INTERVAL_TICKS = 10;
    /**
     * Six blocks squared; targets this close always get the harm wave.
     */
    private static final double HARM_PREFERRED_RANGE_SQR = 36.0D;
    /**
     * Book spell starts and the idle heal check both run only on ticks where tickCount is a
     * multiple of 10.
     */
    private static final int IDLE_ALLY_CHECK_INTERVAL_TICKS = 10;
    /**
     * The client cast amount rises from 0 to 1 in six ticks and falls back in eight.
     */
    private static final float CAST_RISE_STEP = 1.0F / 6.0F;
    private static final float CAST_FALL_STEP = 1.0F / 8.0F;

    /**
     * Body and book spells are stored as byte codes in synced fields, with 0 meaning none for
     * each.
     */
    private static final byte BODY_SPELL_NONE = 0;
    private static final byte BODY_SPELL_METEOR = 1;
    private static final byte BODY_SPELL_HARM = 2;

    private static final byte BOOK_SPELL_NONE = 0;
    private static final byte BOOK_SPELL_OVERLORD = 3;
    private static final byte BOOK_SPELL_ENCHANT = 4;
    private static final byte BOOK_SPELL_CURSE = 5;

    /**
     * Book state machine: IDLE, then OPENING only if the book is closed, then CHARGING, then back
     * to IDLE when the spell resolves.
     */
    private static final byte BOOK_PHASE_IDLE = 0;
    private static final byte BOOK_PHASE_OPENING = 1;
    private static final byte BOOK_PHASE_CHARGING = 2;

    /**
     * Read by clients to drive the arm pose and particles; any non-zero value means a cast is
     * running.
     */
    private static final EntityDataAccessor<Byte> DATA_BODY_SPELL =
            SynchedEntityData.defineId(WitherArchmage.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_BOOK_OPEN =
            SynchedEntityData.defineId(WitherArchmage.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Byte> DATA_BOOK_PHASE =
            SynchedEntityData.defineId(WitherArchmage.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_BOOK_SPELL =
            SynchedEntityData.defineId(WitherArchmage.class, EntityDataSerializers.BYTE);

    /**
     * Ticks until another body spell may start, counted down every server AI step.
     */
    private int bodyCooldown;
    /**
     * Flips on each body spell chosen against a distant target, so distant targets alternate
     * meteor and harm.
     */
    private boolean bodySkillToggle;
    /**
     * Remaining ticks of the current cast; the synced spell is cleared when it reaches 0.
     */
    private int bodyCastTicks;
    /**
     * Ticks until the spell takes effect, always shorter than bodyCastTicks so the effect lands
     * mid-animation.
     */
    private int bodyWarmupTicks;
    /**
     * Target captured when the cast starts and used when the warm-up ends, so meteors aim where
     * the target then stands.
     */
    private LivingEntity pendingBodyTarget;

    private int bookCooldown;
    /**
     * Countdown for whichever book phase is active; unused while idle.
     */
    private int bookTimer;
    /**
     * Remembered at choice time so chooseBookSpell can avoid picking the same spell twice in a
     * row.
     */
    private byte lastBookSpell = BOOK_SPELL_NONE;

    /**
     * Starts at 1 to match the synced default of an open book, so a new entity does not animate
     * its book opening.
     */
    private float clientBookOpen = 1.0F;
    private float clientCastAmount;

    /**
     * Persistence is required here and again on load, and removeWhenFarAway also returns false, so
     * the archmage never despawns by distance.
     */
    public WitherArchmage(EntityType<? extends WitherArchmage> type, Level level) {
        super(type, level);
        this.xpReward = 50;
        this.setPersistenceRequired();
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Builds on the wither skeleton attributes, overriding health, armor, speed and follow range;
     * follow range also sets the reach of every skill through skillRadius.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return WitherSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE_BLOCKS);
    }

    /**
     * Every incoming amount is passed through MagicDamageResistance.reduce before the normal
     * damage handling sees it.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return super.hurt(source, MagicDamageResistance.reduce(source, amount));
    }

    // The archmage spawns without default equipment.
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    /** Keeps the inherited bow and melee goals from being swapped in. */
    @Override
    public void reassessWeaponGoal() {
    }

    /**
     * The empty table means all death drops come from dropCustomDeathLoot.
     */
    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return BuiltInLootTables.EMPTY;
    }

    /**
     * Both casting goals use MOVE and LOOK flags, so while the priority 1 body spell goal runs,
     * the priority 2 positioning goal cannot run.
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(1, new BodySpellGoal(this));
        this.goalSelector.addGoal(2, new CasterPositionGoal(this));
        this.targetSelector.addGoal(2, new FactionEnemyTargetGoal(this));
    }

    /**
     * The book starts open, so the first book spell skips the opening phase.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BODY_SPELL, BODY_SPELL_NONE);
        builder.define(DATA_BOOK_OPEN, true);
        builder.define(DATA_BOOK_PHASE, BOOK_PHASE_IDLE);
        builder.define(DATA_BOOK_SPELL, BOOK_SPELL_NONE);
    }

    public boolean isCastingSpell() {
        return this.entityData.get(DATA_BODY_SPELL) != 0;
    }

    public boolean isBookOpen() {
        return this.entityData.get(DATA_BOOK_OPEN);
    }

    private byte getBookPhase() {
        return this.entityData.get(DATA_BOOK_PHASE);
    }

    private byte getBookSpell() {
        return this.entityData.get(DATA_BOOK_SPELL);
    }

    /**
     * On the server this is just 0 or 1 from the synced flag; on the client it returns the eased
     * value that clientTick maintains.
     */
    public float getBookOpenAmount() {
        if (!this.level().isClientSide) {
            return this.isBookOpen() ? 1.0F : 0.0F;
        }
        return this.clientBookOpen;
    }

    public float getCastAmount() {
        if (!this.level().isClientSide) {
            return this.isCastingSpell() ? 1.0F : 0.0F;
        }
        return this.clientCastAmount;
    }

    /**
     * Only the cooldowns and the book flag are saved; a cast or book spell in progress is not.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("ArchmageBodyCooldown", this.bodyCooldown);
        tag.putInt("ArchmageBookCooldown", this.bookCooldown);
        tag.putBoolean("ArchmageBookOpen", this.isBookOpen());
    }

    /**
     * Transient cast state is reset so a reloaded archmage never resumes a half-finished spell; a
     * tag without the book flag loads it as closed.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setPersistenceRequired();
        // Clamped at 0 so a negative stored value cannot stall the countdowns.
        this.bodyCooldown = Math.max(0, tag.getInt("ArchmageBodyCooldown"));
        this.bookCooldown = Math.max(0, tag.getInt("ArchmageBookCooldown"));
        this.bodyCastTicks = 0;
        this.bodyWarmupTicks = 0;
        this.bookTimer = 0;
        this.entityData.set(DATA_BODY_SPELL, BODY_SPELL_NONE);
        this.entityData.set(DATA_BOOK_PHASE, BOOK_PHASE_IDLE);
        this.entityData.set(DATA_BOOK_SPELL, BOOK_SPELL_NONE);
        this.entityData.set(DATA_BOOK_OPEN, tag.getBoolean("ArchmageBookOpen"));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            this.clientTick();
        }
    }

    /**
     * Eases both animation values toward their synced targets; at 0.05 per tick the book takes 20
     * ticks to open or close fully.
     */
    private void clientTick() {
        float bookTarget = this.isBookOpen() ? 1.0F : 0.0F;
        float bookStep = 0.05F;
        if (this.clientBookOpen < bookTarget) {
            this.clientBookOpen = Math.min(bookTarget, this.clientBookOpen + bookStep);
        } else if (this.clientBookOpen > bookTarget) {
            this.clientBookOpen = Math.max(bookTarget, this.clientBookOpen - bookStep);
        }

        float castTarget = this.isCastingSpell() ? 1.0F : 0.0F;
        if (this.clientCastAmount < castTarget) {
            this.clientCastAmount = Math.min(castTarget, this.clientCastAmount + CAST_RISE_STEP);
        } else if (this.clientCastAmount > castTarget) {
            this.clientCastAmount = Math.max(castTarget, this.clientCastAmount - CAST_FALL_STEP);
        }

        if (this.isCastingSpell()) {
            this.spawnArmCastingParticles();
        }
        if (this.getBookPhase() == BOOK_PHASE_CHARGING) {
            this.spawnBookParticles(this.getBookSpell());
        }
    }

    /**
     * Cooldowns tick before the cast and book logic, so a cooldown set this tick is first reduced
     * on the next one.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        if (this.bodyCooldown > 0) {
            this.bodyCooldown--;
        }
        if (this.bookCooldown > 0) {
            this.bookCooldown--;
        }

        // Trace: a cast starts with 40 cast ticks and 20 warm-up ticks; on the 20th step the
        // warm-up hits 0 and the spell resolves with 20 cast ticks left, and on the 40th step the
        // synced spell and pending target are cleared.
        if (this.bodyCastTicks > 0) {
            this.bodyCastTicks--;
            // The warm-up is checked for > 0 first so it is not decremented past zero for the rest
            // of the cast.
            if (this.bodyWarmupTicks > 0 && --this.bodyWarmupTicks == 0) {
                this.resolveBodySpell();
            }
            if (this.bodyCastTicks == 0) {
                this.entityData.set(DATA_BODY_SPELL, BODY_SPELL_NONE);
                this.pendingBodyTarget = null;
            }
        }

        switch (this.getBookPhase()) {
            case BOOK_PHASE_OPENING -> {
                // Opening ends when the timer runs out, then the charge time for the chosen spell
                // is loaded.
                if (--this.bookTimer <= 0) {
                    this.entityData.set(DATA_BOOK_PHASE, BOOK_PHASE_CHARGING);
                    this.bookTimer = chargeTicks(this.getBookSpell());
                }
            }
            case BOOK_PHASE_CHARGING -> {
                // After resolving, the book closes, so the next book spell has to pass through the
                // opening phase.
                if (--this.bookTimer <= 0) {
                    this.resolveBookSpell();
                    this.entityData.set(DATA_BOOK_PHASE, BOOK_PHASE_IDLE);
                    this.entityData.set(DATA_BOOK_SPELL, BOOK_SPELL_NONE);
                    this.entityData.set(DATA_BOOK_OPEN, false);
                }
            }
            default -> {
            }
        }

        // A new book spell can start only when the book is idle and its cooldown has run out, and
        // it is checked at most every 10 ticks.
        if (this.getBookPhase() == BOOK_PHASE_IDLE && this.bookCooldown <= 0 && this.tickCount % IDLE_ALLY_CHECK_INTERVAL_TICKS == 0) {
            this.tryStartBookSpell();
        }
        this.tryIdleHealWave();
    }

    /**
     * Heals only out of combat: no target, no cast running, body cooldown done, book idle, and
     * only on the 10-tick check.
     */
    private void tryIdleHealWave() {
        if (this.getTarget() != null || this.bodyCastTicks > 0 || this.bodyCooldown > 0
                || this.getBookPhase() != BOOK_PHASE_IDLE || this.tickCount % IDLE_ALLY_CHECK_INTERVAL_TICKS != 0) {
            return;
        }
        LivingEntity wounded = this.findWoundedAlly();
        if (wounded == null) {
            return;
        }
        // Out of combat, the harm wave heals wounded undead allies nearby.
        this.startBodySpell(BODY_SPELL_HARM, wounded);
        this.getLookControl().setLookAt(wounded, 30.0F, 30.0F);
    }

    /**
     * The cooldown is set at the start, so the 300 ticks include the 40-tick cast itself.
     */
    private void startBodySpell(byte spell, LivingEntity target) {
        this.pendingBodyTarget = target;
        this.bodyCastTicks = SPELL_CAST_TICKS;
        this.bodyWarmupTicks = SPELL_WARMUP_TICKS;
        this.bodyCooldown = BODY_COOLDOWN_TICKS;
        this.entityData.set(DATA_BODY_SPELL, spell);
    }

    /**
     * Trace: a target 4 blocks away (16 squared) gets harm without touching the toggle; with the
     * toggle false, a target 10 blocks away flips it to true and gets meteors, and the next
     * distant one flips it back and gets harm.
     */
    private byte chooseBodySpell(LivingEntity target) {
        if (this.distanceToSqr(target) <= HARM_PREFERRED_RANGE_SQR) {
            return BODY_SPELL_HARM;
        }
        this.bodySkillToggle = !this.bodySkillToggle;
        return this.bodySkillToggle ? BODY_SPELL_METEOR : BODY_SPELL_HARM;
    }

    private void resolveBodySpell() {
        // The spell kind is read from the synced field, which startBodySpell set and which stays
        // set until the cast ends.
        byte spell = this.entityData.get(DATA_BODY_SPELL);
        if (spell == BODY_SPELL_METEOR) {
            this.castSoulMeteors(this.pendingBodyTarget);
        } else if (spell == BODY_SPELL_HARM) {
            this.castHarmWave();
        }
    }

    private void castSoulMeteors(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // Without a target the meteors aim at a point 6 blocks ahead of the body's facing at
        // ground level.
        Vec3 aim = target != null ? target.position() : this.position().add(this.forward().scale(6.0D));
        for (int i = 0; i < METEOR_COUNT; ++i) {
            Vec3 spawn = new Vec3(
                    this.getX() + (this.random.nextDouble() * 2.0D - 1.0D) * METEOR_XZ_SPREAD,
                    this.getY() + METEOR_SPAWN_HEIGHT + (this.random.nextDouble() * 2.0D - 1.0D) * METEOR_Y_SPREAD,
                    this.getZ() + (this.random.nextDouble() * 2.0D - 1.0D) * METEOR_XZ_SPREAD);
            Vec3 toAim = aim.subtract(spawn);
            // A spawn point almost on the aim point has no usable direction, so that meteor is
            // skipped and fewer than three may fall.
            if (toAim.lengthSqr() < 1.0E-4D) {
                continue;
            }
            // The meteor's speed vector is deviated, but setAim still receives the exact aim
            // point.
            Vec3 direction = deviate(toAim.normalize(), this.random.nextDouble() * METEOR_MAX_DEVIATION_DEGREES);
            SoulMeteorite meteor = new SoulMeteorite(GeneratedMod.SOUL_METEORITE.get(), level);
            meteor.setOwner(this);
            meteor.setAim(aim);
            meteor.setPos(spawn.x, spawn.y, spawn.z);
            // Launched at 1.2 blocks per tick along the deviated direction.
            meteor.setDeltaMovement(direction.scale(1.2D));
            level.addFreshEntity(meteor);
        }
        this.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.2F, 0.7F);
        this.playSound(SoundEvents.SOUL_ESCAPE.value(), 1.0F, 0.6F);
    }

    private void castHarmWave() {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // The only filter is being alive, so allies and the archmage itself inside the radius are
        // hit as well.
        List<LivingEntity> victims = this.entitiesWithinSkillRadius(LivingEntity::isAlive);
        for (LivingEntity victim : victims) {
            // Instant damage; undead are healed instead.
            victim.addEffect(new MobEffectInstance(MobEffects.HARM, 1, 0), this);
        }
        // Particles spread over 0.4 of the radius on each horizontal axis, for example 20 blocks
        // with the default radius of 50.
        level.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY() + 1.0D, this.getZ(),
                40, this.skillRadius() * 0.4D, 1.0D, this.skillRadius() * 0.4D, 0.05D);
        this.playSound(SoundEvents.EVOKER_CAST_SPELL, 1.2F, 0.6F);
    }

    /**
     * The cooldown is set on start; an open book goes straight to charging, and a closed one opens
     * first for 20 ticks.
     */
    private void tryStartBookSpell() {
        byte spell = this.chooseBookSpell();
        if (spell == BOOK_SPELL_NONE) {
            return;
        }
        this.entityData.set(DATA_BOOK_SPELL, spell);
        this.bookCooldown = cooldownTicks(spell);
        if (this.isBookOpen()) {
            this.entityData.set(DATA_BOOK_PHASE, BOOK_PHASE_CHARGING);
            this.bookTimer = chargeTicks(spell);
        } else {
            this.entityData.set(DATA_BOOK_PHASE, BOOK_PHASE_OPENING);
            this.bookTimer = BOOK_OPEN_TICKS;
            this.entityData.set(DATA_BOOK_OPEN, true);
        }
        this.playSound(SoundEvents.BOOK_PAGE_TURN, 1.0F, 0.9F);
    }

    /**
     * Each spell is offered only when it has something to act on: a visible living target, an ally
     * with enchantable gear, or a faction enemy in range.
     */
    private byte chooseBookSpell() {
        List<Byte> ready = new ArrayList<>(3);
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive() && this.hasLineOfSight(target)) {
            ready.add(BOOK_SPELL_OVERLORD);
        }
        if (this.hasEnchantableAllyInRange()) {
            ready.add(BOOK_SPELL_ENCHANT);
        }
        if (this.hasEnemyInRange()) {
            ready.add(BOOK_SPELL_CURSE);
        }
        if (ready.isEmpty()) {
            return BOOK_SPELL_NONE;
        }
        if (ready.size() > 1) {
            // Byte.valueOf makes this call remove(Object) and drop the matching element; a plain
            // byte would widen to an int and be treated as an index. Example: last was curse and
            // ready holds overlord and curse, so only overlord remains.
            ready.remove(Byte.valueOf(this.lastBookSpell));
        }
        byte chosen = ready.get(this.random.nextInt(ready.size()));
        this.lastBookSpell = chosen;
        return chosen;
    }

    /**
     * Effects use the world as it is when charging ends, not when the spell was chosen, so they
     * may find fewer targets or none.
     */
    private void resolveBookSpell() {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        switch (this.getBookSpell()) {
            case BOOK_SPELL_OVERLORD -> this.fireOverlordSkull(level);
            case BOOK_SPELL_ENCHANT -> this.enchantAllies(level);
            case BOOK_SPELL_CURSE -> this.curseEnemies();
            default -> {
            }
        }
    }

    /**
     * The skull leaves from the book; without a target it aims 8 blocks ahead of the book.
     */
    private void fireOverlordSkull(ServerLevel level) {
        Vec3 origin = this.bookPosition();
        LivingEntity target = this.getTarget();
        Vec3 aim = target != null ? target.getEyePosition() : origin.add(this.forward().scale(8.0D));
        Vec3 direction = aim.subtract(origin);
        // If the aim point sits on the book, the facing direction is used so normalize never gets
        // a zero vector.
        if (direction.lengthSqr() < 1.0E-6D) {
            direction = this.forward();
        }
        OverlordWitherSkull skull = new OverlordWitherSkull(level, this, direction.normalize(), false);
        skull.setPosRaw(origin.x, origin.y, origin.z);
        level.addFreshEntity(skull);
        this.playSound(SoundEvents.WITHER_SHOOT, 1.0F, 1.2F);
        this.summonBookEscort(level);
    }

    /**
     * Up to three servants appear; a failed create skips that one without retrying.
     */
    private void summonBookEscort(ServerLevel level) {
        for (int i = 0; i < ESCORT_COUNT; ++i) {
            WitherServant servant = GeneratedMod.WITHER_SERVANT.get().create(level);
            if (servant == null) {
                continue;
            }
            Vec3 spot = this.findEscortSpot(level, servant);
            servant.moveTo(spot.x, spot.y, spot.z, this.random.nextFloat() * 360.0F, 0.0F);
            // Gear is set after spawn finalization, so these stacks replace whatever was placed in
            // the main hand and the chosen armor slots.
            servant.finalizeSpawn(level, level.getCurrentDifficultyAt(servant.blockPosition()), MobSpawnType.TRIGGERED, null);
            servant.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ESCORT_WEAPONS[this.random.nextInt(ESCORT_WEAPONS.length)]));

            List<EquipmentSlot> armorPool = new ArrayList<>(List.of(ARMOR_SLOTS));
            // Between one and four pieces; for example nextInt returning 2 gives three distinct
            // golden pieces.
            int armorCount = 1 + this.random.nextInt(armorPool.size());
            for (int n = 0; n < armorCount; ++n) {
                EquipmentSlot slot = armorPool.remove(this.random.nextInt(armorPool.size()));
                servant.setItemSlot(slot, new ItemStack(goldenArmorFor(slot)));
            }
            servant.setPersistenceRequired();
            WitherEnhancementHandler.markSummonedBy(servant, this);
            level.addFreshEntityWithPassengers(servant);
        }
        level.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY() + 1.0D, this.getZ(),
                20, 2.0D, 1.0D, 2.0D, 0.02D);
        this.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.0F, 0.8F);
    }

    /**
     * Only called with slots from ARMOR_SLOTS, so the default branch serves FEET.
     */
    private static Item goldenArmorFor(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> Items.GOLDEN_HELMET;
            case CHEST -> Items.GOLDEN_CHESTPLATE;
            case LEGS -> Items.GOLDEN_LEGGINGS;
            default -> Items.GOLDEN_BOOTS;
        };
    }

    /**
     * Tries ten random points in a ring 1.5 to 4 blocks out at the archmage's own height, keeping
     * the first where the servant's box fits, and falls back to the archmage's position.
     */
    private Vec3 findEscortSpot(ServerLevel level, WitherServant servant) {
        for (int attempt = 0; attempt < 10; ++attempt) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double distance = 1.5D + this.random.nextDouble() * 2.5D;
            double x = this.getX() + Math.cos(angle) * distance;
            double z = this.getZ() + Math.sin(angle) * distance;
            double y = this.getY();
            // Moves the servant's current box by the offset to the candidate point, so the
            // collision test uses its real size.
            AABB box = servant.getBoundingBox().move(x - servant.getX(), y - servant.getY(), z - servant.getZ());
            if (level.noCollision(servant, box)) {
                return new Vec3(x, y, z);
            }
        }
        return this.position();
    }

    /**
     * Each qualifying stack in every slot of each ally gets one enchanting step.
     */
    private void enchantAllies(ServerLevel level) {
        List<LivingEntity> allies = this.entitiesWithinSkillRadius(entity -> entity.isAlive() && isAlly(entity));
        for (LivingEntity ally : allies) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = ally.getItemBySlot(slot);
                if (isEnchantTarget(level, stack)) {
                    this.enchantRandomly(level, stack);
                }
            }
        }
        this.playSound(SoundEvents.ENCHANTMENT_TABLE_USE, 1.0F, 0.9F);
    }

    /**
     * Either raises one existing enchantment by a level or adds one new compatible enchantment;
     * the stack may end unchanged if no new one fits.
     */
    private void enchantRandomly(ServerLevel level, ItemStack stack) {
        Registry<Enchantment> registry = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        ItemEnchantments existing = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        List<Holder<Enchantment>> upgradable = upgradableEnchantments(existing);
        // Half the time, raise an existing enchantment by one level when possible.
        if (!upgradable.isEmpty() && this.random.nextBoolean()) {
            Holder<Enchantment> pick = upgradable.get(this.random.nextInt(upgradable.size()));
            applyEnchantmentLevel(stack, existing, pick, existing.getLevel(pick) + 1);
            return;
        }

        // New candidates must be absent from the stack, reachable under the gift cap, applicable
        // to the item and compatible with every enchantment already present.
        List<Holder.Reference<Enchantment>> candidates = registry.holders()
                .filter(holder -> existing.getLevel(holder) == 0)
                .filter(holder -> holder.value().getMinLevel() <= giftLevelCap(holder.value()))
                .filter(holder -> holder.value().canEnchant(stack))
                .filter(holder -> existing.keySet().stream().allMatch(current -> Enchantment.areCompatible(current, holder)))
                .toList();
        if (candidates.isEmpty()) {
            return;
        }
        Holder.Reference<Enchantment> pick = candidates.get(this.random.nextInt(candidates.size()));
        int min = pick.value().getMinLevel();
        int max = giftLevelCap(pick.value());
        // Example: minimum 1 and cap 2 gives 1 + nextInt(2), so level 1 or 2; minimum equal to cap
        // gives exactly that level.
        int chosenLevel = min + (max > min ? this.random.nextInt(max - min + 1) : 0);
        applyEnchantmentLevel(stack, existing, pick, chosenLevel);
    }

    private static int giftLevelCap(Enchantment enchantment) {
        return Math.min(enchantment.getMaxLevel(), MAX_GIFTED_ENCHANTMENT_LEVEL);
    }

    /**
     * Counts anything below the enchantment's own maximum, not the gift cap, so upgrades can go
     * past level 2, for example III to IV.
     */
    private static List<Holder<Enchantment>> upgradableEnchantments(ItemEnchantments existing) {
        List<Holder<Enchantment>> upgradable = new ArrayList<>();
        for (Holder<Enchantment> holder : existing.keySet()) {
            if (existing.getLevel(holder) < holder.value().getMaxLevel()) {
                upgradable.add(holder);
            }
        }
        return upgradable;
    }

    /**
     * Builds a new enchantment set from the existing one and writes it back, clamping the level to
     * the enchantment's maximum.
     */
    private static void applyEnchantmentLevel(ItemStack stack, ItemEnchantments existing,
                                              Holder<Enchantment> pick, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(existing);
        mutable.set(pick, Math.min(level, pick.value().getMaxLevel()));
        EnchantmentHelper.setEnchantments(stack, mutable.toImmutable());
    }

    /**
     * True when either branch of enchantRandomly has something to pick: an upgradable enchantment
     * or at least one new candidate.
     */
    private static boolean isEnchantTarget(Level level, ItemStack stack) {
        if (stack.isEmpty() || !EnchantmentHelper.canStoreEnchantments(stack)) {
            return false;
        }
        ItemEnchantments existing = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        if (!upgradableEnchantments(existing).isEmpty()) {
            return true;
        }
        Registry<Enchantment> registry = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        return registry.holders().anyMatch(holder -> existing.getLevel(holder) == 0
                && holder.value().getMinLevel() <= giftLevelCap(holder.value())
                && holder.value().canEnchant(stack)
                && existing.keySet().stream().allMatch(current -> Enchantment.areCompatible(current, holder)));
    }

    private void curseEnemies() {
        List<LivingEntity> enemies = this.entitiesWithinSkillRadius(entity -> entity.isAlive() && isFactionEnemy(entity));
        for (LivingEntity enemy : enemies) {
            enemy.addEffect(new MobEffectInstance(MobEffects.CONFUSION, CURSE_EFFECT_TICKS, 0), this);
            enemy.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, CURSE_EFFECT_TICKS, 0), this);
            enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CURSE_EFFECT_TICKS, 0), this);
            SoulFireBurn.ignite(enemy, CURSE_SOUL_FIRE_SECONDS);
        }
        this.playSound(SoundEvents.EVOKER_CAST_SPELL, 1.2F, 0.5F);
    }

    /**
     * The default branch covers the overlord spell and any other code.
     */
    private static int chargeTicks(byte spell) {
        return switch (spell) {
            case BOOK_SPELL_ENCHANT -> ENCHANT_CHARGE_TICKS;
            case BOOK_SPELL_CURSE -> CURSE_CHARGE_TICKS;
            default -> OVERLORD_CHARGE_TICKS;
        };
    }

    private static int cooldownTicks(byte spell) {
        return switch (spell) {
            case BOOK_SPELL_ENCHANT -> ENCHANT_COOLDOWN_TICKS;
            case BOOK_SPELL_CURSE -> CURSE_COOLDOWN_TICKS;
            default -> OVERLORD_COOLDOWN_TICKS;
        };
    }

    /**
     * Applies the vulnerability effect for the given duration.
     */
    public static void applyVulnerability(LivingEntity target, int durationTicks) {
        VulnerabilityMobEffect.apply(target, durationTicks);
    }

    /**
     * Particles are sent only from the server level; on the client nothing happens.
     */
    public static void spawnVulnerabilityParticles(Level level, LivingEntity entity) {
        if (level instanceof ServerLevel serverLevel) {
            VulnerabilityMobEffect.spawnParticles(serverLevel, entity);
        }
    }

    /**
     * Any wither skeleton counts, including the archmage and other archmages.
     */
    private static boolean isAlly(LivingEntity entity) {
        return entity instanceof WitherSkeleton || WitherFactionRoster.isMember(entity);
    }

    /**
     * Allies, entities that MesmerizerControl says may not be attacked, and dead ones are excluded
     * first; players qualify only outside creative and spectator modes.
     */
    private boolean isFactionEnemy(LivingEntity entity) {
        if (entity == null || entity == this || !entity.isAlive() || isAlly(entity)
                || !MesmerizerControl.canAttack(this, entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        // Golems and piglins always qualify, while hostile mobs that are also neutral mobs are
        // left out.
        return entity instanceof IronGolem
                || entity instanceof SnowGolem
                || entity instanceof AbstractPiglin
                || (entity instanceof Enemy && !(entity instanceof NeutralMob));
    }

    /**
     * Returns on the first enchantable stack found, so the scan stops early.
     */
    private boolean hasEnchantableAllyInRange() {
        List<LivingEntity> allies = this.entitiesWithinSkillRadius(entity -> entity != this
                && entity.isAlive() && isAlly(entity));
        for (LivingEntity ally : allies) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (isEnchantTarget(this.level(), ally.getItemBySlot(slot))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasEnemyInRange() {
        return !this.entitiesWithinSkillRadius(entity -> entity.isAlive() && isFactionEnemy(entity)).isEmpty();
    }

    /**
     * Picks the closest ally below full health, excluding the archmage itself; null when none is
     * in range.
     */
    private LivingEntity findWoundedAlly() {
        LivingEntity nearest = null;
        double nearestSqr = Double.MAX_VALUE;
        for (LivingEntity ally : this.entitiesWithinSkillRadius(entity -> entity != this && entity.isAlive()
                && isAlly(entity) && entity.getHealth() < entity.getMaxHealth())) {
            double distanceSqr = this.distanceToSqr(ally);
            if (distanceSqr < nearestSqr) {
                nearestSqr = distanceSqr;
                nearest = ally;
            }
        }
        return nearest;
    }

    // Follow range, or the default of 50 blocks when it is not positive.
    public double skillRadius() {
        double range = this.getAttributeValue(Attributes.FOLLOW_RANGE);
        return range > 0.0D ? range : FOLLOW_RANGE_BLOCKS;
    }

    private double skillRadiusSqr() {
        double radius = this.skillRadius();
        return radius * radius;
    }

    /**
     * The box inflated by the radius is a cube, so the distance filter trims its corners into a
     * sphere measured between entity positions.
     */
    private List<LivingEntity> entitiesWithinSkillRadius(Predicate<LivingEntity> filter) {
        double radius = this.skillRadius();
        double radiusSqr = radius * radius;
        return this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(radius),
                entity -> this.distanceToSqr(entity) <= radiusSqr && filter.test(entity));
    }

    /**
     * Horizontal unit vector for the body's facing: body yaw 0 gives (0, 0, 1), and 90 degrees
     * gives (-1, 0, 0).
     */
    private Vec3 forward() {
        float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
    }

    /**
     * The book sits 0.84 forward and 1.41 up in model units; times 1.2 that is about 1.01 blocks
     * forward and 1.69 up.
     */
    private Vec3 bookPosition() {
        Vec3 f = this.forward();
        return new Vec3(this.getX() + f.x * 0.84D * MODEL_SCALE, this.getY() + 1.41D * MODEL_SCALE,
                this.getZ() + f.z * 0.84D * MODEL_SCALE);
    }

    // Approximate world position of an arm's tip; side is -1 or 1.
    private Vec3 armTip(double side) {
        float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
        Vec3 f = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        // Horizontal axis perpendicular to the facing; side picks which arm.
        Vec3 leftAxis = new Vec3(Mth.cos(yaw), 0.0D, -Mth.sin(yaw));
        double cast = this.getCastAmount();
        // At cast amount 0 the tip is 0.79 forward and 1.61 up; at 1 it is 0.37 forward and 2.33
        // up, so the arms raise as the cast eases in.
        double forward = Mth.lerp(cast, 0.66D, 0.31D) * MODEL_SCALE;
        double height = Mth.lerp(cast, 1.34D, 1.94D) * MODEL_SCALE;
        double lateral = Mth.lerp(cast, 0.33D, 0.50D) * MODEL_SCALE;
        return new Vec3(this.getX() + f.x * forward + leftAxis.x * side * lateral,
                this.getY() + height,
                this.getZ() + f.z * forward + leftAxis.z * side * lateral);
    }

    /**
     * Tilts a unit direction by up to the given angle around a random roll, returning it unchanged
     * for zero or negative angles.
     */
    private static Vec3 deviate(Vec3 direction, double degrees) {
        if (degrees <= 0.0D) {
            return direction;
        }
        // A different reference axis is used for nearly vertical directions, so the cross product
        // never collapses toward zero.
        Vec3 reference = Math.abs(direction.y) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 ortho = direction.cross(reference).normalize();
        Vec3 ortho2 = direction.cross(ortho).normalize();
        // The angle passed in is scaled again by a random factor, so meteor tilts fall between 0
        // and 15 degrees.
        double angle = Math.toRadians(degrees) * Math.random();
        double roll = Math.random() * Math.PI * 2.0D;
        Vec3 tilt = ortho.scale(Math.cos(roll)).add(ortho2.scale(Math.sin(roll)));
        return direction.scale(Math.cos(angle)).add(tilt.scale(Math.sin(angle))).normalize();
    }

    /**
     * Runs every other tick and puts one particle near each arm tip, for sides -1 and 1.
     */
    private void spawnArmCastingParticles() {
        if (this.tickCount % 2 != 0) {
            return;
        }
        ColorParticleOption particle = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT,
                0.20F / 3.0F, 0.40F, 107.0F / 255.0F);
        for (int side = -1; side <= 1; side += 2) {
            Vec3 tip = this.armTip(side);
            this.level().addParticle(particle,
                    tip.x + (this.random.nextDouble() - 0.5D) * 0.20D,
                    tip.y + (this.random.nextDouble() - 0.5D) * 0.20D,
                    tip.z + (this.random.nextDouble() - 0.5D) * 0.20D,
                    0.0D, 0.02D, 0.0D);
        }
    }

    /**
     * Four particles per tick; enchant particles get a velocity back toward the book, raised by
     * 0.3 in y.
     */
    private void spawnBookParticles(byte spell) {
        Vec3 book = this.bookPosition();
        for (int i = 0; i < 4; ++i) {
            double x = book.x + (this.random.nextDouble() - 0.5D) * 0.55D;
            double y = book.y + (this.random.nextDouble() - 0.5D) * 0.35D;
            double z = book.z + (this.random.nextDouble() - 0.5D) * 0.55D;
            switch (spell) {
                case BOOK_SPELL_OVERLORD -> this.level().addParticle(ParticleTypes.SMOKE, x, y, z, 0.0D, 0.06D, 0.0D);
                case BOOK_SPELL_ENCHANT -> this.level().addParticle(ParticleTypes.ENCHANT, x, y, z,
                        book.x - x, book.y - y + 0.3D, book.z - z);
                case BOOK_SPELL_CURSE -> this.level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 0.0D, 0.01D, 0.0D);
                default -> {
                }
            }
        }
    }

    /**
     * Every death drops six guaranteed stacks, then each chance roll below is independent, so
     * several rare drops can land together.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        RandomSource random = this.getRandom();
        this.spawnAtLocation(new ItemStack(Items.BONE, 1 + random.nextInt(3)));
        this.spawnAtLocation(new ItemStack(Items.COAL, 1 + random.nextInt(3)));
        this.spawnAtLocation(new ItemStack(Items.SOUL_SAND, 1 + random.nextInt(2)));
        this.spawnAtLocation(new ItemStack(Items.GLOWSTONE_DUST, 1 + random.nextInt(3)));
        this.spawnAtLocation(new ItemStack(GeneratedMod.NETHER_CRYSTAL_SHARD.get(), 1 + random.nextInt(2)));
        this.spawnAtLocation(new ItemStack(Items.QUARTZ, 1 + random.nextInt(3)));
        if (random.nextFloat() < 0.5F) {
            this.spawnAtLocation(new ItemStack(Items.GHAST_TEAR, 1 + random.nextInt(2)));
        }
        if (random.nextFloat() < 0.5F) {
            this.spawnAtLocation(new ItemStack(Items.GOLD_INGOT, 1 + random.nextInt(2)));
        }
        if (random.nextFloat() < 0.5F) {
            // The book is enchanted as at level 30, choosing from every registered enchantment.
            ItemStack book = EnchantmentHelper.enchantItem(random, new ItemStack(Items.BOOK), 30,
                    level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).holders().map(holder -> holder));
            this.spawnAtLocation(book);
        }
        if (random.nextFloat() < 0.2F) {
            this.spawnAtLocation(new ItemStack(Items.WITHER_SKELETON_SKULL));
        }
        if (random.nextFloat() < 0.15F) {
            this.spawnAtLocation(new ItemStack(Items.NETHERITE_SCRAP));
        }
        if (random.nextFloat() < 0.03F) {
            this.spawnAtLocation(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
        }
        if (random.nextFloat() < 0.02F) {
            this.spawnAtLocation(new ItemStack(Items.NETHERITE_INGOT));
        }
    }

    /**
     * Starts one body spell on the current target and keeps the archmage looking at it while the
     * cast runs.
     */
    private static final class BodySpellGoal extends Goal {
        private final WitherArchmage archmage;
        private LivingEntity target;

        private BodySpellGoal(WitherArchmage archmage) {
            this.archmage = archmage;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Blocked while the cooldown or a cast is active, which also covers casts started by
            // the idle heal wave.
            if (this.archmage.level().isClientSide || this.archmage.bodyCooldown > 0 || this.archmage.bodyCastTicks > 0) {
                return false;
            }
            LivingEntity candidate = this.archmage.getTarget();
            if (candidate == null || !candidate.isAlive() || this.archmage.distanceToSqr(candidate) > this.archmage.skillRadiusSqr()) {
                return false;
            }
            this.target = candidate;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Runs for the full cast, holding MOVE and LOOK so positioning waits until the
            // animation ends.
            return this.archmage.bodyCastTicks > 0;
        }

        @Override
        public void start() {
            this.archmage.startBodySpell(this.archmage.chooseBodySpell(this.target), this.target);
        }

        @Override
        public void tick() {
            // Follows the pending target each tick, so a heal started outside this goal is tracked
            // too.
            LivingEntity pending = this.archmage.pendingBodyTarget;
            if (pending != null && pending.isAlive()) {
                this.archmage.getLookControl().setLookAt(pending, 30.0F, 30.0F);
            }
        }

        @Override
        public void stop() {
            this.target = null;
        }
    }

    /**
     * Keeps the archmage facing its target and at casting distance, re-checking the path every 10
     * ticks.
     */
    private static final class CasterPositionGoal extends Goal {
        private final WitherArchmage archmage;
        private LivingEntity target;
        private int repathCooldown;

        private CasterPositionGoal(WitherArchmage archmage) {
            this.archmage = archmage;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (this.archmage.level().isClientSide) {
                return false;
            }
            LivingEntity candidate = this.archmage.getTarget();
            if (candidate == null || !candidate.isAlive() || this.archmage.distanceToSqr(candidate) > this.archmage.skillRadiusSqr()) {
                return false;
            }
            this.target = candidate;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Uses the same checks as canUse, so losing the target or leaving the skill radius
            // ends the goal.
            return this.canUse();
        }

        @Override
        public void start() {
            this.repathCooldown = 0;
        }

        @Override
        public void tick() {
            LivingEntity candidate = this.target;
            if (candidate == null) {
                return;
            }
            this.archmage.getLookControl().setLookAt(candidate, 30.0F, 30.0F);
            // Looking happens every tick, but navigation is updated only once per interval.
            if (this.repathCooldown > 0) {
                --this.repathCooldown;
                return;
            }
            this.repathCooldown = REPATH_INTERVAL_TICKS;
            // Inside 8 blocks it retreats, beyond the skill radius it closes in, and in between it
            // stands still to cast.
            double distance = Math.sqrt(this.archmage.distanceToSqr(candidate));
            if (distance < RETREAT_DISTANCE) {
                this.retreat(candidate);
            } else if (distance > this.archmage.skillRadius()) {
                this.archmage.getNavigation().moveTo(candidate, CAST_MOVE_SPEED);
            } else {
                this.archmage.getNavigation().stop();
            }
        }

        private void retreat(LivingEntity candidate) {
            Vec3 away = this.archmage.position().subtract(candidate.position());
            Vec3 flat = new Vec3(away.x, 0.0D, away.z);
            // When the target stands on the same column, the facing direction is used so normalize
            // never receives a zero vector.
            if (flat.lengthSqr() < 1.0E-4D) {
                flat = this.archmage.forward();
            }
            Vec3 destination = this.archmage.position().add(flat.normalize().scale(RETREAT_DISTANCE));
            this.archmage.getNavigation().moveTo(destination.x, destination.y, destination.z, CAST_MOVE_SPEED);
        }

        @Override
        public void stop() {
            this.target = null;
            // Stops the path so a retreat or approach does not continue after the target is lost.
            this.archmage.getNavigation().stop();
        }
    }

    // Targets the nearest living entity that counts as a faction enemy.
    private static final class FactionEnemyTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
        private FactionEnemyTargetGoal(WitherArchmage archmage) {
            // Re-checks about once every 10 ticks, needs line of sight but not a reachable path,
            // and uses isFactionEnemy as the filter.
            super(archmage, LivingEntity.class, 10, true, false, archmage::isFactionEnemy);
        }
    }
}
