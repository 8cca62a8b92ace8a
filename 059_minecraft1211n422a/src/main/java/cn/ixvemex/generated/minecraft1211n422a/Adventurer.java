/*
 * A spell-casting mob that hunts monsters and goblins, drinks potions to heal and refill mana,
 * trades with players and roams from village to village. Each server AI step, customServerAiStep
 * counts down its cooldowns, lets an item use (potion or apple) take over the whole step, swaps
 * between sword and staff by target distance, advances a charging spell and starts a new one when
 * the target is in range. The two inner goals handle movement and share the same fields:
 * retreatTicks and spellCooldown for combat, villageTarget and villageStayUntil for travel. canAct
 * blocks both goals and melee while an item use or spell charge runs. Spells, cooldowns, village
 * memory and trade offers persist through the save and load methods.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class Adventurer extends PathfinderMob {
    /**
     * Synced to clients: set true when a charge starts and false when it finishes, is cancelled or
     * is absent on a step.
     */
    private static final EntityDataAccessor<Boolean> CASTING =
            SynchedEntityData.defineId(Adventurer.class, EntityDataSerializers.BOOLEAN);
    private static final double WALK_SPEED = 0.03474635163307853;
    /**
     * Used as the base movement-speed attribute; the goals move at multiplier 1.0, so this is the
     * real running pace.
     */
    private static final double RUN_SPEED = 0.16214964095436646;
    /**
     * Every spell that is neither intermediate nor advanced.
     */
    private static final SpellDefinition[] NOVICE_POOL = java.util.Arrays.stream(SpellDefinition.values())
            .filter(spell -> !spell.isIntermediate() && !spell.isAdvanced())
            .toArray(SpellDefinition[]::new);
    /**
     * Intermediate spells minus the named exclusions; advanced spells are never in either pool.
     */
    private static final SpellDefinition[] INTERMEDIATE_POOL = java.util.Arrays.stream(SpellDefinition.values())
            .filter(SpellDefinition::isIntermediate)
            .filter(spell -> spell != SpellDefinition.FLAME_CAGE
                    && spell != SpellDefinition.SPRING_RETURN
                    && spell != SpellDefinition.ICE_GOLEM
                    && spell != SpellDefinition.WIND_BURST_STEP
                    && spell != SpellDefinition.BOULDER
                    && spell != SpellDefinition.CHAOS_MAGIC
                    && spell != SpellDefinition.MANA_SENSE
                    && spell != SpellDefinition.MANA_TIDE
                    && spell != SpellDefinition.THORN_IMPALE
                    && spell != SpellDefinition.GOLDEN_BELL
                    && spell != SpellDefinition.LIGHT_SHELTER
                    && spell != SpellDefinition.VENOM_HEART
                    && spell != SpellDefinition.INFRASOUND)
            .toArray(SpellDefinition[]::new);
    /**
     * A saved loadout with a lower version is rebuilt by rollSpells even when it is not empty, so
     * raising this value refreshes the spells of entities already in the world.
     */
    private static final int SPELL_LOADOUT_VERSION = 3;
    /**
     * meleeCooldown is set to this after each swing and drops by one per AI step, so there is at
     * most one hit every 36 steps.
     */
    private static final int MELEE_INTERVAL_TICKS = 36;

    private final List<SpellDefinition> knownSpells = new ArrayList<>();
    /**
     * Cast counts per spell, read by chooseFairly; finishSpell takes 20 off every count once the
     * smallest stored count reaches 20, which keeps the numbers small but keeps their differences.
     */
    private final java.util.Map<SpellDefinition, Integer> spellUses = new java.util.EnumMap<>(SpellDefinition.class);
    private ItemStack sword = ItemStack.EMPTY;
    private ItemStack staff = ItemStack.EMPTY;
    private SpellDefinition chargingSpell;
    /**
     * Stored as a UUID and looked up again each step, so a target that unloads or dies ends the
     * charge instead of leaving a stale reference.
     */
    private UUID chargingTarget;
    private int chargeTicks;
    /**
     * Starts at 30, so a freshly created mob waits 30 steps before its first spell.
     */
    private int spellCooldown = 30;
    private int meleeCooldown;
    /**
     * Set to 28 after a successful cast; RangedPositionGoal backs away while it is positive.
     */
    private int retreatTicks;
    /**
     * While positive, tickSupply returns true and customServerAiStep skips all combat logic for
     * the step.
     */
    private int supplyTicks;
    // 1 healing potion, 2 golden apple, 3 lesser mana potion, 4 medium mana potion, 5 swiftness potion
    private int supplyKind;
    /**
     * Gap before the next item use: 20 after an interrupted use, 10 after a healing potion, 60
     * after any other completed use.
     */
    private int supplyCooldown;

    /**
     * Set to 1200 by a swiftness potion; VillageTravelGoal.start will not drink another until it
     * reaches zero.
     */
    private int speedPotionCooldown;
    /**
     * Starting at -100 means that, on its own, this field never blocks the 100-tick quiet period
     * in safeToHeal at spawn.
     */
    private int lastDamageTick = -100;
    /**
     * Surface position currently walked toward; null when no trip is planned.
     */
    private BlockPos villageTarget;
    /**
     * Village of the last stay; searches reject any village within 128 blocks of it.
     */
    private BlockPos lastVillage;
    /**
     * Game time until which the mob stays put and may restock trades; VillageTravelGoal will not
     * start before it.
     */
    private long villageStayUntil;
    private int villageSearchCooldown;
    /**
     * The golden apple can be eaten only once; the flag is saved, so it holds across reloads.
     */
    private boolean usedGoldenApple;
    private int spellLoadoutVersion;
    /**
     * Excluded from the next pick whenever another choice exists, so one spell is not cast twice
     * in a row.
     */
    private SpellDefinition lastSpell;

    private final List<AdventurerTrades.Offer> tradeOffers = new ArrayList<>();
    /**
     * Game time of the next restock; zero means no restock is scheduled.
     */
    private long tradeRestockAt;

    /**
     * Entity ids of players with the trade menu open; while non-empty and with no target, the mob
     * stops walking. Not saved.
     */
    private final Set<Integer> tradingPlayers = new HashSet<>();

    public Adventurer(EntityType<? extends Adventurer> type, Level level) {
        super(type, level);
        xpReward = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0d)
                .add(Attributes.ARMOR, 14.0d)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0d)
                .add(Attributes.ATTACK_DAMAGE, 6.0d)
                .add(Attributes.MOVEMENT_SPEED, RUN_SPEED)
                .add(Attributes.FOLLOW_RANGE, 32.0d);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CASTING, false);
    }

    public boolean isCastingSpell() {
        return entityData.get(CASTING);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority, so RangedPositionGoal (2) overrides village travel
        // (5) when both want the MOVE flag.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new RangedPositionGoal());
        goalSelector.addGoal(5, new VillageTravelGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.2142857142857143));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Adventurer.class is passed as a type to ignore, so damage from another Adventurer does
        // not make it retaliate.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, Adventurer.class));
        // Arguments: look for a target on average every 10 ticks, require line of sight, and do
        // not require a reachable path.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false,
                target -> !(target instanceof Adventurer)));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Goblin.class, 10, true, false,
                target -> target.isAlive() && !(target instanceof Adventurer)));
    }

    /**
     * False while drinking or eating, charging a spell or immobilized by the spell system; melee
     * and both movement goals check it.
     */
    private boolean canAct() {
        return supplyTicks <= 0 && chargeTicks <= 0 && !NewSpellSystem.immobilized(this);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Adventurer) && super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity other) {

        return other instanceof Adventurer || super.isAlliedTo(other);
    }

    @Override
    public SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
                                        DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
        // Equipment and spells are set before mana pools and health, and health is filled to the
        // attribute maximum only after the parent has set up the entity.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);
        initializeEquipment(level);
        rollSpells();
        ManaData.setMobPools(this, 1000.0d, 1000);
        setHealth(getMaxHealth());
        // Structure spawns are marked persistent; removeWhenFarAway already prevents despawning by
        // distance.
        if (reason == MobSpawnType.STRUCTURE) {
            setPersistenceRequired();
        }
        return result;
    }

    /**
     * The real sword and staff live in the fields and are built only when empty; the hand always
     * receives a copy, so changes to the held stack never reach these masters.
     */
    private void initializeEquipment(net.minecraft.world.level.ServerLevelAccessor level) {
        if (sword.isEmpty()) {
            sword = new ItemStack(Items.IRON_SWORD);
            HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            sword.enchant(enchantments.getOrThrow(Enchantments.SHARPNESS), 3);
            sword.enchant(enchantments.getOrThrow(Enchantments.KNOCKBACK), 2);
        }
        if (staff.isEmpty()) {
            staff = new ItemStack(GeneratedMod.MOD_ITEMS.get("medium_general_staff").get());
        }
        setItemSlot(EquipmentSlot.MAINHAND, staff.copy());
        // With drop chance zero the held weapon is never dropped on death.
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller act directly on this mob's
     * offers.
     */
    public List<AdventurerTrades.Offer> tradeOffers() {
        return tradeOffers;
    }

    /**
     * Client-side calls are ignored; ids go into a set, so registering the same player twice has
     * no extra effect.
     */
    public void beginTrading(Player player) {
        if (level().isClientSide || player == null) return;
        tradingPlayers.add(player.getId());
    }

    public void endTrading(Player player) {
        if (player == null) return;
        tradingPlayers.remove(player.getId());
    }

    /**
     * Rolls a fresh set of offers only when the list is empty and only on the server.
     */
    private void ensureTrades() {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        if (tradeOffers.isEmpty()) {
            tradeOffers.addAll(AdventurerTrades.roll(serverLevel, getRandom()));
        }
    }

    /**
     * Restocking runs only during a village stay: once the stay has ended the schedule is cleared.
     * Example: a stay starting at time T with villageStayUntil at T+72000 restocks at T+24000 and
     * T+48000, then clears at T+72000.
     */
    private void tickTradeRestock(ServerLevel level) {
        if (tradeRestockAt <= 0L) return;
        long now = level.getGameTime();
        if (now >= villageStayUntil) {
            tradeRestockAt = 0L;
            return;
        }
        if (now < tradeRestockAt) return;
        tradeOffers.clear();
        tradeOffers.addAll(AdventurerTrades.roll(level, getRandom()));
        tradeRestockAt = now + 24000L;
        level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.VILLAGER_CELEBRATE,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.7f, 1.0f);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only main-hand interactions open trading; the client answers SUCCESS at once and leaves
        // the real work to the server.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level().isClientSide) return InteractionResult.SUCCESS;
        // A player who is this mob's current target cannot trade with it.
        if (!(player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) || getTarget() == player) {
            return InteractionResult.PASS;
        }
        ensureTrades();
        // The entity id is written into the open-menu buffer so the client menu can find this mob.
        serverPlayer.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inv, viewer) -> new AdventurerTradeMenu(id, inv, this),
                Component.translatable("gui.dimensional_mana.adventurer_trade")
        ), buf -> buf.writeVarInt(getId()));
        level().playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.VILLAGER_AMBIENT,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.6f, 1.0f);
        return InteractionResult.CONSUME;
    }

    /**
     * The loadout is every spell from both pools, not a random draw; it is rebuilt only when empty
     * or older than SPELL_LOADOUT_VERSION.
     */
    private void rollSpells() {
        if (!knownSpells.isEmpty() && spellLoadoutVersion >= SPELL_LOADOUT_VERSION) return;
        knownSpells.clear();
        java.util.Collections.addAll(knownSpells, NOVICE_POOL);
        java.util.Collections.addAll(knownSpells, INTERMEDIATE_POOL);
        spellLoadoutVersion = SPELL_LOADOUT_VERSION;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel serverLevel)) return;

        // Loadout, equipment and trades are checked on every step, so entities loaded with old or
        // missing data are repaired without special handling.
        rollSpells();
        if (sword.isEmpty() || staff.isEmpty()) initializeEquipment(serverLevel);
        ensureTrades();
        tickTradeRestock(serverLevel);

        // Cooldowns are decremented before any early return, so they keep running while the mob is
        // immobilized or using an item.
        if (supplyCooldown > 0) supplyCooldown--;

        if (speedPotionCooldown > 0) speedPotionCooldown--;
        if (villageSearchCooldown > 0) villageSearchCooldown--;
        if (spellCooldown > 0) spellCooldown--;
        if (meleeCooldown > 0) meleeCooldown--;

        if (NewSpellSystem.immobilized(this)) {
            cancelCharge();
            getNavigation().stop();
            return;
        }
        // A running or newly started item use takes the whole step; tickSupply returns false on an
        // interrupted use so combat can resume in the same step.
        if (tickSupply(serverLevel)) return;
        if (tryStartSupply(serverLevel)) return;

        LivingEntity target = getTarget();

        // Dead targets and other Adventurers are dropped, so the code below only deals with a
        // live, hostile target.
        if (target instanceof Adventurer || (target != null && !target.isAlive())) {
            setTarget(null);
            target = null;
        }
        if (target != null) {

            // Squared distance: 4.0 means within 2 blocks, where the sword is shown and melee
            // replaces spellcasting.
            double closeRange = distanceToSqr(target);
            setItemSlot(EquipmentSlot.MAINHAND,
                    (closeRange <= 4.0d ? sword : staff).copy());
            setAggressive(true);
            // A monster or goblin with no target of its own is made to target this mob, so the
            // fight is two-sided.
            if (target instanceof net.minecraft.world.entity.monster.Monster monster
                    && monster.getTarget() == null
                    && monster.canAttack(this)) {
                monster.setTarget(this);
            } else if (target instanceof Goblin goblin
                    && goblin.getTarget() == null
                    && goblin.canAttack(this)) {
                goblin.setTarget(this);
            }
            if (closeRange <= 4.0d) {
                // Entering melee range cancels any charge, which also makes canAct true again for
                // the melee call.
                if (chargeTicks > 0) cancelCharge();
                if (canAct()) tickMelee(target);
            }
        } else {
            setItemSlot(EquipmentSlot.MAINHAND, staff.copy());
            setAggressive(false);
            // With no target and players trading, it stands still so the menu partner is not left
            // behind.
            if (!tradingPlayers.isEmpty()) {
                getNavigation().stop();
                setSprinting(false);
            }
        }

        // Runs after the line above, so sprinting always follows whether a path is active.
        setSprinting(getNavigation().isInProgress());
        // The charge target is resolved and checked every step; if it has died, is gone or is
        // farther than 18 blocks, the charge is cancelled. Returning afterwards keeps a new spell
        // from starting in the same step.
        if (chargeTicks > 0) {
            LivingEntity lockedTarget = lockedTarget(serverLevel);
            if (chargingSpell == null || !validSpellTarget(lockedTarget)) {
                cancelCharge();
                return;
            }
            getNavigation().stop();
            getLookControl().setLookAt(lockedTarget, 30.0f, 30.0f);
            if (--chargeTicks <= 0) {
                finishSpell(serverLevel, lockedTarget);
            }
            return;
        }
        entityData.set(CASTING, false);

        // A new spell starts only when the target is more than 2 and at most 16 blocks away
        // (squared 4 and 256), visible, the cooldown is over and the spell system allows casting.
        if (target != null
                && !(distanceToSqr(target) <= 4.0d)
                && !(distanceToSqr(target) > 256.0d)
                && hasLineOfSight(target)
                && spellCooldown <= 0
                && !NewSpellSystem.cannotCast(this)) {
            startSpell(target);
        }
    }

    /**
     * Nothing starts while another item use, a supply cooldown or a charge is active. Priority:
     * golden apple once at or below 20% health (20 of 100), then a healing potion when hurt and
     * safe, then a medium mana potion below 100 mana, then a lesser one below 600.
     */
    private boolean tryStartSupply(ServerLevel level) {

        if (supplyTicks > 0 || supplyCooldown > 0 || chargeTicks > 0) return false;
        if (!usedGoldenApple && getHealth() <= getMaxHealth() * 0.20f) {
            usedGoldenApple = true;
            beginSupply(2, new ItemStack(Items.GOLDEN_APPLE), 32);
            return true;
        }

        if (getHealth() < getMaxHealth() && safeToHeal(level)) {
            beginSupply(1, PotionContents.createItemStack(Items.POTION, Potions.STRONG_HEALING), 32);
            return true;
        }
        double mana = ManaData.get(this).mana();
        if (mana < 100.0d) {
            beginSupply(4, new ItemStack(GeneratedMod.MOD_ITEMS.get("medium_mana_potion").get()), 32);
            return true;
        }
        if (mana < 600.0d) {
            beginSupply(3, new ItemStack(GeneratedMod.MOD_ITEMS.get("lesser_mana_potion").get()), 32);
            return true;
        }
        return false;
    }

    /**
     * Any charge is cancelled first, and the item replaces the weapon in hand so the use animation
     * shows; tickSupply puts the staff back afterwards.
     */
    private void beginSupply(int kind, ItemStack stack, int ticks) {
        cancelCharge();
        supplyKind = kind;
        supplyTicks = ticks;
        setItemSlot(EquipmentSlot.MAINHAND, stack);
        startUsingItem(InteractionHand.MAIN_HAND);
        getNavigation().stop();
    }

    /**
     * Safe means no live target, at least 100 ticks since the later of own recorded damage and the
     * last hurt-by-mob time, and no live monster or goblin within 12 blocks that targets this mob
     * and is in sight.
     */
    private boolean safeToHeal(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) return false;

        if (tickCount - Math.max(lastDamageTick, getLastHurtByMobTimestamp()) < 100) return false;
        return level.getEntitiesOfClass(Monster.class, getBoundingBox().inflate(12.0d),
                monster -> monster.isAlive() && monster.getTarget() == this && hasLineOfSight(monster)).isEmpty()
                && level.getEntitiesOfClass(Goblin.class, getBoundingBox().inflate(12.0d),
                goblin -> goblin.isAlive() && goblin.getTarget() == this && hasLineOfSight(goblin)).isEmpty();
    }

    private boolean tickSupply(ServerLevel level) {
        if (supplyTicks <= 0) return false;
        // A healing potion is abandoned if the area stops being safe, and a swiftness potion if a
        // live target appears.
        if ((supplyKind == 1 && !safeToHeal(level))
                || (supplyKind == 5 && getTarget() != null && getTarget().isAlive())) {
            stopUsingItem();
            supplyTicks = 0;
            supplyKind = 0;
            supplyCooldown = 20;
            setItemSlot(EquipmentSlot.MAINHAND, staff.copy());
            return false;
        }
        getNavigation().stop();
        // With 32 ticks the effect lands on the 32nd call: 31 calls decrement and return true, and
        // the last one reaches zero and applies the result.
        if (--supplyTicks > 0) {
            // The item use is stopped the tick before the engine would complete it (a mana potion
            // takes 20 ticks, a potion or apple 32), so the engine never applies the item itself.
            if (getUseItemRemainingTicks() == 1) stopUsingItem();
            return true;
        }
        stopUsingItem();
        switch (supplyKind) {
            case 1 -> heal(8.0f);
            case 2 -> {
                addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
                addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0));
            }
            // With 1000 max mana the lesser potion restores 1000 × 0.025 + 64 = 89, and the medium
            // one 1000 × 0.0678 + 128 = 195.8.
            case 3 -> ManaData.restoreMana(this, ManaData.get(this).maxMana() * 0.025d + 64.0d, false);
            case 4 -> ManaData.restoreMana(this, ManaData.get(this).maxMana() * 0.0678d + 128.0d, false);
            case 5 -> {
                addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1_200, 1));
                speedPotionCooldown = 1_200;
            }
            default -> {
            }
        }
        level.broadcastEntityEvent(this, (byte) 9);
        // The kind is read before it is reset, because the cooldown length depends on it.
        int completedKind = supplyKind;
        supplyKind = 0;
        supplyCooldown = completedKind == 1 ? 10 : 60;
        setItemSlot(EquipmentSlot.MAINHAND, staff.copy());
        return true;
    }

    /**
     * Returns true at once if a target exists; otherwise searches at most once per 600 steps. With
     * no previous village it first looks within 80 of the current spot, then makes up to four
     * probes 512 blocks away in random directions, accepting only a village at least 128 blocks
     * from lastVillage.
     */
    private boolean ensureVillageTarget(ServerLevel level) {
        if (villageTarget != null) return true;
        if (villageSearchCooldown > 0) return false;
        villageSearchCooldown = 600;
        BlockPos origin = blockPosition();
        BlockPos found = null;

        if (lastVillage == null) {
            found = level.findNearestMapStructure(StructureTags.VILLAGE, origin, 80, false);
        }

        for (int attempt = 0; found == null && attempt < 4; attempt++) {
            double angle = getRandom().nextDouble() * Math.PI * 2.0d;
            BlockPos probe = origin.offset(Mth.floor(Math.cos(angle) * 512.0d), 0,
                    Mth.floor(Math.sin(angle) * 512.0d));
            BlockPos candidate = level.findNearestMapStructure(StructureTags.VILLAGE, probe, 64, false);
            if (candidate != null && (lastVillage == null || !candidate.closerThan(lastVillage, 128.0d))) {
                found = candidate;
            }
        }
        if (found == null || (lastVillage != null && found.closerThan(lastVillage, 128.0d))) return false;
        // The structure position is moved to the top solid surface so the path aims at ground
        // level.
        villageTarget = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, found).immutable();
        return true;
    }

    /**
     * Horizontal check only: within 48 blocks of the block centre. Example: dx 30 and dz 35 give
     * 900 + 1225 = 2125, below 2304, so it has arrived.
     */
    private boolean arrivedAtVillage() {
        if (villageTarget == null) return false;
        double dx = getX() - (villageTarget.getX() + 0.5d);
        double dz = getZ() - (villageTarget.getZ() + 0.5d);
        return dx * dx + dz * dz <= 48.0d * 48.0d;
    }

    private void beginVillageStay(ServerLevel level) {
        lastVillage = villageTarget;
        villageTarget = null;
        // nextInt(7) yields 0 to 6, so a stay lasts 3 to 9 days, 72000 to 216000 ticks; the first
        // restock comes one day in.
        villageStayUntil = level.getGameTime() + (3L + getRandom().nextInt(7)) * 24000L;
        tradeRestockAt = level.getGameTime() + 24000L;
        villageSearchCooldown = 600;
        getNavigation().stop();
        setSprinting(false);
    }

    /**
     * Mana is only checked here; it is spent when the charge finishes. When mana exceeds 400,
     * intermediate spells are used alone 75% of the time.
     */
    private void startSpell(LivingEntity target) {
        double mana = ManaData.get(this).mana();
        List<SpellDefinition> affordable = knownSpells.stream()
                .filter(spell -> mana >= spell.manaCost())
                .toList();
        if (affordable.isEmpty()) {
            spellCooldown = 20;
            return;
        }
        List<SpellDefinition> candidates = affordable;
        if (mana > 400.0d) {
            List<SpellDefinition> medium = affordable.stream()
                    .filter(SpellDefinition::isIntermediate)
                    .toList();
            if (!medium.isEmpty() && getRandom().nextFloat() < 0.75f) {
                candidates = medium;
            }
        }
        List<SpellDefinition> offensive = candidates.stream()
                .filter(spell -> !beneficial(spell))
                .toList();
        // Offensive spells that would cause an element reaction on the target, with arcane spells
        // checked by their own rule.
        List<SpellDefinition> reactions = offensive.stream()
                .filter(spell -> spell.isArcane()
                        ? ElementReactionSystem.wouldReactArcane(target)
                        : ElementReactionSystem.wouldReact(target, spell.element()))
                .toList();
        List<SpellDefinition> usefulBuffs = candidates.stream()
                .filter(this::beneficial)
                .filter(this::needsBuff)
                .toList();
        // Priority: reaction spells first; else useful buffs when there is no offensive spell or
        // on a 30% roll; else offensive spells; else buffs. An empty result retries after 20
        // steps.
        List<SpellDefinition> selection = !reactions.isEmpty() ? reactions
                : !usefulBuffs.isEmpty() && (offensive.isEmpty() || getRandom().nextFloat() < 0.30f)
                ? usefulBuffs
                : !offensive.isEmpty() ? offensive : usefulBuffs;
        if (selection.isEmpty()) {
            spellCooldown = 20;
            return;
        }
        SpellDefinition spell = chooseFairly(selection);
        chargingSpell = spell;
        chargingTarget = target.getUUID();
        // Charge lasts 60% of the cast time rounded up, clamped to 12 to 60: cast time 40 gives
        // 24, 10 gives 6 raised to 12, and 120 gives 72 lowered to 60.
        chargeTicks = Mth.clamp((int) Math.ceil(spell.castTicks() * 0.60d), 12, 60);
        entityData.set(CASTING, true);
        setItemSlot(EquipmentSlot.MAINHAND, staff.copy());
        SpellVisualPayload.send(this, spell, 0, target.getId(),
                getEyePosition(), target.getBoundingBox().getCenter(), chargeTicks);
    }

    /**
     * Drops lastSpell when more than one choice exists, then picks at random among the least-used.
     * Example: counts A 3, B 1, C 1 with last B leaves A and C, minimum 1, so C. Callers pass a
     * non-empty list.
     */
    private SpellDefinition chooseFairly(List<SpellDefinition> choices) {
        List<SpellDefinition> usable = choices.size() > 1
                ? choices.stream().filter(spell -> spell != lastSpell).toList()
                : choices;
        if (usable.isEmpty()) usable = choices;

        int leastUses = usable.stream()
                .mapToInt(spell -> spellUses.getOrDefault(spell, 0))
                .min()
                .orElse(0);
        List<SpellDefinition> leastUsed = usable.stream()
                .filter(spell -> spellUses.getOrDefault(spell, 0) == leastUses)
                .toList();
        return leastUsed.get(getRandom().nextInt(leastUsed.size()));
    }

    /**
     * Spells cast on itself through applySelfBuff; every other spell goes through castOffensive.
     */
    private boolean beneficial(SpellDefinition spell) {
        return switch (spell) {
            case ARCANE_WARD, ARCANE_SURGE, FLAME_BLESSING, MOISTURE, ICE_SHIELD,
                    STATIC_FIELD, GALE_DASH, STONE_ARMOR, REJUVENATION, IRON_WALL,
                    PURIFYING_LIGHT, LIGHTNESS, LIFE_BLESSING, GLIMMER, MUSICAL_INSPIRATION -> true;
            default -> false;
        };
    }

    /**
     * A buff is useful only when its effect is missing or ends within the given ticks, or for the
     * healing spells when health is at most 85% (85 of 100).
     */
    private boolean needsBuff(SpellDefinition spell) {
        return switch (spell) {
            case ARCANE_WARD, ICE_SHIELD, STONE_ARMOR, IRON_WALL ->
                    effectEndsWithin(MobEffects.DAMAGE_RESISTANCE, 60);
            case ARCANE_SURGE ->
                    getHealth() < getMaxHealth() && effectEndsWithin(MobEffects.REGENERATION, 60);
            case FLAME_BLESSING ->
                    effectEndsWithin(MobEffects.FIRE_RESISTANCE, 80);
            case MOISTURE, REJUVENATION, PURIFYING_LIGHT ->
                    getHealth() <= getMaxHealth() * 0.85f;
            case STATIC_FIELD, GALE_DASH, LIGHTNESS ->
                    effectEndsWithin(MobEffects.MOVEMENT_SPEED, 60);
            case LIFE_BLESSING ->
                    effectEndsWithin(MobEffects.REGENERATION, 100)
                            || effectEndsWithin(MobEffects.ABSORPTION, 100);
            case GLIMMER -> effectEndsWithin(MobEffects.INVISIBILITY, 60);
            case MUSICAL_INSPIRATION ->
                    effectEndsWithin(MobEffects.MOVEMENT_SPEED, 60)
                            || effectEndsWithin(MobEffects.DAMAGE_BOOST, 60);
            default -> false;
        };
    }

    /**
     * A missing effect counts as ending, so an absent buff is always wanted.
     */
    private boolean effectEndsWithin(net.minecraft.core.Holder<MobEffect> effect, int ticks) {
        MobEffectInstance instance = getEffect(effect);
        return instance == null || instance.endsWithin(ticks);
    }

    private LivingEntity lockedTarget(ServerLevel level) {
        net.minecraft.world.entity.Entity entity = chargingTarget == null
                ? null : level.getEntity(chargingTarget);
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * 18 blocks (squared 324) is slightly beyond the 16-block casting range, so a target has to
     * flee a little before the charge is lost.
     */
    private boolean validSpellTarget(LivingEntity target) {
        return target != null
                && target.isAlive()
                && !(target instanceof Adventurer)
                && distanceToSqr(target) <= 18.0d * 18.0d;
    }

    /**
     * Charge state is cleared before any check, so every exit leaves the mob idle. An invalid
     * target or failed mana spend costs no cooldown beyond a 20-step retry.
     */
    private void finishSpell(ServerLevel level, LivingEntity target) {
        SpellDefinition spell = chargingSpell;
        chargingSpell = null;
        chargingTarget = null;
        chargeTicks = 0;
        entityData.set(CASTING, false);
        if (spell == null || !validSpellTarget(target) || !ManaData.spendMana(this, spell.manaCost())) {
            spellCooldown = 20;
            return;
        }
        // Success sets a cooldown of at least 30 steps and a 28-step retreat.
        spellCooldown = Math.max(30, spell.cooldownTicks());
        retreatTicks = 28;
        lastSpell = spell;
        spellUses.merge(spell, 1, Integer::sum);
        // The minimum is taken only over spells already in the map; once it reaches 20,
        // subtracting 20 from every count keeps the ordering chooseFairly uses.
        if (spellUses.values().stream().mapToInt(Integer::intValue).min().orElse(0) >= 20) {
            spellUses.replaceAll((known, uses) -> uses - 20);
        }
        net.minecraft.world.phys.Vec3 start = getEyePosition()
                .add(getLookAngle().scale(0.35d));
        net.minecraft.world.phys.Vec3 end = target.getBoundingBox().getCenter();

        boolean beneficial = beneficial(spell);
        // Buff visuals attach to this mob, some attack visuals attach to the target, and -1 leaves
        // the rest unattached; they last 42 ticks for intermediate spells and 28 for others.
        int anchor = beneficial ? getId()
                : attachedVisual(spell) ? target.getId() : -1;
        SpellVisualPayload.send(this, spell, 1, anchor,
                start, beneficial ? getBoundingBox().getCenter() : end,
                spell.isIntermediate() ? 42 : 28);
        if (beneficial) applySelfBuff(spell);
        else castOffensive(spell, target);
        level.playSound(null, blockPosition(), SpellSounds.get("spell_" + spell.visualBase().id()),
                SoundSource.HOSTILE, 0.8f, 0.9f + getRandom().nextFloat() * 0.2f);
    }

    /**
     * Offensive spells whose visual follows the target.
     */
    private boolean attachedVisual(SpellDefinition spell) {
        return switch (spell) {
            case STATIC_FIELD, THORNS, CORROSION, RESONANCE, WATER_PRISON, ICE_COFFIN, PLAGUE -> true;
            default -> false;
        };
    }

    private void applySelfBuff(SpellDefinition spell) {
        switch (spell) {
            case ARCANE_WARD, ICE_SHIELD, STONE_ARMOR, IRON_WALL ->
                    addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                            spell.isIntermediate() ? 400 : 240, 0));
            case ARCANE_SURGE -> addEffect(new MobEffectInstance(MobEffects.REGENERATION, 360, 1));
            case FLAME_BLESSING -> addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600, 0));
            case MOISTURE, REJUVENATION, PURIFYING_LIGHT ->
                    heal(spell == SpellDefinition.REJUVENATION ? 12.0f : 8.0f);
            case STATIC_FIELD -> addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 240, 0));
            case GALE_DASH, LIGHTNESS -> addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 1));
            case LIFE_BLESSING -> {
                addEffect(new MobEffectInstance(MobEffects.REGENERATION, 800, 1));
                addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 800, 1));
            }
            case GLIMMER -> addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 400, 0));
            case MUSICAL_INSPIRATION -> {
                addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 1));
                addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 0));
            }
            default -> {
            }
        }
    }

    /**
     * Damage comes from the table, defaulting to 7. Four spells hit every enemy within 3.5 blocks
     * of the target; the rest hit only the target. A secondary effect (slowness, stun, poison,
     * fire or knockback) follows by spell.
     */
    private void castOffensive(SpellDefinition spell, LivingEntity target) {
        float damage = switch (spell) {
            case FIREBALL, ICE_SPIKE, ELECTRIC_SHOCK, ROCKFALL, SHARP_EDGE, LIGHT_BOLT -> 8.0f;
            case THORNS, WATER_BOLT, WIND_BLADE, POISON_BOLT, SONIC_WAVE -> 6.0f;
            case PYROBLAST, THUNDER_STRIKE, ROCK_ORBS, HOLY_BEAM -> 22.0f;
            case ARCANE_RAY -> 10.0f;
            case WATER_PYTHON, GALE_SLASHES, SHATTERING_SOUND -> 18.0f;
            case SWORD_SUMMON -> 16.0f;
            case ICE_COFFIN, PLAGUE -> 14.0f;
            default -> 7.0f;
        };
        ElementType element = spell.element();
        if (spell == SpellDefinition.PYROBLAST
                || spell == SpellDefinition.THUNDER_STRIKE
                || spell == SpellDefinition.PLAGUE
                || spell == SpellDefinition.SHATTERING_SOUND) {
            for (LivingEntity victim : NewSpellSystem.enemies(this, target.position(), 3.5d)) {
                NewSpellSystem.damage(this, victim, damage, element);
            }
        } else {
            NewSpellSystem.damage(this, target, damage, element);
        }
        switch (spell) {
            case THORNS, WATER_PRISON -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
            case RESONANCE, ELECTRIC_SHOCK, THUNDER_STRIKE -> NewSpellSystem.control(this, target, NewSpellContent.STUN, 40);
            case ICE_COFFIN, ICE_SPIKE -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
            case PLAGUE, POISON_BOLT -> target.addEffect(new MobEffectInstance(MobEffects.POISON, 160, 0));
            case FIREBALL, PYROBLAST -> target.setRemainingFireTicks(80);
            case WATER_BOLT, SONIC_WAVE, WATER_PYTHON, SHATTERING_SOUND -> NewSpellSystem.knock(position(), target, 3.0d);
            default -> {
            }
        }
    }

    /**
     * Sends a stop visual only when a spell is charging; otherwise it just resets the fields, so
     * it can be called at any time.
     */
    private void cancelCharge() {
        if (chargingSpell != null) {
            SpellVisualPayload.send(this, chargingSpell, 3, -1,
                    position(), position(), 1);
        }
        chargingSpell = null;
        chargingTarget = null;
        chargeTicks = 0;
        entityData.set(CASTING, false);
    }

    /**
     * Stops and faces the target even while on cooldown, so it holds its ground between swings.
     */
    private void tickMelee(LivingEntity target) {
        getNavigation().stop();
        getLookControl().setLookAt(target, 30.0f, 30.0f);
        if (meleeCooldown > 0 || !hasLineOfSight(target)) return;

        swing(InteractionHand.MAIN_HAND, true);
        doHurtTarget(target);
        meleeCooldown = MELEE_INTERVAL_TICKS;
    }

    /**
     * The sword copy is placed in hand before the attack so the hit is made with the sword,
     * whatever was held before.
     */
    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity entity) {
        setItemSlot(EquipmentSlot.MAINHAND, sword.copy());
        return super.doHurtTarget(entity);
    }

    @Override
    protected void actuallyHurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        super.actuallyHurt(source, amount);
        // Only real damage counts toward safeToHeal's 100-tick quiet period.
        if (amount > 0.0f) lastDamageTick = tickCount;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Spells are saved as a comma-joined list of ids; item use, charge and tradingPlayers are
        // not saved.
        tag.putString("KnownSpells", knownSpells.stream().map(SpellDefinition::id)
                .collect(java.util.stream.Collectors.joining(",")));
        tag.putInt("SpellLoadoutVersion", spellLoadoutVersion);
        tag.putBoolean("UsedGoldenApple", usedGoldenApple);
        tag.putInt("SpellCooldown", spellCooldown);
        tag.putInt("SupplyCooldown", supplyCooldown);
        tag.putInt("SpeedPotionCooldown", speedPotionCooldown);
        tag.putLong("VillageStayUntil", villageStayUntil);
        if (villageTarget != null) tag.putLong("VillageTarget", villageTarget.asLong());
        if (lastVillage != null) tag.putLong("LastVillage", lastVillage.asLong());
        ListTag trades = new ListTag();
        for (AdventurerTrades.Offer offer : tradeOffers) trades.add(offer.save(registryAccess()));
        tag.put("TradeOffers", trades);
        tag.putLong("TradeRestockAt", tradeRestockAt);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Unknown ids are skipped, and missing keys read as 0, false or empty; a missing version
        // reads as 0, so rollSpells rebuilds the loadout on the next step.
        knownSpells.clear();
        String saved = tag.getString("KnownSpells");
        if (!saved.isBlank()) {
            for (String id : saved.split(",")) {
                SpellDefinition spell = SpellDefinition.byId(id);
                if (spell != null) knownSpells.add(spell);
            }
        }
        spellLoadoutVersion = tag.getInt("SpellLoadoutVersion");
        usedGoldenApple = tag.getBoolean("UsedGoldenApple");
        spellCooldown = tag.getInt("SpellCooldown");
        supplyCooldown = tag.getInt("SupplyCooldown");
        speedPotionCooldown = tag.getInt("SpeedPotionCooldown");
        villageStayUntil = tag.getLong("VillageStayUntil");
        villageTarget = tag.contains("VillageTarget") ? BlockPos.of(tag.getLong("VillageTarget")) : null;
        lastVillage = tag.contains("LastVillage") ? BlockPos.of(tag.getLong("LastVillage")) : null;
        tradeOffers.clear();
        ListTag trades = tag.getList("TradeOffers", Tag.TAG_COMPOUND);
        // At most 10 offers are loaded, and entries that fail to load are skipped.
        for (int i = 0; i < trades.size() && tradeOffers.size() < 10; i++) {
            AdventurerTrades.Offer offer = AdventurerTrades.Offer.load(registryAccess(), trades.getCompound(i));
            if (offer != null) tradeOffers.add(offer);
        }
        tradeRestockAt = tag.getLong("TradeRestockAt");
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * Keeps casting distance: retreats while retreatTicks runs or the target is within 6 blocks,
     * approaches when farther than 10 blocks, on cooldown or out of sight, and otherwise stands
     * still to cast.
     */
    private final class RangedPositionGoal extends Goal {
        RangedPositionGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            // Runs only outside melee range (2 blocks); inside it customServerAiStep handles melee
            // directly.
            return canAct() && target != null && target.isAlive() && distanceToSqr(target) > 4.0d;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 30.0f, 30.0f);
            double distance = distanceToSqr(target);
            if (retreatTicks > 0 || distance < 36.0d) {
                retreatTicks = Math.max(0, retreatTicks - 1);

                // Picks a new escape point up to 10 blocks across and 5 up or down, away from the
                // target, when the path ends or every 8 ticks.
                if (getNavigation().isDone() || tickCount % 8 == 0) {
                    net.minecraft.world.phys.Vec3 away = DefaultRandomPos.getPosAway(
                            Adventurer.this, 10, 5, target.position());
                    if (away != null) getNavigation().moveTo(away.x, away.y, away.z, 1.0d);
                }
            } else if (distance > 100.0d || spellCooldown > 0 || !hasLineOfSight(target)) {
                getNavigation().moveTo(target, 1.0d);
            } else {

                getNavigation().stop();
            }
        }
    }

    /**
     * Walks to a distant village when there is no target and no stay is running; arrival starts a
     * stay of several days.
     */
    private final class VillageTravelGoal extends Goal {
        VillageTravelGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!(level() instanceof ServerLevel serverLevel) || !canAct() || getTarget() != null) return false;
            if (serverLevel.getGameTime() < villageStayUntil) return false;
            // A mob that starts inside a village with no village history treats its own spot as
            // the village and begins a stay there instead of travelling.
            if (villageTarget == null && lastVillage == null && serverLevel.isVillage(blockPosition())) {
                villageTarget = blockPosition().immutable();
                beginVillageStay(serverLevel);
                return false;
            }
            return ensureVillageTarget(serverLevel);
        }

        @Override
        public boolean canContinueToUse() {
            return canUse() && villageTarget != null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            // Drinks a swiftness potion before setting out unless one was drunk recently or speed
            // is already active; while it drinks canAct is false, so the goal stops and is picked
            // again once the drink ends.
            if (speedPotionCooldown <= 0 && !hasEffect(MobEffects.MOVEMENT_SPEED)) {
                beginSupply(5, PotionContents.createItemStack(Items.POTION, Potions.STRONG_SWIFTNESS), 32);
            }
        }

        @Override
        public void tick() {
            if (!(level() instanceof ServerLevel serverLevel) || villageTarget == null) return;
            // Arrival means being within 48 blocks horizontally, or standing inside a village
            // within 64 blocks of the target.
            if (arrivedAtVillage() || serverLevel.isVillage(blockPosition())
                    && blockPosition().closerThan(villageTarget, 64.0d)) {
                beginVillageStay(serverLevel);
                return;
            }
            if (getNavigation().isDone() || tickCount % 20 == 0) {
                net.minecraft.world.phys.Vec3 destination = villageTarget.getCenter();
                // Walks in hops: a point up to 24 blocks across and 8 up or down within a π/3
                // angle toward the village, chosen again every 20 ticks or when the path ends,
                // with a direct path as fallback.
                net.minecraft.world.phys.Vec3 waypoint = DefaultRandomPos.getPosTowards(
                        Adventurer.this, 24, 8, destination, Math.PI / 3.0d);
                if (waypoint != null) {
                    getNavigation().moveTo(waypoint.x, waypoint.y, waypoint.z, 1.0d);
                } else {
                    getNavigation().moveTo(destination.x, destination.y, destination.z, 1.0d);
                }
            }
            setSprinting(getNavigation().isInProgress());
        }
    }
}
