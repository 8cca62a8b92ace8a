/*
 * Connects the mod's features to NeoForge game events: mob spawning and joining a level, ticks,
 * damage, targeting, drops, item pickup, player lifecycle and right-clicks on entities. Zombie
 * spawn outcomes are rolled in FinalizeSpawn and kept as flags in the entity's persistent data.
 * EntityJoinLevel or the post-tick handler later applies them and removes the flag, so each
 * outcome is applied once. Sunburn protection also uses a flag, set in the pre-tick and cleared in
 * the post-tick of the same entity tick. Energy is bought with redstone at 25 per item and capped
 * at 10000. Star shards are routed into ShardData instead of the inventory.
 */
package cn.ixvemex.generated.machinerylegend;

import cn.ixvemex.generated.machinerylegend.client.ClientShards;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;
import cn.ixvemex.generated.machinerylegend.effect.SoulBurnLogic;
import cn.ixvemex.generated.machinerylegend.effect.StarShardCarrierEffect;
import cn.ixvemex.generated.machinerylegend.entity.EmitterEntity;
import cn.ixvemex.generated.machinerylegend.entity.InvasionMobLogic;
import cn.ixvemex.generated.machinerylegend.entity.MachineryEntity;
import cn.ixvemex.generated.machinerylegend.entity.MineTntEntity;
import cn.ixvemex.generated.machinerylegend.entity.MoonlightSensorEntity;
import cn.ixvemex.generated.machinerylegend.entity.SmallEmitterEntity;
import cn.ixvemex.generated.machinerylegend.entity.StarShardCarrier;
import cn.ixvemex.generated.machinerylegend.entity.TntMachineEntity;
import cn.ixvemex.generated.machinerylegend.item.BestiaryItem;
import cn.ixvemex.generated.machinerylegend.item.GhostHelmetItem;
import cn.ixvemex.generated.machinerylegend.item.MechanicalArmItem;
import cn.ixvemex.generated.machinerylegend.item.StarShardItem;
import cn.ixvemex.generated.machinerylegend.player.EnergyData;
import cn.ixvemex.generated.machinerylegend.player.ShardData;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * All members are static and the constructor is private, so the SubscribeEvent methods are reached
 * only by registering the class itself on the event bus.
 */
public final class GameEvents {
    /**
     * Holds one of the helmet byte codes below, written by onFinalizeSpawn and read and removed by
     * applyPendingHelmet.
     */
    private static final String PENDING_HELMET_KEY = "machinery_legend_pending_helmet";
    /**
     * Any code other than 1 to 3, including this one, makes applyPendingHelmet clear the head
     * slot.
     */
    private static final byte NO_HELMET = 0;
    private static final byte LEATHER_HELMET = 1;
    private static final byte IRON_HELMET = 2;
    private static final byte DIAMOND_HELMET = 3;

    /**
     * Set by onEntityTickPre and read and removed by onEntityTick, so it should live for a single
     * tick.
     */
    private static final String SUNBURN_PROTECTION_KEY = "machinery_legend_sunburn_protection";

    private GameEvents() {
    }

    /**
     * The type must be exactly ZOMBIE, HUSK or DROWNED, so Zombie subclasses with their own entity
     * type, such as zombie villagers or zombified piglins, return false even though the instanceof
     * check passes. Invasion guards are excluded first.
     */
    private static boolean isVanillaZombieFamily(final Mob mob) {
        if (!(mob instanceof Zombie zombie) || InvasionMobLogic.isGuard(zombie)) {
            return false;
        }

        final EntityType<?> type = zombie.getType();
        return type == EntityType.ZOMBIE || type == EntityType.HUSK || type == EntityType.DROWNED;
    }

    /**
     * Only records outcomes in persistent data; the helmet and carrier setup are applied later,
     * when the zombie joins the level or on its next post-tick.
     */
    @SubscribeEvent
    public static void onFinalizeSpawn(final FinalizeSpawnEvent event) {
        final Mob mob = event.getEntity();

        if (!isVanillaZombieFamily(mob)) {
            return;
        }

        if (!InvasionMobLogic.shouldRollForCarrier(event.getSpawnType())) {
            return;
        }

        final Zombie zombie = (Zombie) mob;
        // Roughly an 8% chance that the zombie becomes an invasion carrier.
        if (zombie.level().random.nextFloat() < 0.08F) {
            zombie.getPersistentData().putBoolean("machinery_legend_invasion_pending_carrier", true);
        }

        // A byte is written on every spawn that passes the checks, even NO_HELMET. A zombie that
        // rolls no helmet will therefore still have its head slot cleared by applyPendingHelmet.
        zombie.getPersistentData().putByte(PENDING_HELMET_KEY, rollSpawnHelmet(zombie));
    }

    /**
     * Uses one roll against cumulative thresholds: below 0.05 gives diamond (5%), 0.05 to 0.2
     * gives iron (15%), 0.2 to 0.47 gives leather (27%), and the remaining 53% gives none. For
     * example, a roll of 0.3 fails the first two checks and returns LEATHER_HELMET.
     */
    private static byte rollSpawnHelmet(final Zombie zombie) {
        final float roll = zombie.level().random.nextFloat();
        if (roll < 0.05F) {
            return DIAMOND_HELMET;
        }
        if (roll < 0.2F) {
            return IRON_HELMET;
        }
        if (roll < 0.47F) {
            return LEATHER_HELMET;
        }
        return NO_HELMET;
    }

    /**
     * This is a separate roll from the invasion carrier roll in onFinalizeSpawn. It runs on the
     * server for any mob that StarShardCarrier.canCarry accepts, excluding guards, and only for
     * spawn types that shouldRollForCarrier allows.
     */
    @SubscribeEvent
    public static void onStarShardFinalizeSpawn(final FinalizeSpawnEvent event) {
        final Mob mob = event.getEntity();
        if (mob.level().isClientSide()) {
            return;
        }

        if (!StarShardCarrier.canCarry(mob)) {
            return;
        }

        if (InvasionMobLogic.isGuard(mob)) {
            return;
        }

        if (!InvasionMobLogic.shouldRollForCarrier(event.getSpawnType())) {
            return;
        }

        // Roughly a 5% chance. onStarShardJoinLevel turns the pending state into a carrier when
        // the mob's persistent data holds the star-shard pending flag.
        if (mob.getRandom().nextFloat() < 0.05F) {
            StarShardCarrier.markPending(mob);
        }
    }

    /**
     * The key is removed before the helmet is equipped, so the second caller finds nothing and
     * returns early. Both the join handler and the post-tick handler call this method.
     */
    private static void applyPendingHelmet(final Zombie zombie) {
        if (!zombie.getPersistentData().contains(PENDING_HELMET_KEY)) {
            return;
        }

        final byte helmetType = zombie.getPersistentData().getByte(PENDING_HELMET_KEY);
        zombie.getPersistentData().remove(PENDING_HELMET_KEY);

        final ItemStack helmet = switch (helmetType) {
            case LEATHER_HELMET -> new ItemStack(Items.LEATHER_HELMET);
            case IRON_HELMET -> new ItemStack(Items.IRON_HELMET);
            case DIAMOND_HELMET -> new ItemStack(Items.DIAMOND_HELMET);
            default -> ItemStack.EMPTY;
        };

        // The stack replaces whatever was in the head slot, so an empty stack removes any helmet
        // the zombie already had.
        zombie.setItemSlot(EquipmentSlot.HEAD, helmet);
        if (!helmet.isEmpty()) {
            // Helmets from the spawn roll never drop on death.
            zombie.setDropChance(EquipmentSlot.HEAD, 0.0F);
        }
    }

    /**
     * Disk loads are skipped, so only newly added zombies of the three vanilla types get the
     * helmet and carrier setup here.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(final EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) {
            return;
        }

        if (!(event.getLevel() instanceof final ServerLevel serverLevel) || !(event.getEntity() instanceof final Zombie zombie)) {
            return;
        }

        if (!isVanillaZombieFamily(zombie)) {
            return;
        }

        applyPendingHelmet(zombie);

        // The flag is removed before initialisation so the post-tick handler does not initialise
        // the same carrier a second time.
        if (zombie.getPersistentData().getBoolean("machinery_legend_invasion_pending_carrier")) {
            zombie.getPersistentData().remove("machinery_legend_invasion_pending_carrier");
            InvasionMobLogic.initializeCarrier(zombie, serverLevel);
        } else if (InvasionMobLogic.isCarrier(zombie)) {
            InvasionMobLogic.initializeCarrier(zombie, serverLevel);
        }
    }

    /**
     * Runs for every mob on the server. A fresh mob with the pending flag becomes a carrier and
     * returns at once. Other carriers, including ones loaded from disk, have their particles
     * hidden and their flag resynced.
     */
    @SubscribeEvent
    public static void onStarShardJoinLevel(final EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof final Mob mob)) {
            return;
        }

        // A mob loaded from disk with the pending flag still set skips this branch and only
        // reaches the isCarrier check below.
        if (!event.loadedFromDisk() && mob.getPersistentData().getBoolean("machinery_legend_star_shard_pending")) {
            StarShardCarrier.applyCarrier(mob);
            return;
        }

        if (StarShardCarrier.isCarrier(mob)) {
            StarShardCarrier.hideCarrierParticles(mob);
            StarShardCarrier.syncCarrierFlag(mob);
        }
    }

    /**
     * Resyncs the carrier flag whenever a StarShardCarrierEffect instance is added to a mob on the
     * server.
     */
    @SubscribeEvent
    public static void onCarrierEffectAdded(final MobEffectEvent.Added event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof final Mob mob)) {
            return;
        }

        if (event.getEffectInstance().getEffect().value() instanceof StarShardCarrierEffect) {
            StarShardCarrier.syncCarrierFlag(mob);
        }
    }

    /**
     * Runs after every server tick of every living entity and mirrors whether it has the Rebellion
     * and Soul Burn effects into boolean attachments. The short-circuit flag is mirrored only for
     * MachineryEntity.
     */
    @SubscribeEvent
    public static void onVisualFlagSync(final EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }

        if (!(event.getEntity() instanceof final LivingEntity living)) {
            return;
        }

        syncFlag(living, GeneratedMod.REBELLION_FLAG, living.hasEffect(GeneratedMod.REBELLION));
        syncFlag(living, GeneratedMod.SOUL_BURN_FLAG, living.hasEffect(GeneratedMod.SOUL_BURN));

        if (living instanceof final MachineryEntity machinery) {
            syncFlag(machinery, GeneratedMod.SHORT_CIRCUIT_FLAG, machinery.hasEffect(GeneratedMod.SHORT_CIRCUITED));
        }
    }

    /**
     * Compares with the stored value first, so setData is called only when the flag actually
     * changes, not on every tick.
     */
    private static void syncFlag(final LivingEntity entity, final Supplier<AttachmentType<Boolean>> flag, final boolean value) {
        if (entity.getData(flag) != value) {
            entity.setData(flag, value);
        }
    }

    /**
     * Only newly spawned arrows on the server are checked, against the weapon they were fired
     * from, so arrows loaded from disk are never marked here.
     */
    @SubscribeEvent
    public static void onSoulFlameArrowJoinLevel(final EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) {
            return;
        }

        if (!(event.getEntity() instanceof final AbstractArrow arrow)) {
            return;
        }

        if (!SoulBurnLogic.hasSoulFlameArrow(arrow.getWeaponItem(), event.getLevel())) {
            return;
        }

        SoulBurnLogic.markSoulFlameArrow(arrow);
    }

    @SubscribeEvent
    public static void onSoulFlameArrowBurnDamage(final LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (!event.getSource().is(SoulBurnLogic.SOUL_FLAME_ARROW_BURN_DAMAGE)) {
            return;
        }

        // Leaves the victim no invulnerability window after this damage, so later soul-flame burn
        // hits or other hits that arrive in quick succession are not absorbed by the usual hurt
        // cooldown.
        event.setInvulnerabilityTicks(0);
    }

    /**
     * Limits targeting only for rebel mobs that are not machinery. Targeting machinery is never
     * cancelled here. Any other target is allowed only if it is not itself a rebel and
     * RebellionLogic.sameFaction(attacker, target) holds; otherwise the target change is
     * cancelled.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(final LivingChangeTargetEvent event) {
        final LivingEntity attacker = event.getEntity();
        final LivingEntity target = event.getNewAboutToBeSetTarget();

        if (target == null || attacker == target || !(attacker instanceof Mob) || attacker instanceof MachineryEntity) {
            return;
        }

        if (target instanceof MachineryEntity) {
            return;
        }

        if (!RebellionLogic.isRebel(attacker)) {
            return;
        }

        // For example, a rebel trying to target another rebel is cancelled whatever their factions
        // are.
        final boolean allowed = !RebellionLogic.isRebel(target) && RebellionLogic.sameFaction(attacker, target);
        if (!allowed) {
            event.setCanceled(true);
        }
    }

    /**
     * Scales incoming damage for any source while the victim glows: a hit of 4 becomes 6.
     */
    @SubscribeEvent
    public static void onGlowingDamageTaken(final LivingIncomingDamageEvent event) {
        final LivingEntity victim = event.getEntity();
        if (!victim.hasEffect(MobEffects.GLOWING)) {
            return;
        }

        event.setAmount(event.getAmount() * 1.5F);
    }

    /**
     * When a mob dies with Soul Burn, each drop with a smelting recipe is replaced by that
     * recipe's result. Empty stacks, items with no recipe and recipes with an empty result are
     * left unchanged.
     */
    @SubscribeEvent
    public static void onSoulBurnSmeltDrops(final LivingDropsEvent event) {
        final LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }

        if (!entity.hasEffect(GeneratedMod.SOUL_BURN)) {
            return;
        }

        final RecipeManager recipes = entity.level().getRecipeManager();
        for (final ItemEntity drop : event.getDrops()) {
            final ItemStack stack = drop.getItem();
            if (stack.isEmpty()) {
                continue;
            }

            final Optional<RecipeHolder<SmeltingRecipe>> recipe = recipes.getRecipeFor(
                    RecipeType.SMELTING,
                    new SingleRecipeInput(stack),
                    entity.level()
            );

            if (recipe.isEmpty()) {
                continue;
            }

            final ItemStack smelted = recipe.get().value().getResultItem(entity.level().registryAccess());
            if (smelted.isEmpty()) {
                continue;
            }

            // The count comes from the dropped stack, not from the recipe. Three raw items become
            // three smelted ones even if the recipe yields more per item.
            drop.setItem(smelted.copyWithCount(stack.getCount()));
        }
    }

    /**
     * Guards lose every armor drop and take no other handling. A flagged zombie-family carrier
     * ends up with exactly one invasion flag drop: existing flags are removed first, then one is
     * added a quarter block above its feet.
     */
    @SubscribeEvent
    public static void onLivingDrops(final LivingDropsEvent event) {
        final LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }

        if (InvasionMobLogic.isGuard(entity)) {
            event.getDrops().removeIf(drop -> drop.getItem().getItem() instanceof ArmorItem);
            return;
        }

        if (!InvasionMobLogic.isFlaggedZombieFamily(entity) || !InvasionMobLogic.isCarrier(entity)) {
            return;
        }

        event.getDrops().removeIf(drop -> drop.getItem().is(GeneratedMod.INVASION_FLAG.get()));
        final ItemEntity flag = new ItemEntity(
                entity.level(),
                entity.getX(),
                entity.getY() + 0.25D,
                entity.getZ(),
                new ItemStack(GeneratedMod.INVASION_FLAG.get())
        );
        event.getDrops().add(flag);
    }

    /**
     * Each star-shard carrier adds one shard at half its hitbox height. The shard is prepared and
     * the drop sound played before the item is added to the drops.
     */
    @SubscribeEvent
    public static void onStarShardDrops(final LivingDropsEvent event) {
        final LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }

        if (!StarShardCarrier.isCarrier(entity)) {
            return;
        }

        final ItemEntity shard = new ItemEntity(
                entity.level(),
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.5D,
                entity.getZ(),
                new ItemStack(GeneratedMod.STAR_SHARD.get())
        );
        StarShardCarrier.prepareDrop(shard);
        StarShardCarrier.playDropSound(entity.level(), entity.blockPosition());
        event.getDrops().add(shard);
    }

    /**
     * Applies to every star shard item entity that joins a server level, not only drops from
     * carriers.
     */
    @SubscribeEvent
    public static void onStarShardItemJoinLevel(final EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof final ItemEntity item)) {
            return;
        }

        if (item.getItem().is(GeneratedMod.STAR_SHARD.get())) {
            item.setNeverPickUp();
        }
    }

    /**
     * Opens the ghost helmet's per-tick work before the player ticks. The post-tick handler below
     * then runs energy, shards, bestiary and the ghost helmet tick, in that order.
     */
    @SubscribeEvent
    public static void onPlayerTickPre(final PlayerTickEvent.Pre event) {
        GhostHelmetItem.beginTick(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        EnergyData.tick(event.getEntity());
        ShardData.tick(event.getEntity());
        BestiaryItem.tick(event.getEntity());
        GhostHelmetItem.tick(event.getEntity());
    }

    @SubscribeEvent
    public static void onCrownedEatStart(final PlayerInteractEvent.RightClickItem event) {
        final Player player = event.getEntity();
        // Spectators, players with invulnerable abilities (which includes creative mode) and
        // players already using an item are left to vanilla handling.
        if (player.isSpectator() || player.getAbilities().invulnerable || player.isUsingItem()) {
            return;
        }

        if (!GhostHelmetItem.isWorn(player)) {
            return;
        }

        final FoodProperties food = event.getItemStack().getFoodProperties(player);
        // Foods that can always be eaten already bypass the hunger check in vanilla, so they are
        // left alone.
        if (food == null || food.canAlwaysEat()) {
            return;
        }

        // Helmet wearers may start eating even at full hunger; below full, vanilla handles it.
        if (player.getFoodData().getFoodLevel() < 20) {
            return;
        }

        // Use starts directly. Cancelling with SUCCESS stops vanilla item use from running and
        // refusing because hunger is full.
        player.startUsingItem(event.getHand());
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the player's energy and shard counts on login.
        EnergyData.sync(event.getEntity(), 0);
        ShardData.sync(event.getEntity());
    }

    /**
     * No check is made for death versus dimension return, so energy and shards carry over on every
     * clone. Energy is written straight into the new player's persistent data under the energy
     * key.
     */
    @SubscribeEvent
    public static void onClone(final PlayerEvent.Clone event) {
        event.getEntity().getPersistentData().putInt("machinery_legend_energy", EnergyData.get(event.getOriginal()));
        ShardData.copy(event.getOriginal(), event.getEntity());
    }

    /**
     * Redstone flagged as furnace output becomes energy at 25 per item instead of entering the
     * inventory. For example, with 9900 energy and 10 on the ground, (10000 - 9900) / 25 = 4 items
     * are consumed for 100 energy and 6 stay on the ground.
     */
    @SubscribeEvent
    public static void onPickupPre(final ItemEntityPickupEvent.Pre event) {
        if (event.getPlayer().level().isClientSide) {
            return;
        }

        final ItemEntity item = event.getItemEntity();
        final ItemStack stack = item.getItem();
        if (!stack.is(Items.REDSTONE) || !item.getPersistentData().getBoolean("machinery_legend_furnace_redstone")) {
            return;
        }

        final int amount = Math.min(stack.getCount(), (10000 - EnergyData.get(event.getPlayer())) / 25);
        // When energy is within 25 of the cap, the amount is 0 and the method returns before
        // denying pickup. The flagged redstone then goes into the inventory normally.
        if (amount <= 0) {
            return;
        }

        EnergyData.add(event.getPlayer(), amount * 25);
        event.getPlayer().level().playSound(null, event.getPlayer().blockPosition(), GeneratedMod.FURNACE_REDSTONE_PICKUP.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
        stack.shrink(amount);

        if (stack.isEmpty()) {
            item.discard();
        }

        // Pickup into the inventory is denied, so any leftover redstone stays on the ground.
        event.setCanPickup(TriState.FALSE);
    }

    /**
     * Star shards never enter the inventory; ShardData.store decides how many are absorbed. If it
     * stores none, the item stays on the ground with no sound.
     */
    @SubscribeEvent
    public static void onStarShardPickup(final ItemEntityPickupEvent.Pre event) {
        if (event.getPlayer().level().isClientSide) {
            return;
        }

        final ItemEntity item = event.getItemEntity();
        final ItemStack stack = item.getItem();
        if (!stack.is(GeneratedMod.STAR_SHARD.get())) {
            return;
        }

        final Player player = event.getPlayer();
        final int stored = ShardData.store(player, stack.getCount());

        if (stored > 0) {
            stack.shrink(stored);
            player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3F, 1.0F);

            if (stack.isEmpty()) {
                item.discard();
            }
        }

        event.setCanPickup(TriState.FALSE);
    }

    /**
     * Handles plain redstone picked up into the inventory while the mechanical arm is equipped.
     * Furnace-flagged redstone is skipped because onPickupPre already turned it into energy.
     */
    @SubscribeEvent
    public static void onPickup(final ItemEntityPickupEvent.Post event) {
        if (event.getPlayer().level().isClientSide) {
            return;
        }

        final ItemStack stack = event.getOriginalStack();
        if (!MechanicalArmItem.isEquipped(event.getPlayer()) || !stack.is(Items.REDSTONE)) {
            return;
        }

        if (event.getItemEntity().getPersistentData().getBoolean("machinery_legend_furnace_redstone")) {
            return;
        }

        // The amount picked up is the difference between the original and the remaining stack: 64
        // with 14 left gives 50, worth 1250 energy.
        final int amount = stack.getCount() - event.getCurrentStack().getCount();
        // All or nothing: with 9000 energy, 1000 space is less than 1250, so no energy is added
        // and the redstone stays in the inventory.
        if (10000 - EnergyData.get(event.getPlayer()) >= amount * 25) {
            EnergyData.add(event.getPlayer(), amount * 25);
        }
    }

    @SubscribeEvent
    public static void onEntityTickPre(final EntityTickEvent.Pre event) {
        final Entity entity = event.getEntity();
        if (entity.level().isClientSide || !(entity instanceof final Zombie zombie) || !(entity.level() instanceof final ServerLevel serverLevel)) {
            return;
        }

        // Mark zombies that would catch fire from daylight; the flag is cleared and the fire put out after the tick.
        if (zombie.getType() == EntityType.ZOMBIE || zombie.getType() == EntityType.DROWNED) {
            if (!zombie.isOnFire()
                    && !zombie.isInWaterRainOrBubble()
                    && serverLevel.isDay()
                    && zombie.getLightLevelDependentMagicValue() > 0.5F
                    && serverLevel.canSeeSky(zombie.blockPosition())) {
                zombie.getPersistentData().putBoolean(SUNBURN_PROTECTION_KEY, true);
            }
        }
    }

    /**
     * The post-tick applies pending helmets and pending carriers to every Zombie, whatever its
     * type. It also finishes sunburn protection, and for flagged item entities it handles star
     * shard expiry and turning TNT into a mine.
     */
    @SubscribeEvent
    public static void onEntityTick(final EntityTickEvent.Post event) {
        final Entity entity = event.getEntity();
        if (entity.level().isClientSide) {
            return;
        }

        if (entity instanceof final Zombie zombie && entity.level() instanceof final ServerLevel serverLevel) {
            applyPendingHelmet(zombie);

            if (zombie.getPersistentData().getBoolean("machinery_legend_invasion_pending_carrier")) {
                zombie.getPersistentData().remove("machinery_legend_invasion_pending_carrier");
                InvasionMobLogic.initializeCarrier(zombie, serverLevel);
                // Returning here skips the sunburn clear on this tick. The flag survives until the
                // next post-tick, which clears it and any fire.
                return;
            }

            if (zombie.getPersistentData().getBoolean(SUNBURN_PROTECTION_KEY)) {
                zombie.getPersistentData().remove(SUNBURN_PROTECTION_KEY);
                zombie.clearFire();
            }
        }

        if (entity instanceof final ItemEntity item) {
            // A flagged star shard drop is removed once it is 300 ticks old, which is 15 seconds
            // at 20 ticks per second.
            if (item.getPersistentData().getBoolean("machinery_legend_star_shard_drop") && item.getAge() >= 300) {
                item.discard();
                return;
            }

            if (!item.getPersistentData().getBoolean("machinery_legend_mine_tnt_drop") || !item.onGround() || !item.getItem().is(Items.TNT)) {
                return;
            }

            // The mine is created before the ground check. If the block below is not solid, it is
            // never added to the level and the TNT item stays.
            final MineTntEntity mine = GeneratedMod.MINE_TNT.get().create((ServerLevel) item.level());
            if (mine == null) {
                return;
            }

            final BlockPos pos = item.blockPosition();
            if (!item.level().getBlockState(pos.below()).isSolid()) {
                return;
            }

            // The mine takes the item's horizontal position and the Y of the item's block,
            // snapping it to the block surface.
            mine.moveTo(item.getX(), pos.getY(), item.getZ(), 0.0F, 0.0F);
            mine.setPersistenceRequired();
            mine.setEmerged(true);
            // The TNT item is discarded before the mine is added, so the TNT is not present as
            // both an item and a mine.
            item.discard();
            item.level().addFreshEntity(mine);
        }
    }

    /**
     * Sends 64 dust particles with colour (1.0, 0.72, 0.08) and scale 1.35, centred at 52% of the
     * entity's height. They spread 0.85 of its width horizontally and 0.62 of its height
     * vertically, with speed 0.18.
     */
    private static void spawnWakeParticles(final ServerLevel level, final LivingEntity emitter) {
        final DustParticleOptions gold = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.08F), 1.35F);
        final double centerY = emitter.getY() + emitter.getBbHeight() * 0.52D;
        level.sendParticles(gold,
                emitter.getX(),
                centerY,
                emitter.getZ(),
                64,
                emitter.getBbWidth() * 0.85D,
                emitter.getBbHeight() * 0.62D,
                emitter.getBbWidth() * 0.85D,
                0.18D);
    }

    /**
     * Plays the wake effect and removes one glowstone dust unless the player is in creative mode.
     */
    private static void consumeGlowstoneDust(final ServerLevel level, final LivingEntity target, final Player player, final ItemStack stack) {
        spawnWakeParticles(level, target);
        if (!player.isCreative()) {
            stack.shrink(1);
        }
        level.playSound(null, target.blockPosition(), GeneratedMod.SMALL_EMITTER_WAKEUP.get(), SoundSource.PLAYERS, 1.5F, 1.35F);
    }

    /**
     * Reads ClientShards on the client and ShardData on the server. This lets the empty-hand
     * empowerment branch in onEntityInteract be taken on both sides.
     */
    private static boolean hasShard(final Player player) {
        return player.level().isClientSide() ? ClientShards.getCount() > 0 : ShardData.getCount(player) > 0;
    }

    /**
     * Branches are tried in order: glowstone waking, star shard storing, a pass-through for
     * sneaking with an empty hand on a TNT machine in state 0, empty-hand shard empowerment, then
     * nether star empowerment. Side effects run only on the server, but the cancel and its result
     * are set on both sides.
     */
    @SubscribeEvent
    public static void onEntityInteract(final PlayerInteractEvent.EntityInteract event) {
        final Entity target = event.getTarget();
        final Player player = event.getEntity();

        if (event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().is(Items.GLOWSTONE_DUST)
                && (target instanceof SmallEmitterEntity || target instanceof MoonlightSensorEntity)) {
            // A sensor is woken only while day-sleeping and not upgraded. Glowstone on any sensor
            // is still cancelled with SUCCESS, even when nothing happens.
            if (target instanceof final MoonlightSensorEntity sensor) {
                if (!target.level().isClientSide && sensor.isDaySleeping() && !sensor.isUpgraded()) {
                    sensor.wake();
                    consumeGlowstoneDust((ServerLevel) target.level(), sensor, player, event.getItemStack());
                }
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }

            final SmallEmitterEntity emitter = (SmallEmitterEntity) target;
            if (!target.level().isClientSide && emitter.isDaySleeping()) {
                emitter.wake();
                consumeGlowstoneDust((ServerLevel) target.level(), emitter, player, event.getItemStack());
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // No hand or target check is made here, so using a star shard on any entity only tries to
        // store it into a slot. notifyFull runs when nothing was stored.
        if (event.getItemStack().is(GeneratedMod.STAR_SHARD.get())) {
            if (!target.level().isClientSide && StarShardItem.storeIntoSlot(player, event.getItemStack()) <= 0) {
                StarShardItem.notifyFull(player);
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // Returns without cancelling, which leaves the interaction to other handling. This also
        // skips the shard empowerment below for that machine.
        if (event.getItemStack().isEmpty()
                && player.isShiftKeyDown()
                && target instanceof TntMachineEntity tnt
                && tnt.getState() == 0) {
            return;
        }

        // A day-sleeping small emitter or a short-circuited machine refuses with FAIL. Otherwise
        // one shard is consumed (unless in creative) and the machine is empowered.
        if (event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().isEmpty()
                && target instanceof final MachineryEntity machinery
                && hasShard(player)) {
            if (target instanceof SmallEmitterEntity emitter && emitter.isDaySleeping()) {
                event.setCancellationResult(InteractionResult.FAIL);
                event.setCanceled(true);
                return;
            }

            if (machinery.isShortCircuited()) {
                event.setCancellationResult(InteractionResult.FAIL);
                event.setCanceled(true);
                return;
            }

            if (!target.level().isClientSide) {
                if (!player.isCreative()) {
                    ShardData.consume(player);
                }
                machinery.triggerEmpowered();
                target.level().playSound(null, target.blockPosition(), GeneratedMod.EVOCATION.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
            }

            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // Nether star empowerment has the same refusals plus a cooldown check. The star itself is
        // not consumed; instead a cooldown of 600 ticks (30 seconds) is set for players not in
        // creative.
        if (event.getHand() != InteractionHand.MAIN_HAND
                || !event.getItemStack().is(Items.NETHER_STAR)
                || !(target instanceof final MachineryEntity machinery)) {
            return;
        }

        if (target instanceof SmallEmitterEntity emitter && emitter.isDaySleeping()) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        if (machinery.isShortCircuited()) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        if (!player.isCreative() && player.getCooldowns().isOnCooldown(Items.NETHER_STAR)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        if (!target.level().isClientSide) {
            // EmitterEntity targets use their own triggerEmpowered; every other machine uses the
            // MachineryEntity one.
            if (target instanceof final EmitterEntity emitter) {
                emitter.triggerEmpowered();
            } else {
                machinery.triggerEmpowered();
            }
            target.level().playSound(null, target.blockPosition(), GeneratedMod.EVOCATION.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
            if (!player.isCreative()) {
                player.getCooldowns().addCooldown(Items.NETHER_STAR, 600);
            }
        }

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
