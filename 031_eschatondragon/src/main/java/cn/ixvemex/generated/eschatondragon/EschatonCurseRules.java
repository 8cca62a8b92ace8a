/*
 * Applies nine named curses to players while EschatonPassives reports their ward active, each with
 * a normal effect and a reversed one chosen by EschatonCurses.isReversed. One instance on the
 * NeoForge event bus handles per-player ticks, which keep transient attribute modifiers in place
 * and refresh short effects. It also handles gameplay events that cancel, scale or change
 * mounting, taming, fishing, trading, pickup, experience, spawn setting, sleep, eating and drops.
 * Per-player state lives in the curse flag tag through the typed helpers at the end. Two static
 * collections carry state between events: tossed items awaiting removal, and players whose respawn
 * still needs handling.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class EschatonCurseRules {
    /**
     * Used with ADD_MULTIPLIED_BASE, so jump strength becomes base plus base times -0.42, which is
     * 58% of the base value.
     */
    private static final double JUMP_LOCK_AMOUNT = -0.42;
    /**
     * Reversed origin adds 30% of base movement speed.
     */
    private static final double ORIGIN_SPEED_BONUS = 0.30;
    /**
     * Added to the ridden mount's base movement speed while solitude is reversed; dismount and
     * release remove it.
     */
    private static final double MOUNT_SPEED_BONUS = 0.20;
    /** +30% base health and damage on pets tamed while solitude is reversed. */
    private static final double PET_BONUS = 0.30;
    /** Movement speed penalty while sloth is not reversed. */
    private static final double SLOTH_SPEED_PENALTY = -0.50;
    /** Attack speed bonus while the mania window lasts. */
    private static final double MANIA_ATTACK_BONUS = 0.05;
    /**
     * Effects are refreshed every tenth tick but last forty, so they never lapse between refreshes
     * while their condition holds.
     */
    private static final int SLOW_INTERVAL = 10;
    private static final int EFFECT_TICKS = 40;
    /**
     * Stored as an absolute game time in the flag tag, not as a countdown.
     */
    private static final int SNATCH_COOLDOWN = 200;
    /**
     * Inflates the player's bounding box by eight blocks on every side, so the search area is a
     * box rather than a sphere.
     */
    private static final double SNATCH_RADIUS = 8.0;
    /** Ticks before an item tossed under abandonment vanishes. */
    private static final int ABANDON_TICKS = 100;
    /**
     * Scattered respawns land up to 1000 blocks from the shared spawn on each horizontal axis.
     */
    private static final int RESPAWN_OFFSET = 1000;
    /**
     * Length of the rally effect in ticks; cast to int when the effect is created.
     */
    private static final long RALLY_TICKS = 3600;
    /**
     * Length of the mania window in game ticks, counted from waking.
     */
    private static final long MANIA_TICKS = 36000;
    /**
     * Fixed modifier ids let set and clear add, update or remove exactly one modifier per purpose,
     * so repeated ticks never stack copies.
     */
    private static final ResourceLocation JUMP_LOCK = loc("eschaton_origin_jump_lock");
    private static final ResourceLocation ORIGIN_SPEED = loc("eschaton_origin_speed");
    private static final ResourceLocation SLOTH_SPEED = loc("eschaton_sloth_speed");
    private static final ResourceLocation MOUNT_SPEED = loc("eschaton_solitude_mount_speed");
    private static final ResourceLocation PET_HEALTH = loc("eschaton_solitude_pet_health");
    private static final ResourceLocation PET_DAMAGE = loc("eschaton_solitude_pet_damage");
    private static final ResourceLocation MANIA_ATTACK = loc("eschaton_mania_attack_speed");
    /**
     * Keys in the player's curse flag tag, read and written through the typed helpers below.
     */
    private static final String MANIA_UNTIL = "eschaton_mania_until";
    private static final String SNATCH_READY = "eschaton_snatch_ready";
    private static final String RALLY_PENDING = "eschaton_rally_pending";
    private static final String SCATTER_PENDING = "eschaton_scatter_pending";
    private static final String DEATH_DIMENSION = "eschaton_death_dim";
    private static final String DEATH_X = "eschaton_death_x";
    private static final String DEATH_Y = "eschaton_death_y";
    private static final String DEATH_Z = "eschaton_death_z";
    /**
     * FIREPROOF_OFF lives on the player's flags; FIREPROOF_TAG lives on an item entity's
     * persistent data.
     */
    private static final String FIREPROOF_OFF = "eschaton_fireproof_off";
    private static final String FIREPROOF_TAG = "eschaton_fireproof";
    /**
     * Filled by toss and swept by serverTick; held only in memory, so pending records are lost
     * when the server stops.
     */
    private static final List<Abandoned> ABANDONED = new ArrayList<>();
    /**
     * Filled by respawn and drained by the next tick for that player.
     */
    private static final Set<UUID> PENDING_RESPAWN = new HashSet<>();

    /**
     * Only register creates an instance, which is needed because the event handlers are instance
     * methods.
     */
    private EschatonCurseRules() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.register(new EschatonCurseRules());
    }

    /**
     * All modifier ids share the "eschaton_dragon" namespace.
     */
    private static ResourceLocation loc(String value) {
        return ResourceLocation.fromNamespaceAndPath("eschaton_dragon", value);
    }

    // ---- ticking sins ----

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        // Only the server-side player is handled, so attribute and effect changes are made once,
        // on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs before the ward check so a pending respawn outcome is applied to the new body
        // even when the ward is no longer active.
        if (PENDING_RESPAWN.remove(player.getUUID())) {
            // Consumes the UUID, so the rally or scatter outcome runs at most once per respawn.
            afterRespawn(player);
        }
        // With no ward, the transient modifiers are removed each tick. Effects already given
        // simply run out, and permanent pet modifiers stay.
        if (!EschatonPassives.isWardActive(player)) {
            release(player);
            return;
        }

        // True when the player's own tick counter is a multiple of ten, for example ticks 0, 10
        // and 20. Each player therefore refreshes on its own phase.
        boolean slow = player.tickCount % SLOW_INTERVAL == 0;
        // Origin and sloth both change movement speed under separate ids, so both modifiers can
        // apply at once. Normal sloth alone gives -50%; reversed origin with normal sloth gives
        // +30% and -50% of base.
        origin(player, slow);
        solitude(player, slow);
        sloth(player, slow);
        mania(player);
        // Effect-only sins run on the slow cadence, which also limits how often snatch checks
        // sneaking.
        if (slow) {
            repulsion(player);
            gluttony(player);
            snatch(player);
        }
    }

    /**
     * Removes every transient modifier this class sets on the player. It also removes the mount
     * bonus from the current vehicle; a mount left earlier already lost it in dismount.
     */
    private void release(ServerPlayer player) {
        clear(player, Attributes.JUMP_STRENGTH, JUMP_LOCK);
        clear(player, Attributes.MOVEMENT_SPEED, ORIGIN_SPEED);
        clear(player, Attributes.MOVEMENT_SPEED, SLOTH_SPEED);
        clear(player, Attributes.ATTACK_SPEED, MANIA_ATTACK);
        if (player.getVehicle() instanceof LivingEntity mount) {
            clear(mount, Attributes.MOVEMENT_SPEED, MOUNT_SPEED);
        }
    }

    /**
     * Only the reversed case acts here. Normal solitude is enforced by cancelling the mount in the
     * mount handler, so a player who is not riding gets nothing.
     */
    private void solitude(ServerPlayer player, boolean slow) {
        boolean inverted = EschatonCurses.isReversed(player, "solitude");
        if (inverted && player.getVehicle() instanceof LivingEntity mount) {
            // Reversed: a faster mount, plus resistance and regeneration while riding.
            set(mount, Attributes.MOVEMENT_SPEED, MOUNT_SPEED, MOUNT_SPEED_BONUS);
            if (slow) {
                // Amplifiers are zero-based: 3 is Resistance IV and 2 is Regeneration III. The
                // flags mean not ambient, no particles and icon shown.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, EFFECT_TICKS, 3, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, EFFECT_TICKS, 2, false, false, true));
            }
            return;
        }
    }

    /** Reversed: jump boost and extra speed; otherwise jumping is locked and sprinting stopped. */
    private void origin(ServerPlayer player, boolean slow) {
        // Reversed: the jump lock is removed before the speed bonus is set, so a player who
        // switches mid-session loses the lock on the next tick.
        if (EschatonCurses.isReversed(player, "origin")) {
            clear(player, Attributes.JUMP_STRENGTH, JUMP_LOCK);
            set(player, Attributes.MOVEMENT_SPEED, ORIGIN_SPEED, ORIGIN_SPEED_BONUS);
            if (slow) {
                player.addEffect(new MobEffectInstance(MobEffects.JUMP, EFFECT_TICKS, 1, false, false, true));
            }
            return;
        }
        set(player, Attributes.JUMP_STRENGTH, JUMP_LOCK, JUMP_LOCK_AMOUNT);
        clear(player, Attributes.MOVEMENT_SPEED, ORIGIN_SPEED);
        // Sprinting is cleared on every tick, because the client can start sprinting again at any
        // time.
        if (player.isSprinting()) {
            player.setSprinting(false);
        }
    }

    /**
     * Normal sloth stacks an attribute penalty of half the base speed with a Slowness II effect.
     * Reversed sloth removes both and instead rewards speed in outgoingMultiplier.
     */
    private void sloth(ServerPlayer player, boolean slow) {
        if (!EschatonCurses.isReversed(player, "sloth")) {
            set(player, Attributes.MOVEMENT_SPEED, SLOTH_SPEED, SLOTH_SPEED_PENALTY);
            if (slow) {
                // -30% move speed as a second layer of the slowdown.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EFFECT_TICKS, 1, false, false, true));
            }
            return;
        }
        clear(player, Attributes.MOVEMENT_SPEED, SLOTH_SPEED);
    }

    /** Attack speed bonus while the mania window started on waking is still running. */
    private void mania(ServerPlayer player) {
        // An absent key reads as 0, so a player who never woke under reversed mania is never
        // active. The comparison uses absolute game time.
        boolean active = longFlag(player, MANIA_UNTIL) > player.level().getGameTime();
        if (!active) {
            // The bonus is removed on the first tick after the window ends, so nothing needs to
            // schedule its expiry.
            clear(player, Attributes.ATTACK_SPEED, MANIA_ATTACK);
            return;
        }
        set(player, Attributes.ATTACK_SPEED, MANIA_ATTACK, MANIA_ATTACK_BONUS);
    }

    /** Outgoing damage multiplier for one hit: reversed sloth scales with ground speed,
     *  bright light halves hits (or adds 5% with repulsion reversed), +5% while rallying. */
    static float outgoingMultiplier(Player attacker) {
        // Factors multiply together. For example, a speed of 0.19 gives ratio 0.5 and 1.25x;
        // bright light with repulsion not reversed halves that to 0.625x; rally then makes it
        // 0.65625x. No ward check is made in this method.
        float multiplier = 1.0F;
        if (EschatonCurses.isReversed(attacker, "sloth")) {
            Vec3 motion = attacker.getKnownMovement();
            // Only horizontal motion counts, so falling or jumping does not raise the bonus.
            double speed = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            // 0.08 .. 0.30 blocks per tick maps to 1.0x .. 1.5x.
            double ratio = Math.max(0.0, Math.min(1.0, (speed - 0.08) / 0.22));
            multiplier *= (float) (1.0 + ratio * 0.5);
        }
        // Raw brightness runs from 0 to 15 and takes the brighter of sky and block light; 8 or
        // more counts as bright.
        if (attacker.level().getMaxLocalRawBrightness(attacker.blockPosition()) > 7) {
            multiplier *= EschatonCurses.isReversed(attacker, "repulsion") ? 1.05F : 0.5F;
        }
        if (attacker.hasEffect(GeneratedMod.RALLY)) {
            multiplier *= 1.05F;
        }
        return multiplier;
    }

    /**
     * Incoming damage multiplier while the rally effect is active.
     */
    static float incomingMultiplier(Player victim) {
        // Rally lets through 70% of incoming damage; without it the multiplier is neutral.
        return victim.hasEffect(GeneratedMod.RALLY) ? 0.7F : 1.0F;
    }

    private void repulsion(ServerPlayer player) {
        boolean inverted = EschatonCurses.isReversed(player, "repulsion");
        if (player.level().getMaxLocalRawBrightness(player.blockPosition()) > 7
                && !(inverted && player.hasEffect(MobEffects.REGENERATION))) {
            player.addEffect(new MobEffectInstance(inverted ? MobEffects.REGENERATION : MobEffects.WEAKNESS,
                    EFFECT_TICKS, inverted ? 1 : 0, false, false, true));
        }
        if (player.isUnderWater()) {
            player.addEffect(new MobEffectInstance(inverted ? MobEffects.DOLPHINS_GRACE : MobEffects.DIG_SLOWDOWN,
                    EFFECT_TICKS, 0, false, false, true));
        }
    }

    /** Constant hunger unless reversed; a low food level brings mining fatigue, or resistance when reversed. */
    private void gluttony(ServerPlayer player) {
        // Hunger applies all the time when not reversed. The low-food check runs in both states; a
        // food level of 0 to 5 out of 20 counts as low.
        boolean inverted = EschatonCurses.isReversed(player, "gluttony");
        if (!inverted) {
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, EFFECT_TICKS, 0, false, false, true));
        }
        if (player.getFoodData().getFoodLevel() < 6) {
            player.addEffect(new MobEffectInstance(inverted ? MobEffects.DAMAGE_RESISTANCE : MobEffects.DIG_SLOWDOWN,
                    EFFECT_TICKS, 0, false, false, true));
        }
    }

    /** Sneaking with avarice reversed pulls all nearby items toward the player, then waits out a cooldown. */
    private void snatch(ServerPlayer player) {
        // Needs reversed avarice and sneaking on a slow tick; anything else returns without
        // touching the cooldown.
        if (!(EschatonCurses.isReversed(player, "avarice") && player.isShiftKeyDown())) {
            return;
        }
        long time = player.level().getGameTime();
        // With the cooldown set at game time 5000, the next pull can happen at 5200 or later.
        if (longFlag(player, SNATCH_READY) > time) {
            return;
        }
        setLongFlag(player, SNATCH_READY, time + SNATCH_COOLDOWN);
        // The isAlive filter skips items already removed this tick.
        for (ItemEntity item : player.serverLevel().getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(SNATCH_RADIUS), Entity::isAlive)) {
            // Aims half a block above the player's feet, so items head toward the body rather than
            // the ground.
            Vec3 toward = player.position().add(0.0, 0.5, 0.0).subtract(item.position());
            double distance = toward.length();
            // Items practically on the player are skipped, because scaling by 0.35 / distance
            // would blow up as distance nears zero.
            if (distance < 0.1) {
                continue;
            }
            // Dividing by distance gives a speed of 0.35 blocks per tick toward the player,
            // whatever the distance. A pickup delay of 0 lets the items be collected at once.
            item.setDeltaMovement(toward.scale(0.35 / distance));
            item.setPickUpDelay(0);
        }
    }

    // ---- solitude: mounts and taming ----

    @SubscribeEvent
    public void mount(EntityMountEvent event) {
        // Only mounting by a server player is checked; dismounts and other riders pass through.
        if (!event.isMounting() || !(event.getEntityMounting() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (EschatonCurses.isReversed(player, "solitude")) {
            return; // reversed: riding is allowed
        }
        // Normal solitude forbids riding anything.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void dismount(EntityMountEvent event) {
        // Runs for every dismount, whatever the rider or ward state; clear does nothing if the
        // bonus is absent.
        if (!event.isDismounting()) {
            return;
        }
        if (event.getEntityBeingMounted() instanceof LivingEntity mount) {
            // Drop the ride speed bonus from the mount.
            clear(mount, Attributes.MOVEMENT_SPEED, MOUNT_SPEED);
        }
    }

    /** Feeding a wild tamable animal fails, unless solitude is reversed: then it is tamed at once and buffed. */
    @SubscribeEvent
    public void tame(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        // The held item must be the animal's food, a bone for a wolf, or an item in the
        // parrot_food tag for a parrot; anything else leaves vanilla behaviour alone.
        if (!(event.getTarget() instanceof Animal animal) || !(animal.isFood(event.getItemStack())
                || animal instanceof Wolf && event.getItemStack().is(Items.BONE)
                || animal instanceof Parrot
                        && event.getItemStack().is(ItemTags.create(ResourceLocation.withDefaultNamespace("parrot_food"))))) {
            return;
        }
        // Only untamed tamable animals and untamed horses count. Already tamed pets can still be
        // fed normally.
        boolean tamable = (animal instanceof TamableAnimal tame && !tame.isTame())
                || (animal instanceof AbstractHorse horse && !horse.isTamed());
        if (!tamable) {
            return;
        }
        // The event is cancelled in both states, so vanilla's random taming never runs. Normal
        // solitude reports failure; reversed solitude tames instantly.
        event.setCanceled(true);
        if (!EschatonCurses.isReversed(player, "solitude")) {
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        // Reversed: the animal is tamed, kept from despawning and buffed, and one item is used up
        // unless the player is in creative mode.
        event.setCancellationResult(InteractionResult.SUCCESS);
        forceTame(animal, player);
        animal.setPersistenceRequired();
        buffPet(animal);
        if (!player.isCreative()) {
            event.getItemStack().shrink(1);
        }
    }

    /**
     * Horses are not TamableAnimal, so their tamed flag and owner UUID are set directly.
     */
    private static void forceTame(Animal animal, ServerPlayer player) {
        if (animal instanceof TamableAnimal tame) {
            tame.tame(player);
        } else if (animal instanceof AbstractHorse horse) {
            horse.setTamed(true);
            horse.setOwnerUUID(player.getUUID());
        }
    }

    /** +30% max health and attack damage, baked in forever. */
    private static void buffPet(Animal animal) {
        // Both modifiers add 30% of the base value; for example a base max health of 20 becomes
        // 26. Health is then filled to the new maximum.
        permanent(animal, Attributes.MAX_HEALTH, PET_HEALTH);
        permanent(animal, Attributes.ATTACK_DAMAGE, PET_DAMAGE);
        animal.setHealth(animal.getMaxHealth());
    }

    /**
     * A missing attribute, such as attack damage on an animal without it, is skipped. So is an
     * existing modifier with the same id, so taming twice never stacks the bonus.
     */
    private static void permanent(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null || instance.getModifier(id) != null) {
            return;
        }
        instance.addPermanentModifier(new AttributeModifier(id, PET_BONUS,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    // ---- paranoia: fishing, trading and catches ----

    @SubscribeEvent
    public void fishing(PlayerInteractEvent.RightClickItem event) {
        // Normal paranoia blocks casting a rod unless it is raining at the player's block; vanilla
        // counts a covered block as dry.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (EschatonCurses.isReversed(player, "paranoia")) {
            return;
        }
        if (!(event.getItemStack().getItem() instanceof FishingRodItem)) {
            return;
        }
        // Fishing is only allowed in the rain.
        if (player.level().isRainingAt(player.blockPosition())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /**
     * AbstractVillager covers villagers and wandering traders, so every right-click on them is
     * refused under normal paranoia.
     */
    @SubscribeEvent
    public void trade(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (EschatonCurses.isReversed(player, "paranoia")) {
            return;
        }
        if (!(event.getTarget() instanceof AbstractVillager)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /** Reversed paranoia: your catches are doubled. */
    @SubscribeEvent
    public void fished(ItemFishedEvent event) {
        // With reversed paranoia each non-empty caught stack has its count doubled in place.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (!EschatonCurses.isReversed(player, "paranoia")) {
            return;
        }
        for (ItemStack drop : event.getDrops()) {
            if (!drop.isEmpty()) {
                drop.setCount(drop.getCount() * 2);
            }
        }
    }

    // ---- avarice: pickup and experience ----

    @SubscribeEvent
    public void pickup(ItemEntityPickupEvent.Pre event) {
        // Normal avarice refuses pickup unless the player is sneaking; reversed avarice always
        // allows it.
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (EschatonCurses.isReversed(player, "avarice")) {
            return;
        }
        if (player.isShiftKeyDown()) {
            return;
        }
        // TriState.FALSE forces the refusal regardless of vanilla's pickup checks.
        event.setCanPickup(TriState.FALSE);
    }

    @SubscribeEvent
    public void xp(PlayerXpEvent.XpChange event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        int amount = event.getAmount();
        if (amount <= 0) {
            return;
        }
        float factor = EschatonCurses.isReversed(player, "avarice") ? 1.5F : 0.5F;
        event.setAmount(Math.round(amount * factor));
    }

    // ---- origin's scattering ----

    @SubscribeEvent
    public void setSpawn(PlayerSetSpawnEvent event) {
        // Normal origin cancels every spawn point change, so respawn keeps the old point.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (!EschatonCurses.isReversed(player, "origin")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void death(LivingDeathEvent event) {
        // Stores the death dimension and position for /eschaton return. It also sets one pending
        // flag, chosen by the origin state at the moment of death, which afterRespawn reads.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        setStringFlag(player, DEATH_DIMENSION, player.level().dimension().location().toString());
        setDoubleFlag(player, DEATH_X, player.getX());
        setDoubleFlag(player, DEATH_Y, player.getY());
        setDoubleFlag(player, DEATH_Z, player.getZ());
        if (EschatonCurses.isReversed(player, "origin")) {
            setFlag(player, RALLY_PENDING);
        } else {
            setFlag(player, SCATTER_PENDING);
        }
    }

    @SubscribeEvent
    public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End is not a death respawn, so it is ignored. Other respawns are only
        // queued, and the next player tick acts on them.
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PENDING_RESPAWN.add(player.getUUID());
    }

    /** Runs on the first player tick after a respawn: grants the rally effect or scatters the player. */
    private static void afterRespawn(ServerPlayer player) {
        // Each flag is removed before its action runs, so the outcome happens once even if the
        // action triggers further events.
        if (flag(player, RALLY_PENDING)) {
            flags(player).remove(RALLY_PENDING);
            player.addEffect(new MobEffectInstance(GeneratedMod.RALLY, (int) RALLY_TICKS, 0, false, true, true));
        }
        if (flag(player, SCATTER_PENDING)) {
            flags(player).remove(SCATTER_PENDING);
            respawnFarAway(player);
        }
    }

    private static void respawnFarAway(ServerPlayer player) {
        // Makes up to eight random tries. nextInt(2001) - 1000 gives offsets from -1000 to 1000. A
        // column is accepted when its surface is more than one block above the world's minimum
        // height, which rejects empty void columns.
        if (player.getServer() == null) {
            return;
        }
        ServerLevel overworld = player.getServer().overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        for (int i = 0; i < 8; i++) {
            int x = spawn.getX() + overworld.random.nextInt(RESPAWN_OFFSET * 2 + 1) - RESPAWN_OFFSET;
            int z = spawn.getZ() + overworld.random.nextInt(RESPAWN_OFFSET * 2 + 1) - RESPAWN_OFFSET;
            int y = surfaceY(overworld, x, z);
            if (y > overworld.getMinBuildHeight() + 1) {
                player.teleportTo(overworld, x + 0.5, y, z + 0.5, Set.of(), player.getYRot(), player.getXRot());
                return;
            }
        }
        // If all tries fail, the player lands on the surface above the shared spawn.
        player.teleportTo(overworld, spawn.getX() + 0.5, surfaceY(overworld, spawn.getX(), spawn.getZ()),
                spawn.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot());
    }

    private static int surfaceY(ServerLevel level, int x, int z) {
        // Loads the chunk first so the heightmap reflects real terrain. Shifting by 4 turns block
        // coordinates into chunk coordinates, so block 17 is chunk 1 and block -1 is chunk -1.
        level.getChunk(x >> 4, z >> 4);
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    // ---- mania: sleep ----

    @SubscribeEvent
    public void sleep(CanPlayerSleepEvent event) {
        // Normal mania blocks sleep, but only when no other reason is already set, so vanilla's
        // own reason is kept.
        ServerPlayer player = event.getEntity();
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (EschatonCurses.isReversed(player, "mania")) {
            return; // reversed: sleeping is allowed
        }
        if (event.getProblem() == null) {
            event.setProblem(Player.BedSleepingProblem.NOT_POSSIBLE_HERE);
        }
    }

    @SubscribeEvent
    public void wakeUp(PlayerWakeUpEvent event) {
        // Only reversed mania grants the wake-up reward; normal mania never lets the player sleep
        // in the first place.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (!EschatonCurses.isReversed(player, "mania")) {
            return;
        }
        // Waking clears harmful effects and starts the mania window.
        for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                player.removeEffect(effect.getEffect());
            }
        }
        // The window is an absolute end time read each tick by mania. The message goes to the
        // action bar.
        setLongFlag(player, MANIA_UNTIL, player.level().getGameTime() + MANIA_TICKS);
        player.displayClientMessage(Component.translatable("eschaton_dragon.message.mania"), true);
    }

    // ---- gluttony's reversal ----

    @SubscribeEvent
    public void eat(LivingEntityUseItemEvent.Finish event) {
        // Reversed gluttony adds 30% of the food's saturation, capped at the current food level.
        // For example, saturation 6.0 gives 1.8; with saturation 15 and food level 16, the result
        // is min(16.8, 16) = 16.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (!EschatonCurses.isReversed(player, "gluttony")) {
            return;
        }
        FoodProperties food = event.getItem().get(DataComponents.FOOD);
        // Items without a food component, or with no nutrition, give nothing.
        if (food == null || food.nutrition() <= 0) {
            return;
        }
        // Bonus saturation from this food, capped at the current food level.
        float gain = food.saturation() * 0.30F;
        FoodData data = player.getFoodData();
        data.setSaturation(Math.min(data.getSaturationLevel() + gain, data.getFoodLevel()));
    }

    // ---- abandonment: tossed and dropped items ----

    @SubscribeEvent
    public void toss(ItemTossEvent event) {
        // Normal abandonment queues the tossed item to vanish 100 ticks later. Reversed
        // abandonment instead marks it fireproof.
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        boolean reversed = EschatonCurses.isReversed(player, "abandonment");
        if (!reversed) {
            ABANDONED.add(new Abandoned(event.getEntity(), player.getUUID(),
                    player.level().getGameTime() + ABANDON_TICKS));
        } else {
            markFireproof(event.getEntity(), player);
        }
    }

    @SubscribeEvent
    public void drops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        // Any living entity killed by a ward-active player with reversed paranoia drops an extra
        // emerald stack; a player killing themselves is excluded. Only after that are the dead
        // entity's own drops checked.
        if (event.getSource().getEntity() instanceof ServerPlayer killer && killer != dead
                && EschatonPassives.isWardActive(killer)
                && EschatonCurses.isReversed(killer, "paranoia")) {
            event.getDrops().add(emeraldDrop(dead, lootingLevel(killer), killer.getRandom()));
        }
        if (!(dead instanceof ServerPlayer player)) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            return;
        }
        if (!EschatonCurses.isReversed(player, "abandonment")) {
            return;
        }
        // Reversed abandonment: the player's death drops resist fire.
        for (ItemEntity drop : event.getDrops()) {
            markFireproof(drop, player);
        }
    }

    /** One emerald, plus up to the killer's looting level more. */
    private static ItemEntity emeraldDrop(LivingEntity victim, int looting, RandomSource random) {
        // With looting 3, nextInt(4) gives 0 to 3, so the stack holds 1 to 4 emeralds.
        int count = 1 + (looting > 0 ? random.nextInt(looting + 1) : 0);
        ItemEntity drop = new ItemEntity(victim.level(), victim.getX(), victim.getY() + 0.5,
                victim.getZ(), new ItemStack(Items.EMERALD, count));
        // The normal pickup delay keeps the emeralds from being collected at the instant they
        // spawn.
        drop.setDefaultPickUpDelay();
        return drop;
    }

    private static int lootingLevel(ServerPlayer killer) {
        // Looks up the Looting holder in the level's enchantment registry and reads the killer's
        // equipped level, using 0 if the holder is missing.
        return killer.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(Enchantments.LOOTING)
                .map(holder -> EnchantmentHelper.getEnchantmentLevel(holder, killer))
                .orElse(0);
    }

    @SubscribeEvent
    public void fireproof(EntityInvulnerabilityCheckEvent event) {
        // Only item entities carrying the tag are protected, and only from damage in the fire
        // damage tag.
        if (!(event.getEntity() instanceof ItemEntity item)) {
            return;
        }
        if (!event.getSource().is(DamageTypeTags.IS_FIRE)) {
            return;
        }
        if (!item.getPersistentData().getBoolean(FIREPROOF_TAG)) {
            return;
        }
        event.setInvulnerable(true);
    }

    /**
     * Checks the owner's toggle at the moment of marking; items marked earlier keep the tag after
     * the toggle changes.
     */
    private static void markFireproof(ItemEntity item, ServerPlayer owner) {
        if (flag(owner, FIREPROOF_OFF)) {
            return;
        }
        item.getPersistentData().putBoolean(FIREPROOF_TAG, true);
    }

    @SubscribeEvent
    public void serverTick(ServerTickEvent.Post event) {
        // Runs every server tick, dropping records for items already removed.
        if (ABANDONED.isEmpty()) {
            return;
        }
        Iterator<Abandoned> iterator = ABANDONED.iterator();
        while (iterator.hasNext()) {
            Abandoned record = iterator.next();
            ItemEntity item = record.item();
            if (item.isRemoved()) {
                iterator.remove();
                continue;
            }
            // Expiry uses the game time of the item's own level, which is the time the record was
            // stamped against when it was tossed.
            if (item.level().getGameTime() < record.expireAt()) {
                continue;
            }
            // The record is removed once expired, whether or not the item is discarded. The item
            // goes only if its owner is online and abandonment is still not reversed; otherwise it
            // stays.
            iterator.remove();
            Player owner = item.getServer() == null ? null
                    : item.getServer().getPlayerList().getPlayer(record.owner());
            if (owner != null && !EschatonCurses.isReversed(owner, "abandonment")) {
                item.discard();
            }
        }
    }

    /** Registers /eschaton return and /eschaton fireproof. */
    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        // Both subcommands need a player source; getPlayerOrException fails for others.
        event.getDispatcher().register(Commands.literal("eschaton")
                .then(Commands.literal("return")
                .executes(context -> returnToDeath(context.getSource().getPlayerOrException())))
                .then(Commands.literal("fireproof")
                .executes(context -> toggleFireproof(context.getSource().getPlayerOrException()))));
    }

    private static int returnToDeath(ServerPlayer player) {
        // Needs an active ward and reversed origin. The stored position is not cleared after use,
        // so the player can return again until a later death overwrites it.
        if (!EschatonPassives.isWardActive(player) || !EschatonCurses.isReversed(player, "origin")) {
            player.displayClientMessage(Component.translatable("eschaton_dragon.command.eschaton.return.none"), false);
            return 0;
        }
        String dimension = stringFlag(player, DEATH_DIMENSION);
        // A null dimension means no death has been recorded under the ward.
        if (dimension == null) {
            player.displayClientMessage(Component.translatable("eschaton_dragon.command.eschaton.return.none"), false);
            return 0;
        }
        // The dimension may no longer be loaded; the command then fails with the same message.
        ServerLevel level = player.getServer() == null ? null : player.getServer()
                .getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension)));
        if (level == null) {
            player.displayClientMessage(Component.translatable("eschaton_dragon.command.eschaton.return.none"), false);
            return 0;
        }
        player.teleportTo(level, doubleFlag(player, DEATH_X), doubleFlag(player, DEATH_Y),
                doubleFlag(player, DEATH_Z), Set.of(), player.getYRot(), player.getXRot());
        player.displayClientMessage(Component.translatable("eschaton_dragon.command.eschaton.return.ok"), true);
        // Command results follow the count convention: 1 for success, 0 for failure.
        return 1;
    }

    /** Toggles fire protection for the player's dropped items. */
    private static int toggleFireproof(ServerPlayer player) {
        // A set flag means protection is off, so toggling removes it to turn protection on. The
        // message names the new state.
        boolean off = flag(player, FIREPROOF_OFF);
        if (off) {
            flags(player).remove(FIREPROOF_OFF);
        } else {
            setFlag(player, FIREPROOF_OFF);
        }
        player.displayClientMessage(Component.translatable(off ? "eschaton_dragon.command.eschaton.fireproof.on"
                : "eschaton_dragon.command.eschaton.fireproof.off"), false);
        return 1;
    }

    // ---- helpers ----

    private record Abandoned(ItemEntity item, UUID owner, long expireAt) {
    }

    /**
     * Modifiers use ADD_MULTIPLIED_BASE. An id that already carries the same amount is skipped, so
     * ticks cost little; a different amount replaces it.
     */
    private static void set(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier existing = instance.getModifier(id);
        if (existing != null && existing.amount() == amount) {
            return;
        }
        // Transient: never saved to disk.
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    /**
     * Removing an absent modifier does nothing, so release and dismount can call this without
     * checking first.
     */
    private static void clear(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    /**
     * Reads go through persistedFlagsOrNull and fall back to false. Writes go through flags.
     */
    static boolean flag(Player player, String key) {
        CompoundTag tag = EschatonCurses.persistedFlagsOrNull(player);
        return tag != null && tag.getBoolean(key);
    }

    static void setFlag(Player player, String key) {
        flags(player).putBoolean(key, true);
    }

    /**
     * Absent keys read as 0, which every time check treats as already expired.
     */
    static long longFlag(Player player, String key) {
        CompoundTag tag = EschatonCurses.persistedFlagsOrNull(player);
        return tag == null ? 0L : tag.getLong(key);
    }

    static void setLongFlag(Player player, String key, long value) {
        flags(player).putLong(key, value);
    }

    /**
     * The contains check tells a missing key apart, because getString returns an empty string for
     * absent keys.
     */
    private static String stringFlag(Player player, String key) {
        CompoundTag tag = EschatonCurses.persistedFlagsOrNull(player);
        return tag == null || !tag.contains(key) ? null : tag.getString(key);
    }

    private static void setStringFlag(Player player, String key, String value) {
        flags(player).putString(key, value);
    }

    /**
     * Absent coordinates read as 0.0; returnToDeath avoids this by first requiring the dimension
     * key.
     */
    private static double doubleFlag(Player player, String key) {
        CompoundTag tag = EschatonCurses.persistedFlagsOrNull(player);
        return tag == null ? 0.0 : tag.getDouble(key);
    }

    private static void setDoubleFlag(Player player, String key, double value) {
        flags(player).putDouble(key, value);
    }

    /**
     * Single entry point for writes; every setter here goes through it.
     */
    private static CompoundTag flags(Player player) {
        return EschatonCurses.persistedFlags(player);
    }
}
