// Stand-in for Minecraft's Player: food, inventory, messages and the tick with the loaders' hooks around it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import standin.GameEvents;
import standin.GameListener;

public abstract class Player extends LivingEntity {
    /** Opens a menu: only a server player has menus opened (this side's does nothing). */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        return java.util.OptionalInt.empty();
    }

    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    /** The stacks the player dropped, as item entities would be in the world. */
    public final java.util.List<ItemStack> dropped = new java.util.ArrayList<>();
    /** The player's statistics (blocks mined...), counted. */
    public final java.util.Map<net.minecraft.stats.Stat<?>, Integer> stats = new java.util.HashMap<>();
    /** The player's own inventory menu, open when no other menu is. */
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        // as an offline-mode server does: the same name is the same player, also after a re-join
        this.uuid = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0D);
    }

    /** How far the attack cooldown has recovered, 0 to 1. */
    public float getAttackStrengthScale(float partialTick) {
        return net.minecraft.util.Mth.clamp((attackStrengthTicker + partialTick) / 12.5F, 0.0F, 1.0F);
    }

    /** Ticks a full attack cooldown takes: 20 over the attack speed (1.6 with a sword: 12.5). */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0D / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0D);
    }

    /** Forge's patch (IForgePlayer): how far the player reaches entities; creative adds 3. */
    public double getEntityReach() {
        double range = getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        return range == 0 ? 0 : range + (isCreative() ? 3 : 0);
    }

    /** Whether the debug screen is reduced for the player (the game rule; never in the stand-in). */
    public boolean isReducedDebugInfo() {
        return false;
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    /** The display name as the loaders worked it out from the name, kept until refreshDisplayName. */
    private Component displayname;

    /** The name others see (vanilla adds the team's colours and a hover card, which the stand-in has not). */
    @Override
    public Component getDisplayName() {
        if (displayname == null) {
            Component name = super.getDisplayName();
            for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
                name = listener.displayName(this, name);
            }
            displayname = name;
        }
        return displayname;
    }

    public GameProfile getGameProfile() {
        return new GameProfile(uuid, name);
    }

    @Override
    public EntityType<?> getType() {
        return EntityType.PLAYER;
    }

    public String getScoreboardName() {
        return name;
    }

    /** The main hand is the selected inventory slot, the off hand its own slot, as in the game. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : slot == EquipmentSlot.OFFHAND ? inventory.offhand.get(0) : super.getItemBySlot(slot);
    }

    /** The inventory's four armour slots. */
    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    /** The selected slot's stack and the off hand's, as the game's player declares them. */
    @Override
    public Iterable<ItemStack> getHandSlots() {
        return java.util.List.of(getMainHandItem(), getOffhandItem());
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.items.set(inventory.selected, stack);
        } else if (slot == EquipmentSlot.OFFHAND) {
            inventory.offhand.set(0, stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** Whether the block drops when the player mines it with the held item. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** Whether the player's items are never used up (creative mode). */
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm arm) {
        mainArm = arm;
    }

    /** Whether it may use the item on that face of the block there: where it may build (adventure mode's may-place-on lists are not here). */
    public boolean mayUseItemAt(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction facing, ItemStack stack) {
        return getAbilities().mayBuild;
    }

    /** Why a player can't sleep in a bed. */
    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE
    }

    /** Lies down in the bed, unless a listener finds a problem (the stand-in's vanilla checks none: time, distance, monsters). */
    public com.mojang.datafixers.util.Either<BedSleepingProblem, net.minecraft.util.Unit> startSleepInBed(net.minecraft.core.BlockPos bed) {
        BedSleepingProblem problem = null;
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            problem = listener.sleepProblem(this, bed, problem);
        }
        if (problem != null) {
            return com.mojang.datafixers.util.Either.left(problem);
        }
        startSleeping(bed);
        return com.mojang.datafixers.util.Either.right(net.minecraft.util.Unit.INSTANCE);
    }

    /** Gets out of bed (the client's Leave Bed, or the night passing with updateLevel). */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) {
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            listener.wokeUp(this, wakeImmediately, updateLevel);
        }
        stopSleeping();
    }

    /** Sends the abilities to the client (the stand-in's client reads the server's player). */
    public void onUpdateAbilities() {
    }

    /** The movement the server knows of this tick (the stand-in: its motion). */
    public net.minecraft.world.phys.Vec3 getKnownMovement() {
        return getDeltaMovement();
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Whether it may change the block there (the server player asks the level: spawn protection, the border). */
    public boolean mayInteract(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return true;
    }

    /** Closes the open menu: back to its own inventory. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public void giveExperienceLevels(int levels) {
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            levels = listener.xpLevelChange(this, levels);
        }
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    /** Experience points: the progress bar fills (or empties) and levels go up (or down) with it. */
    public void giveExperiencePoints(int points) {
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            points = listener.xpChange(this, points);
        }
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0.0F) {
            float left = experienceProgress * getXpNeededForNextLevel();
            boolean hadLevel = experienceLevel > 0;
            giveExperienceLevels(-1);
            experienceProgress = hadLevel ? 1.0F + left / getXpNeededForNextLevel() : 0.0F;
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public boolean isCreative() {
        return false;
    }

    /** A mob's death counts one more mob kill (another player's is not counted here). */
    @Override
    public void awardKillScore(net.minecraft.world.entity.Entity killed, int score, net.minecraft.world.damagesource.DamageSource source) {
        if (!(killed instanceof Player)) {
            awardStat(net.minecraft.stats.Stats.MOB_KILLS);
        }
    }

    /** Counts one more of the statistic. */
    public void awardStat(net.minecraft.stats.Stat<?> stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    /** Plays a sound to this player alone; the stand-in plays no sound. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    private final net.minecraft.world.inventory.PlayerEnderChestContainer enderChestInventory = new net.minecraft.world.inventory.PlayerEnderChestContainer();

    public net.minecraft.world.inventory.PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** How far the player reaches to hit or use an entity. */
    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    /** How far the player reaches to use a block. */
    public double blockInteractionRange() {
        return 4.5;
    }

    /** Throws the stack out of the inventory (the stand-in keeps it in dropped and makes no item entity: null). */
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        dropped.add(stack);
        return null;
    }

    /** 1.20's form; the stand-in keeps the stack in dropped and makes no item entity. */
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        dropped.add(stack);
        return null;
    }

    /** Puts the stack into the inventory; false when it does not all fit. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    public FoodData getFoodData() {
        return foodData;
    }

    /** Sneaking makes a use the secondary one. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** A player's size in every pose: the stand-in keeps only the standing one (the engine's poses size it otherwise). */
    public static final net.minecraft.world.entity.EntityDimensions STANDING_DIMENSIONS = net.minecraft.world.entity.EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);

    @Override
    protected net.minecraft.world.entity.EntityDimensions getDefaultDimensions(net.minecraft.world.entity.Pose pose) {
        return STANDING_DIMENSIONS;
    }

    /** A standing player's, until a size is worked out (refreshDimensions). */
    @Override
    public float getEyeHeight() {
        return dimensions == null ? 1.62F : dimensions.eyeHeight();
    }

    /** Takes the pose the player's state asks for: gliding, crouching (sneaking, not flying) or standing. */
    protected void updatePlayerPose() {
        setPose(isFallFlying() ? net.minecraft.world.entity.Pose.FALL_FLYING
            : isShiftKeyDown() && !abilities.flying ? net.minecraft.world.entity.Pose.CROUCHING : net.minecraft.world.entity.Pose.STANDING);
    }

    public void causeFoodExhaustion(float amount) {
        foodData.addExhaustion(amount);
    }

    public void startFallFlying() {
        setFallFlying(true);
    }

    public void stopFallFlying() {
        setFallFlying(false);
    }

    /**
     * The speed the player digs a block at: the main hand item's (effects are not modelled), then
     * the loaders' hook as Forge's patch adds it; below 0 the block can't be mined.
     */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        float speed = getMainHandItem().getDestroySpeed(state);
        for (GameListener listener : GameEvents.LISTENERS) {
            speed = listener.breakSpeed(this, state, speed, pos);
        }
        return speed;
    }

    /** What moving costs in food, as vanilla: sprinting (not gliding) costs 0.1 exhaustion per metre, in whole centimetres. */
    public void checkMovementStatistics(double dx, double dy, double dz) {
        if (isSprinting() && !isFallFlying()) {
            int centimetres = Math.round((float) Math.sqrt(dx * dx + dz * dz) * 100.0F);
            if (centimetres > 0) {
                causeFoodExhaustion(0.1F * centimetres * 0.01F);
            }
        }
    }

    /** The player uses an entity, unless a loader's listener cancels it: the entity's own use action. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        InteractionResult cancelled = GameEvents.result(l -> l.useEntity(this, level(), hand, entity, null));
        if (cancelled != InteractionResult.PASS) {
            return cancelled;
        }
        // as the game's client does: the use at the point aimed at (its middle) first, then the plain use
        InteractionResult at = entity.interactAt(this, new net.minecraft.world.phys.Vec3(0.0D, entity.getBbHeight() / 2.0D, 0.0D), hand);
        if (at.consumesAction()) {
            return at;
        }
        InteractionResult result = entity.interact(this, hand);
        ItemStack held = getItemInHand(hand);
        // as the game does: where the entity has no use action, the held item may be used on a living one
        return result == InteractionResult.PASS && !held.isEmpty() && entity instanceof net.minecraft.world.entity.LivingEntity living
            ? held.getItem().interactLivingEntity(held, this, living, hand) : result;
    }

    /**
     * The player attacks an entity, unless a loader's listener cancels it: a living target is hurt
     * for the player's attack damage (its attribute, base 1, with the held item's main-hand modifiers, times a critical
     * hit's multiplier; enchantments and the attack charge are the engine's), and the held item hears of a hit that landed.
     */
    public void attack(Entity target) {
        if (GameEvents.result(l -> l.attackEntity(this, level(), InteractionHand.MAIN_HAND, target, null)) != InteractionResult.PASS) {
            return;
        }
        ItemStack held = getMainHandItem();
        // Forge's onPlayerAttackTarget: the held item may take the attack over
        if (!held.isEmpty() && held.getItem().onLeftClickEntity(held, this, target)) {
            return;
        }
        // the player's attack damage attribute, with the held item's main-hand modifiers on it (1.21's, else 1.20's)
        AttributeInstance attack = new AttributeInstance(Attributes.ATTACK_DAMAGE, getAttributeBaseValue(Attributes.ATTACK_DAMAGE));
        getAttribute(Attributes.ATTACK_DAMAGE).getModifiers().forEach(attack::addPermanentModifier);
        java.util.List<AttributeModifier> own = new java.util.ArrayList<>();
        held.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> { if (attribute.value() == Attributes.ATTACK_DAMAGE) own.add(modifier); });
        (own.isEmpty() ? held.getAttributeModifiers(EquipmentSlot.MAINHAND).get(Attributes.ATTACK_DAMAGE) : own).forEach(modifier -> {
            attack.removeModifier(modifier);
            attack.addTransientModifier(modifier);
        });
        double damage = attack.getValue();
        // a critical hit: vanilla's verdict (charged, falling, in the air, not climbing, in water, blind, riding or sprinting, at a living
        // target), which the loaders may change with its multiplier (1.5 for one)
        boolean critical = getAttackStrengthScale(0.5F) > 0.9F && fallDistance > 0.0F && !onGround() && !onClimbable() && !isInWater()
            && !hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS) && !isPassenger() && target instanceof LivingEntity && !isSprinting();
        float[] multiplier = {critical ? 1.5F : 1.0F};
        for (GameListener listener : GameEvents.LISTENERS) {
            critical = listener.criticalHit(this, target, critical, multiplier);
        }
        if (critical) {
            damage *= multiplier[0];
        }
        DamageSource source = level().damageSources().playerAttack(this);
        if (target instanceof LivingEntity living && living.hurt(source, (float) damage)) {
            held.hurtEnemy(living, this);
            held.postHurtEnemy(living, this);
            if (level() instanceof ServerLevel serverLevel) {
                EnchantmentHelper.doPostAttackEffects(serverLevel, target, source);
            }
        } else if (!(target instanceof LivingEntity)) {
            // other entities take the hit their own way (a boat breaks)
            target.hurt(source, (float) damage);
        }
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    /** The later form of displayClientMessage(message, true): a line above the hotbar. */
    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** A player's tick: the loaders' pre hook, the tick itself with food, and the post hook. */
    @Override
    public void tick() {
        GameEvents.fire(l -> l.playerTick(this, false));
        attackStrengthTicker++;
        if (takeXpDelay > 0) {
            takeXpDelay--;
        }
        sleepCounter = isSleeping() ? Math.min(100, sleepCounter + 1) : 0;
        double x = getX();
        double y = getY();
        double z = getZ();
        super.tick();
        checkMovementStatistics(getX() - x, getY() - y, getZ() - z);
        foodData.tick(this);
        cooldowns.tick();
        for (int i = 0; i < getInventory().items.size(); i++) {
            ItemStack stack = getInventory().items.get(i);
            if (!stack.isEmpty()) {
                stack.getItem().inventoryTick(stack, level(), this, i, i == getInventory().selected);
            }
        }
        updatePlayerPose();
        GameEvents.fire(l -> l.playerTick(this, true));
    }

    private net.minecraft.world.entity.Pose forcedPose;

    /** Forge's patch: a pose the player is held in whatever it does (null: none). */
    public void setForcedPose(net.minecraft.world.entity.Pose pose) {
        this.forcedPose = pose;
        if (pose != null) {
            setPose(pose);
        }
    }

    public net.minecraft.world.entity.Pose getForcedPose() {
        return forcedPose;
    }

    // part 003
    /** The view bob (the camera's; the stand-in does not advance it). */
    public float bob;
    public float oBob;

    /** Whether this is the client's own player; a server's players are not. */
    public boolean isLocalPlayer() {
        return false;
    }

    /** Whether the entity is within the player's interaction range, grown by the margin (box to eyes, as vanilla). */
    public boolean canInteractWithEntity(Entity entity, double margin) {
        double range = entityInteractionRange() + margin;
        return entity.getBoundingBox().distanceToSqr(getEyePosition()) < range * range;
    }

    /** Forge's key of the data kept on a player across deaths, inside getPersistentData(). */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    /** Shows critical-hit particles on the target: the client's drawing, nothing to keep here. */
    public void crit(Entity target) {
    }

    /** Whether this player may hurt the other: not on the same team that forbids friendly fire. */
    public boolean canHarmPlayer(Player other) {
        return getTeam() == null || other.getTeam() == null || getTeam() != other.getTeam() || getTeam().isAllowFriendlyFire();
    }

    /** The damage taken from health: what gets through absorption and the loaders (as a living entity's). */
    @Override
    protected void actuallyHurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (!isInvulnerableTo(source)) {
            float dealt = damageThrough(source, amount);
            if (dealt > 0.0F) {
                setHealth(getHealth() - dealt);
                standin.GameEvents.fire(l -> l.livingDamaged(this, source, dealt));
            }
        }
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
    }

    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        super.travel(input);
    }

    /** How fast it flies: its abilities' flying speed, doubled while sprinting. */
    protected float getFlyingSpeed() {
        return getAbilities().flying ? getAbilities().getFlyingSpeed() * (isSprinting() ? 2.0F : 1.0F) : 0.02F;
    }

    /** Drops what it carries at death (the stand-in's players keep it unless a mod drops it). */
    protected void dropEquipment() {
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return super.hurt(source, amount);
    }

    /** Forge's: whether the block is within the player's block reach plus padding, from its eyes to the block's centre. */
    public boolean canReach(net.minecraft.core.BlockPos pos, double padding) {
        double reach = blockInteractionRange() + padding;
        return getEyePosition().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(pos)) < reach * reach;
    }

    // part 090 (nether army)
    /** NeoForge's: opens the menu for a block at the position (the position goes to the client). */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, net.minecraft.core.BlockPos pos) {
        return openMenu(provider);
    }

    /** Adds one to a custom statistic. */
    public void awardStat(net.minecraft.resources.ResourceLocation stat) {
        awardStat(net.minecraft.stats.Stats.CUSTOM.get(stat));
    }

    private int sleepCounter;

    /** Ticks asleep in this sleep, up to 100 (part 059). */
    public int getSleepTimer() {
        return sleepCounter;
    }

    /** Ticks before it picks up experience again. */
    public int takeXpDelay;

    /** The sweep attack's particle and sound (both the engine's). */
    public void sweepAttack() {
    }

    /** Works out the display name again when it is next asked for. */
    public void refreshDisplayName() {
        displayname = null;
    }

    /** The ammunition a bow or crossbow would shoot: an arrow in a hand, else the first in the inventory; a creative player always has one. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem)) {
            return ItemStack.EMPTY;
        }
        for (ItemStack held : new ItemStack[] {getOffhandItem(), getMainHandItem()}) {
            if (held.getItem() instanceof net.minecraft.world.item.ArrowItem) {
                return held;
            }
        }
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            ItemStack stack = getInventory().getItem(i);
            if (stack.getItem() instanceof net.minecraft.world.item.ArrowItem) {
                return stack;
            }
        }
        return getAbilities().instabuild ? new ItemStack(net.minecraft.world.item.Items.ARROW) : ItemStack.EMPTY;
    }
}
