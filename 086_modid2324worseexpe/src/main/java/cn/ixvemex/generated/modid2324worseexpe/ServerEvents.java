package cn.ixvemex.generated.modid2324worseexpe;

import cn.ixvemex.generated.modid2324worseexpe.network.ModNetworking;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server side gameplay event handlers.
 */
public final class ServerEvents {

    /**
     * Stored in each piglin's own persistent data, so the count follows that piglin and not the
     * player.
     */
    private static final String BARTER_COUNT_KEY = "worse_experience:barter_count";
    private static final String CREEPER_TEAM = "worse_experience_sneaky";

    /**
     * Probability that a broken block's drops are lost: {@code 20%}.
     */
    private static final float MINE_BREAK_CHANCE = 0.2f;

    private ServerEvents() {
    }

    // EVENT 1: Invisible creepers.

    @SubscribeEvent
    public static void onEntityJoin(final EntityJoinLevelEvent event) {
        // The scoreboard and effect changes are server side only.
        if (event.getLevel().isClientSide()) {
            return;
        }
        final Entity entity = event.getEntity();

        if (entity instanceof Creeper creeper) {
            // Permanent invisibility.
            creeper.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, false, true));
            // The team makes invisible members visible to one another and turns off collision
            // between them.
            joinSneakyTeam(event.getLevel(), creeper);
        } else if (entity instanceof IronGolem golem) {
            final AttributeInstance reach = golem.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
            // The id check stops the same modifier being added twice, which would fail.
            if (reach != null && !reach.hasModifier(WorseExperience.rl("longer_golem_arms"))) {
                // Transient, so it is added again on every join instead of being saved.
                reach.addTransientModifier(new AttributeModifier(WorseExperience.rl("longer_golem_arms"), 3.0,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        } else if (entity instanceof ServerPlayer player) {
            // Players without a team join the creepers' team, whose members see invisible teammates.
            if (player.getTeam() == null) {
                joinSneakyTeam(event.getLevel(), player);
            }
            // Sent on every join, including dimension changes, so the client's ad state stays
            // current.
            ModNetworking.syncAdState(player);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(final EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Creeper creeper)) {
            return;
        }
        // Take the leaving creeper off its team.
        final var scoreboard = event.getLevel().getServer().getScoreboard();
        // Both checks are needed: removePlayerFromTeam fails when the name is not on any team.
        if (scoreboard.getPlayerTeam(CREEPER_TEAM) != null
                && scoreboard.getPlayersTeam(creeper.getScoreboardName()) != null) {
            scoreboard.removePlayerFromTeam(creeper.getScoreboardName());
        }
    }

    /**
     * Puts the entity on the shared team, creating the team the first time. Members see invisible
     * teammates, never collide and may hurt each other.
     */
    private static void joinSneakyTeam(final Level level, final Entity entity) {
        final var scoreboard = level.getServer().getScoreboard();

        PlayerTeam team = scoreboard.getPlayerTeam(CREEPER_TEAM);
        // The team is created on first use and keeps its settings from then on; later calls only
        // add members.
        if (team == null) {
            team = scoreboard.addPlayerTeam(CREEPER_TEAM);
            team.setSeeFriendlyInvisibles(true);
            team.setCollisionRule(Team.CollisionRule.NEVER);
            team.setAllowFriendlyFire(true);
        }

        scoreboard.addPlayerToTeam(entity.getScoreboardName(), team);
    }

    // Event 2: Longer golem arms.

    /**
     * Gives iron golems the {@code ENTITY_INTERACTION_RANGE} attribute if they lack it, so the
     * reach modifier above has something to modify.
     */
    public static void onAttributeModification(final EntityAttributeModificationEvent event) {
        // Registered without @SubscribeEvent, so it must be hooked up on the mod bus by hand.
        if (!event.has(EntityType.IRON_GOLEM, Attributes.ENTITY_INTERACTION_RANGE)) {
            event.add(EntityType.IRON_GOLEM, Attributes.ENTITY_INTERACTION_RANGE, 3.0);
        }
    }

    // Event 3: Lost drops and the tree curse.

    @SubscribeEvent
    public static void onBlockDrops(final BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }
        final ServerLevel level = event.getLevel();

        // 20%: the drops are lost.
        if (!event.getDrops().isEmpty() && level.getRandom().nextFloat() < MINE_BREAK_CHANCE) {
            event.setCanceled(true);
            HudMessages.send(player, HudMessages.MINE_BROKEN, 0xBFBFBF, 60);
        }

        // 10% on logs: one of three punishments.
        if (event.getState().is(BlockTags.LOGS) && level.getRandom().nextFloat() < 0.10f) {
            // Each punishment has a 1 in 3 chance, so each happens on about 3.3% of logs broken.
            switch (level.getRandom().nextInt(3)) {
                case 0 -> player.hurt(level.damageSources().magic(), 5.0f);
                case 1 -> player.addEffect(new MobEffectInstance(MobEffects.POISON, 20 * 10, 0));
                default -> {
                    // Fill the blocks at the player's feet and head with dirt.
                    final BlockPos feet = player.blockPosition();
                    // setBlockAndUpdate overwrites whatever is there, so the player is buried at
                    // feet and head level.
                    level.setBlockAndUpdate(feet, Blocks.DIRT.defaultBlockState());
                    level.setBlockAndUpdate(feet.above(), Blocks.DIRT.defaultBlockState());
                }
            }
            HudMessages.send(player, HudMessages.NATURE_PUNISHMENT, 0x55FF55, 80);
        }
    }

    // Event 4: Slap fish.

    @SubscribeEvent
    public static void onItemFished(final ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only a catch that contains a fish earns the punishment.
        boolean caughtAFish = false;
        // The loop stops at the first stack that is in the fishes tag.
        for (final ItemStack stack : event.getDrops()) {
            if (stack.is(ItemTags.FISHES)) {
                caughtAFish = true;
                break;
            }
        }
        if (!caughtAFish) {
            return;
        }

        // Fish catches are lost half the time, and the player takes 2 damage.
        if (player.level().getRandom().nextFloat() < 0.50f) {
            // Cancelling the event loses the catch.
            event.setCanceled(true);
            player.hurt(player.level().damageSources().generic(), 2.0f);
            HudMessages.send(player, HudMessages.FISH_SLAP, 0xE0E0E0, 70);
        }
    }

    // Event 5: Endermen cannot ride boats.

    @SubscribeEvent
    public static void onMount(final EntityMountEvent event) {
        // The event fires for dismounting too; only mounting is blocked.
        if (event.isMounting()
                && !event.getLevel().isClientSide()
                && event.getEntityMounting() instanceof EnderMan
                && event.getEntityBeingMounted() instanceof Boat) {
            event.setCanceled(true);
        }
    }

    // Event 6: Endermen smash nearby boats.

    @SubscribeEvent
    public static void onEntityTick(final EntityTickEvent.Post event) {
        final Entity entity = event.getEntity();
        if (!(entity instanceof EnderMan) || entity.level().isClientSide()) {
            return;
        }
        // Once a second, a 40% chance to smash a boat within 10 blocks.
        if (entity.tickCount % 20 != 0 || entity.getRandom().nextFloat() >= 0.40f) {
            return;
        }

        final List<Boat> boats = entity.level().getEntitiesOfClass(Boat.class,
                entity.getBoundingBox().inflate(10.0));
        for (final Boat boat : boats) {
            // The list can still hold a boat discarded earlier in this tick, so those are skipped.
            if (!boat.isRemoved()) {
                smashBoat((ServerLevel) entity.level(), boat);
                // One boat per roll.
                break;
            }
        }
    }

    /**
     * Ejects the passengers, drops the boat (and its chest) as items and removes it.
     */
    private static void smashBoat(final ServerLevel level, final Boat boat) {
        // Passengers are ejected first so they are not removed together with the boat.
        boat.ejectPassengers();

        // Spawned 0.1 above the boat so the item starts above the surface.
        dropLike(level, boat.getX(), boat.getY() + 0.1, boat.getZ(), new ItemStack(boat.getDropItem()));
        if (boat instanceof ChestBoat) {
            dropLike(level, boat.getX(), boat.getY() + 0.1, boat.getZ(), new ItemStack(Items.CHEST));
        }

        level.playSound(null, boat.getX(), boat.getY(), boat.getZ(),
                SoundEvents.WOOD_BREAK, SoundSource.NEUTRAL, 1.0f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        // discard removes the boat without vanilla drops, so the items above are the only ones.
        boat.discard();
    }

    private static void dropLike(final ServerLevel level, final double x, final double y, final double z,
            final ItemStack stack) {
        final ItemEntity item = new ItemEntity(level, x, y, z, stack);
        // The default pickup delay keeps the item from being collected the instant it appears.
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    // Event 7: Piglin second-time barter -- with gold: an angry piglin.

    @SubscribeEvent
    public static void onEntityInteract(final PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getTarget() instanceof Piglin piglin) || piglin.isBaby()) {
            return;
        }
        if (!event.getItemStack().is(Items.GOLD_INGOT)) {
            return;
        }

        // Count gold offers on the piglin itself.
        final CompoundTag data = piglin.getPersistentData();
        // Every right click with gold counts, whether or not a barter happens.
        final int count = data.getInt(BARTER_COUNT_KEY) + 1;
        data.putInt(BARTER_COUNT_KEY, count);

        // From the second offer on, the piglin turns on the player.
        if (count >= 2 && event.getEntity() instanceof ServerPlayer player) {
            piglin.getBrain().setMemory(MemoryModuleType.ANGRY_AT, player.getUUID());
            piglin.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, player);
            piglin.setTarget(player);
        }
    }

    // Event 8: A hot furnace - taking from the result slot burns.

    private record ResultSnapshot(Item item, int count) {
    }

    /** The furnace result slot as last seen, per player. */
    private static final Map<UUID, ResultSnapshot> FURNACE_RESULT = new HashMap<>();

    // Event 9: Vomiting after eating.

    /**
     * Chance that finishing a food makes the player vomit.
     */
    private static final float EAT_FAIL_CHANCE = 0.20f;

    /**
     * Food points lost when vomiting.
     */
    private static final int VOMIT_FOOD_COST = 3;

    /** Every 10 ticks: lava bucket burn, furnace, vomit stench and End checks. */
    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // All the checks below run on the same 10 tick cycle.
        if (player.tickCount % 10 != 0 || !player.isAlive()) {
            return;
        }
        if (carriesLavaBucket(player)) {
            // Repeated every 10 ticks, so a player holding lava stays alight the whole time.
            player.igniteForSeconds(2.0f);
        }
        checkFurnaceTouch(player);
        checkVomitStench(player);
        checkTheEndResonance(player);
    }

    /**
     * Burns a player who takes items out of an open furnace's result slot.
     */
    private static void checkFurnaceTouch(final ServerPlayer player) {
        // Clearing the snapshot when no furnace is open stops a stale count from matching when
        // another furnace is opened.
        if (!(player.containerMenu instanceof AbstractFurnaceMenu)) {
            FURNACE_RESULT.remove(player.getUUID());
            return;
        }

        // Slot 2 is the result slot in the furnace menu.
        final ItemStack result = player.containerMenu.getSlot(2).getItem();
        final int count = result.getCount();
        final ResultSnapshot now = new ResultSnapshot(result.getItem(), count);

        final ResultSnapshot then = FURNACE_RESULT.put(player.getUUID(), now);
        // A first look or a count that stayed the same or grew is not a take.
        if (then == null || then.count() <= count) {
            return;
        }
        // The result stack shrank: either emptied, or fewer of the same item.

        if (count == 0 || then.item() == result.getItem()) {
            player.igniteForSeconds(2.0f);
            HudMessages.send(player, HudMessages.FURNACE_HOT, 0xFFAA00, 40);
        }
    }

    /**
     * Checks the offhand and every inventory slot.
     */
    private static boolean carriesLavaBucket(final ServerPlayer player) {
        if (player.getOffhandItem().is(Items.LAVA_BUCKET)) {
            return true;
        }
        final Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(Items.LAVA_BUCKET)) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onFinishEating(final LivingEntityUseItemEvent.Finish event) {
        // Only items with a food component qualify; potions and other drinks do not.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isFood(event.getItem())) {
            return;
        }
        // Creative players are spared.
        if (player.hasInfiniteMaterials()) {
            return;
        }

        // Most of the time nothing happens.
        if (player.level().getRandom().nextFloat() >= EAT_FAIL_CHANCE) {
            return;
        }

        final FoodData foodData = player.getFoodData();
        // Clamped at 0, so a food level of 2 drops to 0 and not to -1.
        foodData.setFoodLevel(Math.max(foodData.getFoodLevel() - VOMIT_FOOD_COST, 0));

        give(player, new ItemStack(ModItems.VOMIT.get()));
        // 60 ticks of nausea, with the particles hidden.
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0, false, false));

        HudMessages.send(player, HudMessages.VOMIT, 0xA4C63D, 80);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    /**
     * Anything with a {@link DataComponents#FOOD} component counts as food.
     */
    private static boolean isFood(final ItemStack stack) {
        return !stack.isEmpty() && stack.has(DataComponents.FOOD);
    }

    /**
     * Every 100 ticks, carrying vomit anywhere in the inventory causes nausea.
     */
    private static void checkVomitStench(final ServerPlayer player) {
        // player.tickCount is always a multiple of 10 here, so this runs every 100 ticks.
        if (player.tickCount % 100 != 0) {
            return;
        }
        final Inventory inventory = player.getInventory();
        // Stops at the first vomit found, so one stack is enough.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(ModItems.VOMIT.get())) {
                // Lasts a little longer than the 100-tick check interval.
                player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 110, 0, false, false));
                return;
            }
        }
    }

    // Event 10: Heavy hits may cause a serious injury.

    /**
     * Damage above which a single hit can cause an injury.
     */
    private static final float INJURY_DAMAGE_LINE = 8.0f;

    /**
     * Chance of an injury for a hit above the line.
     */
    private static final float INJURY_CHANCE = 0.50f;

    /**
     * Enderman hits needed for resonance.
     */
    private static final int ENDERMAN_HITS_FOR_RESONANCE = 3;

    @SubscribeEvent
    public static void onIncomingDamage(final LivingIncomingDamageEvent event) {
        // Spectators are left out of both the hit count and injuries.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isSpectator()) {
            return;
        }

        // Every third hit from an enderman brings resonance.
        if (event.getSource().getEntity() instanceof EnderMan) {
            final int hits = PlayerFlags.getInt(player, PlayerFlags.ENDERMAN_HITS) + 1;
            // Resets to 0 on the third hit: 0, 1, 2, then resonance and back to 0.
            if (hits >= ENDERMAN_HITS_FOR_RESONANCE) {
                PlayerFlags.setInt(player, PlayerFlags.ENDERMAN_HITS, 0);
                giveResonance(player, HudMessages.RESONANCE_ENDERMAN);
            } else {
                PlayerFlags.setInt(player, PlayerFlags.ENDERMAN_HITS, hits);
            }
        }

        // No new injury while one is active, or for creative players.
        if (player.hasEffect(ModEffects.SERIOUS_INJURY) || player.hasInfiniteMaterials()) {
            return;
        }

        // Strictly more than 8, so a hit of exactly 8.0 never injures.
        if (event.getAmount() > INJURY_DAMAGE_LINE
                && player.level().getRandom().nextFloat() < INJURY_CHANCE) {
            player.addEffect(infiniteInstance(ModEffects.SERIOUS_INJURY));
            HudMessages.send(player, HudMessages.INJURY, 0xFF5555, 120);
        }
    }

    /**
     * Being in the End brings resonance.
     */
    private static void checkTheEndResonance(final ServerPlayer player) {
        // Skipped while the effect is active, so the message is not sent again every 10 ticks.
        if (Level.END.equals(player.level().dimension()) && !player.hasEffect(ModEffects.ENDER_RESONANCE)) {
            giveResonance(player, HudMessages.RESONANCE_END);
        }
    }

    /**
     * Tuned players are immune.
     */
    private static void giveResonance(final ServerPlayer player, final String key) {
        // Tuned players are skipped, but the enderman hit counter is still reset before this call.
        if (PlayerFlags.getBoolean(player, PlayerFlags.ENDER_TUNED)) {
            return;
        }
        player.addEffect(infiniteInstance(ModEffects.ENDER_RESONANCE));
        HudMessages.send(player, key, 0xBB77FF, 120);
    }

    /**
     * An endless, non-ambient instance with visible particles.
     */
    private static MobEffectInstance infiniteInstance(final Holder<MobEffect> effect) {
        // A duration of -1 makes the effect last forever; it ends only when removed.
        return new MobEffectInstance(effect, -1, 0, false, true);
    }

    private static void give(final ServerPlayer player, final ItemStack stack) {
        // When the inventory is full, the rest of the stack drops at the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }
}
