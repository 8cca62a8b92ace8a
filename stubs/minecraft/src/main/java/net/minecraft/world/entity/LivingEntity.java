// Stand-in for Minecraft's LivingEntity: health, equipment and status effects, with the hooks
// that the loaders' patches add (effect removal and expiry, death).
package net.minecraft.world.entity;

import standin.GameListener;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.server.level.ServerLevel;
import java.util.ArrayList;
import net.minecraft.world.phys.Vec3;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import standin.GameEvents;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held at the last tick, to tell the loaders of changes. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health = 20.0F;
    protected boolean dead;
    /** Ticks since it died (vanilla counts them in tickDeath). */
    public int deathTime;
    private boolean fallFlying;
    /** How often the arm swung. */
    public int swings;
    /** Whether the arm swing animation plays. */
    public boolean swinging;
    /** The swing animation's progress (0..1) this client tick and the last (the animation is the engine's). */
    public float attackAnim, oAttackAnim;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    protected int useItemRemaining;
    private int arrowCount;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private DamageSource lastDamageSource;
    private long lastDamageStamp;
    /** Ticks left of the hurt flash: 10 after a hit, counted down each tick. */
    public int hurtTime;
    public InteractionHand swingingArm;
    /** Ticks since the last attack or swing (a player counts it up each tick); the cooldown recovers over 12.5 ticks (a sword's). */
    public int attackStrengthTicker = 100;
    /** Which way the body faces, this tick and the last (turning is the engine's). */
    public float yBodyRot;
    /** How far and how fast its limbs swing as it walks (part 002). */
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRotO;
    /** The head's yaw at the start of this tick. */
    public float yHeadRotO;

    private final Brain<?> brain = new Brain<>();
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;

    protected LivingEntity(Level level) {
        super(level);
    }

    /** Starts at full health, as the type's attributes give it. */
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public boolean isBaby() {
        return false;
    }

    public int getArrowCount() {
        return arrowCount;
    }

    public void setArrowCount(int count) {
        arrowCount = count;
    }

    /** The player whose hit counts for this entity's death (a hit within the last 100 ticks); null if none. */
    public LivingEntity getKillCredit() {
        return lastHurtByPlayerTime > 0 ? lastHurtByPlayer : null;
    }

    public int getLastHurtByPlayerTime() {
        return lastHurtByPlayerTime;
    }

    /** The player whose hit counts (none: null), for the next 100 ticks. */
    public void setLastHurtByPlayer(LivingEntity entity) {
        lastHurtByPlayer = entity instanceof net.minecraft.world.entity.player.Player player ? player : null;
        lastHurtByPlayerTime = lastHurtByPlayer == null ? 0 : 100;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    /** The entity this one last hurt (a living one; another clears it), at this tick. */
    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity instanceof LivingEntity living ? living : null;
        lastHurtMobTimestamp = tickCount;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    /** The damage last taken, within the last 40 ticks; else null. */
    public DamageSource getLastDamageSource() {
        return lastDamageSource != null && tickCount - lastDamageStamp <= 40 ? lastDamageSource : null;
    }

    /** Whether this entity may take the other for an enemy: not an invulnerable one, nor a spectator or creative player. */
    public boolean canAttack(LivingEntity target) {
        return !target.isInvulnerable() && !(target instanceof Player player && (player.isSpectator() || player.isCreative()));
    }

    /** The attribute's value: its instance's (base and modifiers) once made, else the base its type's attributes give it, else its default. */
    public double getAttributeValue(Attribute attribute) {
        if (inAttributeValue) {
            // an entity's override of the 1.21 form came back to this one (1.20's direction): the value itself
            return attributeValueOf(attribute);
        }
        inAttributeValue = true;
        try {
            return getAttributeValue((Holder<Attribute>) attribute);
        } finally {
            inAttributeValue = false;
        }
    }

    private boolean inAttributeValue;

    /** 1.21's form, which the other goes through, so that an entity's own override of it counts. */
    public double getAttributeValue(Holder<Attribute> holder) {
        return attributeValueOf(holder.value());
    }

    private double attributeValueOf(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? baseValue(attribute) : instance.getValue();
    }

    private double baseValue(Attribute attribute) {
        AttributeSupplier supplier = DefaultAttributes.getSupplier(getType());
        return supplier != null && supplier.hasAttribute(attribute) ? supplier.getBaseValue(attribute) : attribute.getDefaultValue();
    }

    /** The entity's instance of the attribute, holding its base and the modifiers put on it. */
    /** A living entity's events from the server (hurt, death, shield block...): the stand-in's client shows none itself. */
    @Override
    public void handleEntityEvent(byte id) {
        super.handleEntityEvent(id);
    }

    /** The experience it drops when killed (1.21: its base reward). */
    public int getExperienceReward(net.minecraft.server.level.ServerLevel level, Entity killer) {
        return getBaseExperienceReward();
    }

    /** The experience of a kill before enchantments change it (none by default). */
    protected int getBaseExperienceReward() {
        return 0;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return getAttribute(attribute.value());
    }

    /** 1.20's form, that both forms come to (an entity may answer for an attribute with another). */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, baseValue(a)));
    }

    private final net.minecraft.world.damagesource.CombatTracker combatTracker = new net.minecraft.world.damagesource.CombatTracker(this);

    /** The hits it took lately. */
    public net.minecraft.world.damagesource.CombatTracker getCombatTracker() {
        return combatTracker;
    }

    /** The damage left after its armour (and toughness), unless the source bypasses armour. */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) {
            return amount;
        }
        return net.minecraft.world.damagesource.CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(),
            (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    /** The entity's attributes as one map. */
    public net.minecraft.world.entity.ai.attributes.AttributeMap getAttributes() {
        return new net.minecraft.world.entity.ai.attributes.AttributeMap(this::getAttribute, attributes::values);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity entity) {
        lastHurtByMob = entity;
        lastHurtByMobTimestamp = tickCount;
    }

    public MobType getMobType() {
        return MobType.UNDEFINED;
    }

    public float getHealth() {
        return health;
    }

    /** Killed as the game kills a living entity (/kill): a hit of genericKill that no amount of health outlasts, so it dies. */
    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /** Its size factor (1.21's scale attribute; the stand-in's entities are of the normal size). */
    public float getScale() {
        return 1.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public boolean isAlive() {
        return !dead && !isRemoved() && health > 0.0F;
    }

    /** Death: the loaders hear of it first and may cancel it; afterwards they hear it happened. */
    public void die(DamageSource source) {
        if (dead || GameEvents.any(l -> l.livingDeath(this, source))) {
            return;
        }
        dead = true;
        health = 0.0F;
        if (source.getEntity() != null && level() instanceof ServerLevel killerLevel) {
            source.getEntity().awardKillScore(this, 0, source);
            source.getEntity().killedEntity(killerLevel, this);
        }
        if (level() instanceof ServerLevel server) {
            dropAllDeathLoot(server, source);
        }
        GameEvents.fire(l -> l.afterDeath(this, source));
    }

    /** The drops at death (the loot table, then the entity's own) go to the loaders, then into the world. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropAllDeathLoot(source);
    }

    /** 1.20's form of the drops at death, which the 1.21 form calls. */
    protected void dropAllDeathLoot(DamageSource source) {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        boolean byPlayer = source.getEntity() instanceof net.minecraft.world.entity.player.Player;
        dropFromLootTable(source, byPlayer);
        dropCustomDeathLoot(level, source, byPlayer);
        // and 1.20's form, which a 1.20 mob overrides (looting 0, as the stand-in's items carry none)
        dropCustomDeathLoot(source, 0, byPlayer);
        // its experience, as vanilla's dropExperience: hit by a player lately, in the amount the loaders leave
        if (lastHurtByPlayerTime > 0 && shouldDropExperience() && level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOMOBLOOT)) {
            int experience = getExperienceReward(level, source.getEntity());
            for (GameListener listener : GameEvents.LISTENERS) {
                experience = listener.experienceDrop(this, lastHurtByPlayer, experience);
            }
            if (experience > 0) {
                ExperienceOrb.award(level, position(), experience);
            }
        }
        List<ItemEntity> drops = new ArrayList<>();
        if (!GameEvents.any(l -> l.livingDrops(this, source, drops))) {
            drops.forEach(level::addFreshEntity);
        }
    }

    /** Whether it needs no air under water. */
    public boolean canBreatheUnderwater() {
        return false;
    }

    /** 1.21: what the entity drops at death beside its loot (its own items); none by default. */
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    /** The loot table it drops from: entities/ and its type's name. */
    protected net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getDefaultLootTable() {
        net.minecraft.resources.ResourceLocation type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(type.getNamespace(), "entities/" + type.getPath()));
    }

    /**
     * Damage, unless a loader's listener cancels the hit: health goes down by the amount (armour,
     * invulnerability frames and the like are the engine's), and at none left the entity dies; false
     * when nothing was dealt (invulnerable to it, no amount, dead or dying already, cancelled).
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || !isAlive()) {
            return false;
        }
        damageContainers.push(new net.neoforged.neoforge.common.damagesource.DamageContainer(source, amount)); // NeoForge's: its listeners reach it
        try {
            for (GameListener listener : GameEvents.LISTENERS) { // a hit of 0 is heard too, as vanilla's (a snowball's; part 090)
                amount = listener.livingIncomingDamage(this, source, amount);
                if (Float.isNaN(amount)) {
                    return false;
                }
            }
            if (amount <= 0.0F) {
                return false;
            }
            // a raised shield: whether it blocks, how much and its wear, as the loaders leave them; a hit blocked whole deals nothing
            float[] block = {amount, amount};
            boolean blocked = isDamageSourceBlocked(source);
            for (GameListener listener : GameEvents.LISTENERS) {
                blocked = listener.shieldBlock(this, source, amount, blocked, block);
            }
            if (blocked) {
                if (block[1] > 0.0F) {
                    hurtCurrentlyUsedShield(block[1]);
                }
                amount -= block[0];
                if (amount <= 0.0F) {
                    return false;
                }
            }
            if (source.getEntity() instanceof LivingEntity attacker) {
                setLastHurtByMob(attacker);
            }
            if (source.getEntity() instanceof Player player) {
                lastHurtByPlayer = player;
                lastHurtByPlayerTime = 100;
            }
            actuallyHurt(source, amount);
        } finally {
            damageContainers.pop();
        }
        if (isDeadOrDying() && !checkTotemDeathProtection(source)) {
            die(source);
        }
        return true;
    }

    /** The damage that got through: absorbed, heard by the loaders and taken off the health (vanilla's actuallyHurt; an entity may take its own share first). */
    protected void actuallyHurt(DamageSource source, float amount) {
        float dealt = damageThrough(source, amount);
        if (dealt <= 0.0F) {
            return;
        }
        setHealth(health - dealt);
        GameEvents.fire(l -> l.livingDamaged(this, source, dealt));
    }

    /** actuallyHurt's share before the health: what gets through Forge's hurt listeners, armour, effects and enchantments, absorption and the loaders (0 or less: none; a hit is recorded otherwise). */
    protected float damageThrough(DamageSource source, float amount) {
        for (GameListener listener : GameEvents.LISTENERS) {
            amount = listener.livingHurtBeforeArmor(this, source, amount);
        }
        if (amount <= 0.0F) {
            return 0.0F;
        }
        boolean own = damageContainers.isEmpty() || damageContainers.peek().getSource() != source; // hurt's, else one of its own
        if (own) {
            damageContainers.push(new net.neoforged.neoforge.common.damagesource.DamageContainer(source, amount));
        }
        float dealt;
        try {
            damageContainers.peek().setNewDamage(amount);
            amount = reduce(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction.ARMOR, amount, getDamageAfterArmorAbsorb(source, amount));
            dealt = getDamageAfterMagicAbsorb(source, amount);
        } finally {
            if (own) {
                damageContainers.pop();
            }
        }
        for (GameListener listener : GameEvents.LISTENERS) {
            dealt = listener.livingDamage(this, source, dealt);
        }
        if (dealt > 0.0F) {
            lastDamageSource = source;
            lastDamageStamp = tickCount;
            hurtTime = 10;
        }
        return dealt;
    }

    /**
     * A held item that protects from death (a totem) saves the entity: one is used up, health is set to 1
     * and the item's death protection applies its effects.
     */
    protected boolean checkTotemDeathProtection(DamageSource source) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = getItemInHand(hand);
            net.minecraft.world.item.component.DeathProtection protection = held.get(net.minecraft.core.component.DataComponents.DEATH_PROTECTION);
            if (protection != null && !held.isEmpty()) {
                ItemStack used = held.copy();
                held.shrink(1);
                setHealth(1.0F);
                protection.applyEffects(used, this);
                return true;
            }
        }
        return false;
    }

    /** Whether the other entity can be seen from here: the same dimension, whether seen by the client or the server (the stand-in's blocks hide nothing). */
    public boolean hasLineOfSight(Entity other) {
        return other.level().dimension() == level().dimension();
    }
    private float absorptionAmount;

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        absorptionAmount = Math.max(0.0F, amount);
    }

    /** The stand-in has no ladders or vines to climb. */
    public boolean onClimbable() {
        return false;
    }

    private net.minecraft.core.BlockPos sleepingPos;

    /** Lying in a bed: since startSleeping, until stopSleeping. */
    public boolean isSleeping() {
        return sleepingPos != null;
    }

    /** Lies down in the bed at the position. */
    public void startSleeping(net.minecraft.core.BlockPos bed) {
        sleepingPos = bed;
        setPos(bed.getX() + 0.5, bed.getY() + 0.6875, bed.getZ() + 0.5);
    }

    /** Wakes it from its bed. */
    public void stopSleeping() {
        sleepingPos = null;
    }

    public java.util.Optional<net.minecraft.core.BlockPos> getSleepingPos() {
        return java.util.Optional.ofNullable(sleepingPos);
    }

    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return null;
    }

    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    protected void playStepSound(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
    }

    /** The air left after a tick under water (the stand-in's drowning is the engine's; respiration is not counted). */
    protected int decreaseAirSupply(int air) {
        return air - 1;
    }

    /** NeoForge's: the hits being worked out, innermost on top. */
    public final java.util.Stack<net.neoforged.neoforge.common.damagesource.DamageContainer> damageContainers = new java.util.Stack<>();

    /** NeoForge's: whether it drowns in that kind of fluid (the stand-in's air ticks are the engine's). */
    public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType type) {
        return true;
    }

    /** The damage left after Resistance (5 % a level) and the armour's protection enchantments, each unless the source bypasses it. */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_EFFECTS)) {
            return amount;
        }
        MobEffectInstance resistance = getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount = reduce(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction.MOB_EFFECTS,
                amount, Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F));
        }
        if (amount <= 0.0F || source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ENCHANTMENTS) || !(level() instanceof ServerLevel level)) {
            return Math.max(amount, 0.0F);
        }
        float protection = net.minecraft.world.item.enchantment.EnchantmentHelper.getDamageProtection(level, this, source);
        return protection <= 0.0F ? amount : reduce(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction.ENCHANTMENTS,
            amount, net.minecraft.world.damagesource.CombatRules.getDamageAfterMagicAbsorb(amount, protection));
    }

    /** NeoForge's: records a reduction (before to after) in the hit's container; the damage left, as the listeners' modifiers leave it. */
    private float reduce(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction type, float before, float after) {
        float reduction = before - after;
        if (damageContainers.isEmpty() || Float.isNaN(reduction)) { // an infinite hit stays one
            return after;
        }
        damageContainers.peek().setReduction(type, reduction);
        float modified = damageContainers.peek().getReduction(type);
        return modified == reduction ? after : before - modified;
    }

    /** Healing, as the loaders' hook leaves it; the dead heal no more. */
    public void heal(float amount) {
        for (GameListener listener : GameEvents.LISTENERS) {
            amount = listener.livingHeal(this, amount);
        }
        if (amount > 0.0F && getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    /** Landing after a fall: the game calls this with the distance fallen; the damage is dealt at once. */
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        float[] fall = {fallDistance, damageMultiplier};
        if (GameEvents.any(l -> l.livingFall(this, fall))) {
            return false;
        }
        int damage = calculateFallDamage(fall[0], fall[1]);
        return damage > 0 && hurt(source, damage);
    }

    /** Vanilla's rule: the first 3 blocks are safe, each block beyond costs a point (half a heart). */
    protected int calculateFallDamage(float fallDistance, float damageMultiplier) {
        return (int) Math.ceil((fallDistance - 3.0F) * damageMultiplier);
    }

    /** The sound of a landing that hurts: vanilla's small fall, its big fall above 4 points (part 097). */
    protected net.minecraft.sounds.SoundEvent getFallDamageSound(int damage) {
        return damage > 4 ? net.minecraft.sounds.SoundEvents.GENERIC_BIG_FALL : net.minecraft.sounds.SoundEvents.GENERIC_SMALL_FALL;
    }

    /** The block landed on sounds its fall (the engine's sound; none here) (part 097). */
    protected void playBlockFallSound() {
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void setFallFlying(boolean flying) {
        fallFlying = flying;
    }

    /** A riptide spin (the stand-in has no tridents thrown; false). */
    public boolean isAutoSpinAttack() {
        return false;
    }

    /** Ticks of gliding so far (counted in the stand-in's tick while fall flying). */
    public int getFallFlyingTicks() {
        return fallFlyTicks;
    }

    private int fallFlyTicks;

    /** Credits a player with the last hit, as a player's hit does (100 ticks). */
    public void setLastHurtByPlayer(Player player) {
        lastHurtByPlayer = player;
        lastHurtByPlayerTime = 100;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** The worn armor, feet to head. */
    /** How visible it is to the looker (1 plain; invisible: 0.7 × the share of armour worn, at least 0.1), as the loaders' listeners leave it. */
    public double getVisibilityPercent(Entity looker) {
        double visibility = 1.0D;
        if (isInvisible()) {
            int worn = 0;
            int slots = 0;
            for (ItemStack stack : getArmorSlots()) {
                slots++;
                if (!stack.isEmpty()) {
                    worn++;
                }
            }
            visibility = 0.7D * Math.max(0.1D, slots == 0 ? 0.0D : (double) worn / slots);
        }
        for (GameListener listener : GameEvents.LISTENERS) {
            visibility = listener.visibility(this, looker, visibility);
        }
        return visibility;
    }

    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS), getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    /** The armor points of the worn armor pieces. */
    public int getArmorValue() {
        // the base of its armor attribute (a mob's own armor), if it has one
        net.minecraft.world.entity.ai.attributes.AttributeInstance base = getAttribute(Attributes.ARMOR);
        double value = base == null ? 0 : base.getBaseValue();
        for (ItemStack stack : getArmorSlots()) {
            value += stack.getItem() instanceof ArmorItem armor ? armor.getDefense() : 0;
        }
        // the active effects' armor modifiers, each times (amplifier + 1)
        for (MobEffectInstance effect : activeEffects.values()) {
            AttributeModifier modifier = effect.getEffect().getAttributeModifiers().get(Attributes.ARMOR);
            if (modifier != null) {
                double amount = modifier.getAmount() * (effect.getAmplifier() + 1);
                value = modifier.getOperation() == AttributeModifier.Operation.ADDITION ? value + amount : value * (1.0 + amount);
            }
        }
        return (int) Math.max(0.0, value);
    }

    /** Reads back what the game saved of the entity (a player's file; kept in memory here): persistent data, effects, equipment. */
    public void loadSaved(LivingEntity saved) {
        persistentData = saved.getPersistentData().copy();
        saved.activeEffects.values().forEach(effect -> forceAddEffect(new MobEffectInstance(effect), null));
        equipment.putAll(saved.equipment);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Starts using the item in that hand over its use duration (eating, drinking, brushing), unless a loader's hook stops it. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            int duration = GameEvents.useItemStart(this, stack, stack.getUseDuration(this));
            if (duration <= 0) {
                return;
            }
            useItem = stack;
            usedHand = hand;
            useItemRemaining = duration;
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return isUsingItem() ? useItemRemaining : 0;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    /** Lets go of the item in use before its time is up: the item hears how many ticks were left. */
    public void releaseUsingItem() {
        if (isUsingItem() && !standin.GameEvents.any(l -> l.useItemStop(this, useItem, getUseItemRemainingTicks()))) {
            useItem.getItem().releaseUsing(useItem, level(), this, getUseItemRemainingTicks());
        }
        stopUsingItem();
    }

    /** The item in that hand broke (the client shows the pieces; nothing here). */
    public void broadcastBreakEvent(InteractionHand hand) {
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Each tick while an item is in use: it counts down while still in hand (updateUsingItem), else use stops. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        updateUsingItem(useItem);
    }

    /** A tick of the item in use: the loaders' hook may change the ticks left, the item's own tick, and done when they run out. */
    protected void updateUsingItem(ItemStack stack) {
        useItemRemaining = GameEvents.useItemTick(this, stack, useItemRemaining);
        if (useItemRemaining > 0) {
            stack.onUseTick(level(), this, useItemRemaining);
        }
        if (isUsingItem() && --useItemRemaining <= 0 && !level().isClientSide()) {
            completeUsingItem();
        }
    }

    /** The item in use is done with: it finishes (eaten, drunk), the loaders hear of it. */
    protected void completeUsingItem() {
        ItemStack used = useItem.copy();
        setItemInHand(usedHand, useItem.finishUsingItem(level(), this));
        GameEvents.fire(l -> l.useItemFinish(this, used));
        stopUsingItem();
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** The arm swings; updateSelf also shows it to the swinging player's own client (the stand-in's swing is seen by all alike). */
    public void swing(InteractionHand hand, boolean updateSelf) {
        swing(hand);
    }

    /** The arm swings (an animation the clients play, its drawing the engine's; counted). */
    public void swing(InteractionHand hand) {
        swings++;
        swinging = true;
        swingingArm = hand;
    }

    /** The swing animation's progress between the last client tick and this one. */
    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) {
            delta++;
        }
        return oAttackAnim + delta * partialTick;
    }

    /** The arm that holds the main hand's item (a mob's is the right one; players choose). */
    public net.minecraft.world.entity.HumanoidArm getMainArm() {
        return net.minecraft.world.entity.HumanoidArm.RIGHT;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }


    /** The later form of hurt, on the server's level. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return hurt(source, amount);
    }

    /** Pushed away from the direction (x, z) by the strength, as vanilla's knockback adds to the motion. */
    public void knockback(double strength, double x, double z) {
        for (GameListener listener : GameEvents.LISTENERS) {
            strength = listener.livingKnockBack(this, (float) strength, x, z);
            if (Double.isNaN(strength)) {
                return;
            }
        }
        Vec3 away = new Vec3(x, 0.0D, z).normalize().scale(strength);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0D - away.x, onGround() ? Math.min(0.4D, motion.y / 2.0D + strength) : motion.y, motion.z / 2.0D - away.z);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean hasEffect(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return hasEffect(effect.value());
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return getEffect(effect.value());
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** Whether the effect may be put on this entity: no mod refuses it (vanilla's undead rules aren't kept). */
    public boolean canBeAffected(MobEffectInstance instance) {
        return !GameEvents.any(l -> l.effectDenied(this, instance));
    }

    /** Adds the effect, unless a mod refuses it from this source or it can't affect this entity, or merges it into the one already there as vanilla does. */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (GameEvents.any(l -> l.effectDenied(this, instance, source)) || !canBeAffected(instance)) {
            return false;
        }
        MobEffectInstance existing = activeEffects.get(instance.getEffect());
        GameEvents.fire(l -> l.effectAdded(this, existing, instance, source));
        if (existing == null) {
            activeEffects.put(instance.getEffect(), instance);
            onEffectAdded(instance, source);
            return true;
        }
        if (existing.update(instance)) {
            onEffectUpdated(existing, true, source);
            return true;
        }
        return false;
    }

    /** Puts the effect in place of any one there. */
    public void forceAddEffect(MobEffectInstance instance, Entity source) {
        MobEffectInstance old = activeEffects.put(instance.getEffect(), instance);
        if (old == null) {
            onEffectAdded(instance, source);
        } else {
            onEffectUpdated(instance, true, source);
        }
    }

    /** Removes without asking anyone. */
    public MobEffectInstance removeEffectNoUpdate(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            onEffectRemoved(removed);
        }
        return removed;
    }

    /** 1.20's: an effect was added; on the server its attribute changes go on. */
    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
        if (!level().isClientSide()) {
            effect.getEffect().addAttributeModifiers(this, getAttributes(), effect.getAmplifier());
        }
        onEffectAdded(effect);
    }

    /** 1.20's: an effect changed; reapplied, its attribute changes are made anew for its amplifier. */
    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, Entity source) {
        if (reapply && !level().isClientSide()) {
            MobEffect kind = effect.getEffect();
            kind.removeAttributeModifiers(this, getAttributes(), effect.getAmplifier());
            kind.addAttributeModifiers(this, getAttributes(), effect.getAmplifier());
        }
        onEffectAdded(effect);
    }

    /** An effect was added or changed (vanilla's onEffectAdded and onEffectUpdated; a server player tells its client). */
    protected void onEffectAdded(MobEffectInstance effect) {
    }

    /** An effect was removed or ran out: on the server its attribute changes come off (a server player also tells its client). */
    protected void onEffectRemoved(MobEffectInstance effect) {
        if (!level().isClientSide()) {
            effect.getEffect().removeAttributeModifiers(this, getAttributes(), effect.getAmplifier());
        }
    }

    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return removeEffectNoUpdate(effect.value());
    }

    /** Removes the effect unless a loader's listener keeps it. */
    public boolean removeEffect(MobEffect effect) {
        MobEffectInstance instance = activeEffects.get(effect);
        if (instance == null || GameEvents.any(l -> l.effectRemove(this, instance))) {
            return false;
        }
        return removeEffectNoUpdate(effect) != null;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return removeEffect(effect.value());
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (MobEffect effect : new java.util.ArrayList<>(activeEffects.keySet())) {
            any |= removeEffect(effect);
        }
        return any;
    }

    /** Counts every effect down by a tick; one that runs out is reported expired and removed. An effect's tick that changes the
     *  effects ends the pass for this tick, as vanilla's tickEffects catches the ConcurrentModificationException. */
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        try {
            tickEffects(it);
        } catch (java.util.ConcurrentModificationException ignored) {
        }
    }

    private void tickEffects(Iterator<MobEffectInstance> it) {
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            MobEffect kind = instance.getEffect();
            if (kind.shouldApplyEffectTickThisTick(instance.getDuration(), instance.getAmplifier()) && !kind.applyEffectTick(this, instance.getAmplifier())) {
                it.remove();
                onEffectRemoved(instance);
                continue;
            }
            if (kind.isDurationEffectTick(instance.getDuration(), instance.getAmplifier())) {
                kind.applyEffectTick$1_20(this, instance.getAmplifier());
            }
            if (!instance.tick()) {
                GameEvents.fire(l -> l.effectExpired(this, instance));
                it.remove();
                onEffectRemoved(instance);
            }
        }
    }

    /** Vanilla's living entity moves in aiStep (travel), after the entity's own base tick. */
    @Override
    public void tick() {
        baseTick();
        if (isDeadOrDying()) {
            tickDeath();
        }
        if (!level().isClientSide()) {
            detectEquipmentUpdates();
        }
        aiStep();
        fallFlyTicks = fallFlying ? fallFlyTicks + 1 : 0;
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        // a hit is forgotten after 100 ticks, or with the attacker dead
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        tickEffects();
        updatingUsingItem();
    }

    /** Each slot whose stack changed since the last tick: the loaders hear of it. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack from = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack to = getItemBySlot(slot);
            if (from.getCount() != to.getCount() || !ItemStack.isSameItemSameComponents(from, to)) {
                lastEquipment.put(slot, to.copy());
                GameEvents.fire(l -> l.equipmentChange(this, slot, from, to));
            }
        }
    }

    /** The move input: sideways, up, forwards (a player's keys). */
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    /** Flinches as if hit (the client's red flash is the engine's). */
    public void animateHurt(float yaw) {
        hurtTime = 10;
    }

    /** The yaw a hit came from, for the flinch (a living entity's own: none). */
    public float getHurtDir() {
        return 0.0F;
    }

    /** The stacks in its two hands. */
    public Iterable<ItemStack> getHandSlots() {
        return List.of(getMainHandItem(), getOffhandItem());
    }

    /** Steered by the rider: each tick before it moves (vanilla's does nothing more). */
    protected void tickRidden(Player rider, Vec3 input) {
    }

    /** The rider's input as it moves the entity. */
    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        return input;
    }

    /** How fast the rider moves it. */
    protected float getRiddenSpeed(Player rider) {
        return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
    }

    /** The entity's own moves: it goes by its motion (no friction or gravity: those are the engine's). A player steering it
     * sets that motion as vanilla's travel does: the ridden input at the ridden speed, turned to its yaw. */
    public void aiStep() {
        if (isAlive() && getControllingPassenger() instanceof Player rider) {
            Vec3 input = getRiddenInput(rider, new Vec3(rider.xxa, rider.yya, rider.zza));
            tickRidden(rider, input);
            Vec3 scaled = (input.lengthSqr() > 1.0D ? input.normalize() : input).scale(getRiddenSpeed(rider));
            float sin = net.minecraft.util.Mth.sin(getYRot() * net.minecraft.util.Mth.DEG_TO_RAD);
            float cos = net.minecraft.util.Mth.cos(getYRot() * net.minecraft.util.Mth.DEG_TO_RAD);
            setDeltaMovement(new Vec3(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
        }
        updateFallFlying();
        travel(new Vec3(xxa, yya, zza));
    }

    /** Vanilla's check whether a glide goes on (the stand-in's glides start and stop by the host's glide verb: nothing here). */
    private void updateFallFlying() {
    }

    /** Moves by its motion (vanilla's friction and gravity are the engine's); an entity may move itself. */
    public void travel(Vec3 input) {
        if (!Vec3.ZERO.equals(getDeltaMovement())) {
            setPos(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y, getZ() + getDeltaMovement().z);
            stepOnBlockBelow();
        }
    }

    /** A jump's first tick: the upward motion of a jump (0.42), and the entity leaves the ground. */
    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        setOnGround(false);
        GameEvents.fire(l -> l.livingJump(this));
    }

    /** The size in the pose (1.20 mobs override it; 1.21 ones override getDefaultDimensions). */
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose);
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return super.getDimensions(pose);
    }

    /** Each tick while dead or dying: the death time counts up (the stand-in leaves the body where it lies; an entity may go itself). */
    protected void tickDeath() {
        deathTime++;
    }

    /** 1.21: a living entity falls by its gravity attribute (0.08 unless changed). */
    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    /** The attributes every living entity has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createLivingAttributes() {
        return net.minecraft.world.entity.ai.attributes.AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.KNOCKBACK_RESISTANCE);
    }

    /** Whether any player could see it (not a spectator, alive). */
    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    /** The attribute's base value, without modifiers. */
    public double getAttributeBaseValue(Attribute attribute) {
        return getAttributeBaseValue((Holder<Attribute>) attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> holder) {
        var instance = getAttribute(holder);
        return instance != null ? instance.getBaseValue() : holder.value().getDefaultValue();
    }

    // part 003: ticks since it last acted (what wandering and despawn timers read)
    protected int noActionTime;

    public void setNoActionTime(int time) {
        noActionTime = time;
    }

    /** An item it held or wore broke (part 003): the break sound and particles are the engine's. */
    public void onEquippedItemBroken(net.minecraft.world.item.Item item, EquipmentSlot slot) {
    }

    private float speed;

    /** The speed its movement controls move it at. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Moves it to the point, or below it onto the first block that bears it, if that place is free of
     * collisions and liquids; false (and it stays) otherwise. The particles are the engine's.
     */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        Level level = level();
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(x, y, z);
        if (!level.hasChunkAt(pos)) {
            return false;
        }
        while (pos.getY() > level.getMinBuildHeight() && !level.getBlockState(pos.below()).blocksMotion()) {
            pos = pos.below();
        }
        if (pos.getY() <= level.getMinBuildHeight()) {
            return false;
        }
        double oldX = getX();
        double oldY = getY();
        double oldZ = getZ();
        teleportTo(x, pos.getY(), z);
        if (!level.noCollision(this) || level.containsAnyLiquid(getBoundingBox())) {
            teleportTo(oldX, oldY, oldZ);
            return false;
        }
        return true;
    }

    /** Raising a shield: using an item whose use animation is blocking. */
    public boolean isBlocking() {
        return isUsingItem() && getUseItem().getItem().getUseAnimation(getUseItem()) == net.minecraft.world.item.UseAnim.BLOCK;
    }

    /** Whether its raised shield takes the hit: blocking and the hit coming from in front. */
    public boolean isDamageSourceBlocked(DamageSource source) {
        if (!isBlocking() || source.getSourcePosition() == null) {
            return false;
        }
        Vec3 toSource = position().subtract(source.getSourcePosition()).normalize();
        Vec3 facing = getViewVector(1.0F);
        return new Vec3(toSource.x, 0.0D, toSource.z).dot(facing) < 0.0D;
    }

    /** Ticks into the current arm swing. */
    public int swingTime;

    /** The pitch its sounds play at: higher for a baby, a little random. */
    public float getVoicePitch() {
        return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    /** How long the hurt animation lasts (the hurt time starts at it). */
    public int hurtDuration = 10;

    /** The stacks in the slots as a list over the equipment (a view: writes equip). */
    protected net.minecraft.core.NonNullList<ItemStack> equipmentView(EquipmentSlot... slots) {
        return net.minecraft.core.NonNullList.wrapping(new java.util.AbstractList<ItemStack>() {
            @Override
            public ItemStack get(int index) {
                return getItemBySlot(slots[index]);
            }

            @Override
            public ItemStack set(int index, ItemStack stack) {
                ItemStack old = get(index);
                setItemSlot(slots[index], stack);
                return old;
            }

            @Override
            public int size() {
                return slots.length;
            }
        }, ItemStack.EMPTY);
    }

    /** Whether mobs may take it as an enemy (alive and attackable). */
    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && isAlive() && !isSpectator();
    }

    /** Ticks the current item has been used. */
    public int getTicksUsingItem() {
        return isUsingItem() ? getUseItem().getUseDuration(this) - getUseItemRemainingTicks() : 0;
    }

    /** 1.20's getDefaultLootTable (m_7582_): the loot table it drops from, by name; the 1.21 key's name unless overridden. */
    protected net.minecraft.resources.ResourceLocation getDefaultLootTable$1_20() {
        return getDefaultLootTable().location();
    }

    /** Drops the items of its loot table at its feet. */
    protected void dropFromLootTable(DamageSource source, boolean hitByPlayer) {
        // an entity of an unregistered type (made in a test) has no table
        if (!(level() instanceof ServerLevel server) || net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType()) == null) {
            return;
        }
        net.minecraft.resources.ResourceLocation id = getDefaultLootTable$1_20();
        if (id == null) {
            id = getDefaultLootTable().location();
        }
        net.minecraft.world.level.storage.loot.LootTable table = server.getServer().getLootData().getLootTable(id);
        // no table of that name: nothing is rolled
        if (table != null && table != net.minecraft.world.level.storage.loot.LootTable.EMPTY) {
            for (ItemStack stack : table.getRandomItems(new net.minecraft.world.level.storage.loot.LootParams.Builder(server)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, this)
                    .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY), 0L)) {
                spawnAtLocation(stack);
            }
        }
    }

    /** 1.20's: drops beyond the loot table (equipment, a mob's own extras). */
    protected void dropCustomDeathLoot(DamageSource source, int looting, boolean hitByPlayer) {
    }

    /** Pushes the entities it touches (collision pushing is the engine's). */
    protected void pushEntities() {
    }

    /** Tells watchers the stack in the slot broke. */
    public void broadcastBreakEvent(EquipmentSlot slot) {
        level().broadcastEntityEvent(this, (byte) 47);
    }
    // part 090 (nether army)
    /** Whether it can be attacked at all (an armour stand marker cannot). */
    public boolean attackable() {
        return true;
    }

    /** Whether its hits disable a shield (an axe's do). */
    public boolean canDisableShield() {
        return getMainHandItem().getItem() instanceof net.minecraft.world.item.AxeItem;
    }

    /** The share of its armour slots that hold something. */
    public float getArmorCoverPercentage() {
        int worn = 0;
        int total = 0;
        for (ItemStack stack : getArmorSlots()) {
            total++;
            if (!stack.isEmpty()) {
                worn++;
            }
        }
        return total > 0 ? (float) worn / total : 0.0F;
    }

    /** The box a hit lands in (its bounding box). */
    public net.minecraft.world.phys.AABB getHitbox() {
        return getBoundingBox();
    }

    /** Whether it never uses up what it uses (a creative player). */
    public boolean hasInfiniteMaterials() {
        return false;
    }

    /** Whether healing harms it and harming heals it (the undead). */
    public boolean isInvertedHealAndHarm() {
        return getType().is(net.minecraft.tags.EntityTypeTags.UNDEAD);
    }

    /** 1.21: the body armour (a horse's, a wolf's). */
    public ItemStack getBodyArmorItem() {
        return getItemBySlot(EquipmentSlot.BODY);
    }

    public void setBodyArmorItem(ItemStack stack) {
        setItemSlot(EquipmentSlot.BODY, stack);
    }

    /** Whether it can wear or hold something in the slot (a mob: hands and armour). */
    public boolean canUseSlot(EquipmentSlot slot) {
        return slot.getType() != EquipmentSlot.Type.ANIMAL_ARMOR;
    }

    /** The slot the item goes in when equipped: armour its own, a shield the off hand, else the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        if (stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor && armor.getEquipmentSlot() != null) {
            return armor.getEquipmentSlot();
        }
        return stack.getItem() instanceof net.minecraft.world.item.ShieldItem ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
    }

    /** Whether it holds a stack that matches, in either hand. */
    public boolean isHolding(java.util.function.Predicate<ItemStack> predicate) {
        return predicate.test(getMainHandItem()) || predicate.test(getOffhandItem());
    }

    /** Whether it drops its loot table at death. */
    protected boolean shouldDropLoot() {
        return true;
    }

    /** Whether it drops experience at death. */
    public boolean shouldDropExperience() {
        return !isBaby();
    }

    /** Wears the shield it blocks with by the damage (an entity without durable shields: nothing). */
    protected void hurtCurrentlyUsedShield(float amount) {
    }

    /** Drops what it carries at death beside its loot (a mob: its equipment by chance). */
    protected void dropEquipment() {
    }
    /** The ammo it would shoot from the weapon: a mob always has an arrow. */
    public ItemStack getProjectile(ItemStack weapon) {
        return weapon.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem ? new ItemStack(net.minecraft.world.item.Items.ARROW) : ItemStack.EMPTY;
    }
    /** Whether it may stand on the fluid (a strider on lava). */
    public boolean canStandOnFluid(net.minecraft.world.level.material.FluidState fluid) {
        return false;
    }
    /** Whether it may attack the target under the conditions. */
    public boolean canAttack(LivingEntity target, net.minecraft.world.entity.ai.targeting.TargetingConditions conditions) {
        return conditions.test(this, target);
    }


    /** Whether powder snow can freeze it (part 059). */
    public boolean canFreeze() {
        return !isSpectator();
    }

    /** Ticks in powder snow it takes to freeze through. */
    public int getTicksRequiredToFreeze() {
        return 140;
    }

    /** Puts out its fire. */
    public void extinguishFire() {
        setRemainingFireTicks(0);
    }


    /** Its hand stacks, then its armour. */
    public Iterable<ItemStack> getAllSlots() {
        return com.google.common.collect.Iterables.concat(getHandSlots(), getArmorSlots());
    }


    /** Advances the arm swing a tick (6 ticks a swing): attackAnim follows it. */
    protected void updateSwingTime() {
        int duration = 6;
        if (swinging) {
            ++swingTime;
            if (swingTime >= duration) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = (float) swingTime / (float) duration;
    }
}
