/*
 * Server-side event handlers that bend shield rules for the mod's enchantments and items. A
 * Protector shield in either hand absorbs whole hits into durability, and a Three Dimensional
 * Defense shield blocks from any angle. Remodel repairs a worn-out shield by stripping or lowering
 * its enchantments instead of breaking it. Disarms by shield-disabling melee attackers become item
 * cooldowns for players and timers in DISARM_UNTIL for other entities, which isDisarmed checks.
 * Player cooldowns that vanilla sets during a block are queued in PENDING_DISARM and overwritten
 * at the end of the server tick with Soul Shield, Disha Battle Axe and Blunt Buffer adjustments.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ShieldEnchantmentHandler {

    /**
     * Base disarm lengths in ticks; Soul Shield uses the shorter one, and a heavy (Disha) disarm
     * doubles either, so 100 becomes 200 and 50 becomes 100.
     */
    private static final int SHIELD_DISARM_COOLDOWN = 100;
    private static final int SOUL_SHIELD_DISARM_COOLDOWN = 50;
    private static final int HEAVY_DISARM_COOLDOWN_MULTIPLIER = 2;
    /**
     * A Disha hit of 7 damage wears the shield by ceil(7 * 2.0) = 14 points.
     */
    private static final double DISHA_SHIELD_WEAR_MULTIPLIER = 2.0;
    /**
     * Each Blunt Buffer level cuts a disarm cooldown by 15%, counting at most 5 levels, so the
     * largest cut is 75%.
     */
    private static final int MAX_BLUNT_BUFFER_LEVEL = 5;
    private static final double BLUNT_BUFFER_REDUCTION_PER_LEVEL = 0.15;
    /**
     * Player disarms waiting for onServerTickEnd, one entry per player UUID, so a later queueing
     * in the same tick replaces an earlier one.
     */
    private static final Map<UUID, PendingDisarm> PENDING_DISARM = new ConcurrentHashMap<>();
    /**
     * Game time until which a non-player is disarmed, keyed by UUID; entries are dropped lazily by
     * isDisarmed and by the periodic sweep.
     */
    private static final Map<UUID, Long> DISARM_UNTIL = new ConcurrentHashMap<>();
    private static final int DISARM_SWEEP_INTERVAL = 200;
    /**
     * Starts at 0, so the first tick that finds disarm entries sweeps immediately.
     */
    private static long nextDisarmSweep;

    private ShieldEnchantmentHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()
                || event.getAmount() <= 0
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }

        // A Protector shield works whether or not it is raised, but a disarmed mob, or a player
        // whose shield item is on cooldown, takes the hit normally.
        Holder<Enchantment> protector = enchantment(entity, GeneratedMod.PROTECTOR);
        ShieldInHand protectorShield = findShield(entity, protector);
        if (protectorShield != null) {
            if (isDisarmed(entity) || (entity instanceof Player player
                    && player.getCooldowns().isOnCooldown(protectorShield.stack().getItem()))) return;
            ItemStack stack = protectorShield.stack();
            DamageSource source = event.getSource();
            applySoulShieldWither(entity, stack, source);

            boolean axeDisarm = canDisableShieldBy(source);
            boolean dishaDisarm = axeDisarm && attackerHoldsDisha(source);
            // Normal wear is the damage rounded up with a minimum of 1, so 3.2 costs 4 and 0.5
            // costs 1; a Disha hit doubles before rounding.
            int wear = dishaDisarm ? dishaShieldWear(event.getAmount())
                    : Math.max(1, (int) Math.ceil(event.getAmount()));
            damageShield(entity, protectorShield, wear);
            // The shield has already taken its wear, so a disabling blow both costs durability and
            // starts the disarm.
            if (axeDisarm) applyProtectorDisarm(entity, stack, dishaDisarm);
            // Cancelling drops the damage entirely; the shield's durability pays for all of it.
            event.setCanceled(true);
            return;
        }

        // Reached only when no Protector shield is found. Players must be raising the shield,
        // while other entities only need to hold it.
        Holder<Enchantment> threeDimensionalDefense =
                enchantment(entity, GeneratedMod.THREE_DIMENSIONAL_DEFENSE);
        ShieldInHand defenseShield = findActiveShield(entity, threeDimensionalDefense);
        // Damage whose direct entity is the defender itself and damage tagged to bypass shields
        // still go through.
        if (defenseShield == null || isDisarmed(entity)
                || event.getSource().getDirectEntity() == entity
                || event.getSource().is(DamageTypeTags.BYPASSES_SHIELD)) {
            return;
        }
        applySoulShieldWither(entity, defenseShield.stack(), event.getSource());
        damageShield(entity, defenseShield, Math.max(1, (int) Math.ceil(event.getAmount())));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        LivingEntity entity = event.getEntity();
        // A disarmed mob cannot block at all, so both blocked damage and shield wear are zeroed.
        // Players never count as disarmed here, because their disarm is an item cooldown.
        if (entity.level().isClientSide() || event.getDamageSource().is(DamageTypeTags.BYPASSES_SHIELD)) return;
        if (isDisarmed(entity)) {
            event.setBlocked(false);
            event.setBlockedDamage(0);
            event.setShieldDamage(0);
            return;
        }

        ItemStack used = entity.getUseItem();
        if (!isShield(used)) return;
        Holder<Enchantment> threeDimensionalDefense =
                enchantment(entity, GeneratedMod.THREE_DIMENSIONAL_DEFENSE);
        Holder<Enchantment> remodel = enchantment(entity, GeneratedMod.REMODEL);
        boolean allAngle = net.minecraft.world.item.enchantment.EnchantmentHelper
                .getItemEnchantmentLevel(threeDimensionalDefense, used) > 0;
        boolean hasRemodel =
                net.minecraft.world.item.enchantment.EnchantmentHelper
                        .getItemEnchantmentLevel(remodel, used) > 0;
        // With Three Dimensional Defense, a hit that vanilla would not block, such as one from
        // behind, counts as blocked.
        boolean blocked = event.getOriginalBlock() || allAngle;
        boolean dishaDisarm = blocked && isDishaDisarm(event.getDamageSource());
        if (blocked) {
            applySoulShieldWither(entity, used, event.getDamageSource());
            // Only queued; vanilla applies its own disable cooldown during the block, and
            // onServerTickEnd later replaces it.
            queueShieldDisarm(entity, used, event.getDamageSource(), dishaDisarm);
        }

        // Entities with infinite materials (creative players) skip the extra Disha wear.
        if (dishaDisarm && !entity.hasInfiniteMaterials()) {
            // Disha Battle Axe: the shield takes double the original attack
            // damage; a mob that still holds a shield afterwards is disarmed.
            event.setShieldDamage(0);
            damageShield(entity, new ShieldInHand(activeHand(entity), used),
                    dishaShieldWear(event.getDamageContainer().getOriginalDamage()));
            // The hand is read again because damageShield empties it when the shield breaks
            // without Remodel; the rest of the handling is then skipped.
            ItemStack afterWear = entity.getItemInHand(activeHand(entity));
            if (afterWear.isEmpty()) return;
            if (!(entity instanceof Player)) disarmMob(entity, afterWear, true);
        }

        // Without either enchantment, vanilla's block and wear stand unchanged.
        if (!allAngle && !hasRemodel) return;
        // A Remodel-only shield that did not really block has nothing left to handle.
        if (!event.getOriginalBlock() && !allAngle) return;

        // An all-angle block absorbs the full original damage.
        if (allAngle) {
            event.setBlocked(true);
            event.setBlockedDamage(event.getDamageContainer().getOriginalDamage());
        }
        // Disha wear was already applied above, so the normal wear is not charged a second time.
        if (dishaDisarm && !entity.hasInfiniteMaterials()) return;
        float shieldDamage = event.getBlockedDamage();
        if (shieldDamage <= 0) {
            event.setShieldDamage(0);
            return;
        }
        // Vanilla wear is zeroed and replaced by the blocked damage rounded up, at least 1; for
        // example, 4.5 blocked costs 5 points.
        event.setShieldDamage(0);
        // Apply the shield wear here instead of the event so that Remodel can
        // reshape the shield rather than letting it break.
        damageShield(entity, new ShieldInHand(activeHand(entity), used),
                Math.max(1, (int) Math.ceil(shieldDamage)));
    }

    /**
     * Sweeps expired mob disarm timers and, at the end of the server tick,
     * applies the queued player shield cooldowns.
     */
    @SubscribeEvent
    public static void onServerTickEnd(ServerTickEvent.Post event) {
        // The sweep uses overworld time as its clock, while isDisarmed compares each entry with
        // the entity's own level time.
        long now = event.getServer().overworld().getGameTime();
        // The map is pruned at most once every 200 ticks, and only when it has entries.
        if (!DISARM_UNTIL.isEmpty() && now >= nextDisarmSweep) {
            DISARM_UNTIL.values().removeIf(until -> until <= now);
            nextDisarmSweep = now + DISARM_SWEEP_INTERVAL;
        }

        if (PENDING_DISARM.isEmpty()) return;

        for (PendingDisarm pending : PENDING_DISARM.values()) {
            Player player = pending.player();
            Item item = pending.shield().getItem();
            // Only replace a cooldown that is already present on the shield.
            if (!player.getCooldowns().isOnCooldown(item)) continue;
            player.getCooldowns().addCooldown(item, disarmCooldown(pending));
        }
        // Every entry is cleared, including skipped ones, so each queued disarm is applied at most
        // once.
        PENDING_DISARM.clear();
    }

    private static int disarmCooldown(PendingDisarm pending) {
        return reduceWithBluntBuffer(pending.baseCooldown(), pending.bluntBufferLevel());
    }

    /**
     * Example: 100 base ticks at level 2 gives a factor of 0.7 and 70 ticks. A Soul Shield's 50 at
     * level 3 gives 27.5, which rounds to 28. Levels above 5 are treated as 5, and the result is
     * never below 1.
     */
    private static int reduceWithBluntBuffer(int baseCooldown, int bluntBufferLevel) {
        int level = Math.min(bluntBufferLevel, MAX_BLUNT_BUFFER_LEVEL);
        if (level <= 0) return baseCooldown;
        double factor = Math.max(0, 1.0 - BLUNT_BUFFER_REDUCTION_PER_LEVEL * level);
        return Math.max(1, (int) Math.round(baseCooldown * factor));
    }

    /**
     * Only players hit by a shield-disabling attacker are queued.
     */
    private static void queueShieldDisarm(LivingEntity entity, ItemStack shield,
                                          DamageSource source, boolean dishaDisarm) {
        if (!(entity instanceof Player player) || !isShield(shield)
                || !canDisableShieldBy(source)) {
            return;
        }

        boolean soulShield = shield.is(GeneratedMod.SOUL_SHIELD.get());
        int bluntBufferLevel = enchantmentLevel(player, shield, GeneratedMod.BLUNT_BUFFER);
        // A plain shield with no Disha hit and no Blunt Buffer keeps vanilla's cooldown, so
        // nothing is queued.
        if (!soulShield && !dishaDisarm && bluntBufferLevel <= 0) return;

        int baseCooldown = soulShield ? SOUL_SHIELD_DISARM_COOLDOWN
                : SHIELD_DISARM_COOLDOWN;
        if (dishaDisarm) baseCooldown *= HEAVY_DISARM_COOLDOWN_MULTIPLIER;
        PENDING_DISARM.put(player.getUUID(),
                new PendingDisarm(player, shield, baseCooldown, bluntBufferLevel));
    }

    /**
     * Whether the blow can disable shields and comes from an attacker holding
     * the Disha Battle Axe.
     */
    private static boolean isDishaDisarm(DamageSource source) {
        // Used by onShieldBlock; onIncomingDamage evaluates the same two checks inline.
        return canDisableShieldBy(source) && attackerHoldsDisha(source);
    }

    private static boolean attackerHoldsDisha(DamageSource source) {
        // Only the direct attacker's main hand is checked.
        return source.getDirectEntity() instanceof LivingEntity attacker
                && attacker.getMainHandItem().is(GeneratedMod.DISHA_BATTLE_AXE.get());
    }

    /**
     * Number of shield durability points consumed by a Disha hit: twice the
     * attack damage, at least one.
     */
    private static int dishaShieldWear(double attackDamage) {
        // A 5.5-damage hit wears 11 points; a 0.2-damage hit wears ceil(0.4) = 1.
        return Math.max(1, (int) Math.ceil(attackDamage * DISHA_SHIELD_WEAR_MULTIPLIER));
    }

    private static void applyProtectorDisarm(LivingEntity holder, ItemStack shield,
                                             boolean dishaDisarm) {
        // The stack passed on is the Protector shield found before wear was applied.
        disarm(holder, shield, dishaDisarm);
    }

    /**
     * Puts {@code holder}'s shield on cooldown and stops the block. Heavy
     * (Disha) disarm uses a 2x longer timer. Player shields become cooldowns;
     * mobs lose the item's shield behavior for the equivalent period.
     */
    public static void disarm(LivingEntity holder, ItemStack shield, boolean heavy) {
        // Players get an item cooldown; every other living entity gets a disarm timer.
        if (holder instanceof Player player) {
            knockOutShield(player, shield, heavy);
        } else {
            disarmMob(holder, shield, heavy);
        }
    }

    /**
     * Puts a player's shield on cooldown and stops the block, using the
     * shield's disarm cooldown (doubled for a heavy disarm, reduced by Blunt
     * Buffer) and replaying vanilla's shield-break effect. Safe to call
     * regardless of whether the shield is currently raised.
     */
    public static void knockOutShield(Player player, ItemStack shield, boolean doubled) {
        if (shield.isEmpty()) return;
        // Unlike the queued path, the cooldown is set immediately.
        int cooldown = shieldCooldown(player, shield, doubled);
        player.getCooldowns().addCooldown(shield.getItem(), cooldown);
        // Lowers the shield if it is raised, so the current use ends along with the new cooldown.
        player.stopUsingItem();
        // Replay vanilla's shield-disable effect for other clients (status 30).
        player.level().broadcastEntityEvent(player, (byte) 30);
    }

    /**
     * Stops a mob from using its shield for a cooldown period. Mobs have no
     * item cooldown tracker, so this stores an equivalent timer that is
     * checked before shield protection is applied.
     */
    public static void disarmMob(LivingEntity mob, ItemStack shield, boolean doubled) {
        if (shield.isEmpty()) return;
        int cooldown = shieldCooldown(mob, shield, doubled);
        // Stops the mob's use only when the item in use is a shield, so other item use continues.
        markDisarmed(mob, cooldown);
        if (isShield(mob.getUseItem())) mob.stopUsingItem();
        mob.level().broadcastEntityEvent(mob, (byte) 30);
    }

    /**
     * Returns false for players and on the client, since the timer map is filled only for
     * non-players on the server. An expired entry is removed on the spot.
     */
    public static boolean isDisarmed(LivingEntity entity) {
        if (entity instanceof Player || entity.level().isClientSide()) return false;
        UUID id = entity.getUUID();
        Long until = DISARM_UNTIL.get(id);
        if (until == null) return false;
        if (entity.level().getGameTime() >= until) {
            DISARM_UNTIL.remove(id);
            return false;
        }
        return true;
    }

    /**
     * Example: a heavy disarm of a Soul Shield with Blunt Buffer 1 gives 50 * 2 = 100, then 100 *
     * 0.85 = 85 ticks.
     */
    private static int shieldCooldown(LivingEntity holder, ItemStack shield, boolean doubled) {
        int baseCooldown = shield.is(GeneratedMod.SOUL_SHIELD.get()) ? SOUL_SHIELD_DISARM_COOLDOWN
                : SHIELD_DISARM_COOLDOWN;
        if (doubled) baseCooldown *= HEAVY_DISARM_COOLDOWN_MULTIPLIER;
        return reduceWithBluntBuffer(baseCooldown,
                enchantmentLevel(holder, shield, GeneratedMod.BLUNT_BUFFER));
    }

    private static void markDisarmed(LivingEntity entity, int ticks) {
        // Merging with Math::max means a shorter disarm never cuts a longer one that is still
        // running; the length is at least 1 tick.
        long until = entity.level().getGameTime() + Math.max(1, ticks);
        DISARM_UNTIL.merge(entity.getUUID(), until, Math::max);
    }

    /**
     * The attacker's canDisableShield decides the result, so only a living direct attacker can
     * disarm.
     */
    private static boolean canDisableShieldBy(DamageSource source) {
        // Projectiles never disable shields; only the entity that directly
        // hit the shield decides, not the shooter behind it.
        return !source.is(DamageTypeTags.IS_PROJECTILE)
                && source.getDirectEntity() instanceof LivingEntity attacker
                && attacker.canDisableShield();
    }

    private static void applySoulShieldWither(LivingEntity defender, ItemStack shield,
                                              DamageSource source) {
        if (!shield.is(GeneratedMod.SOUL_SHIELD.get())) return;
        // getEntity is the causing entity, such as a projectile's shooter, so ranged attackers are
        // withered too; a defender who hurts itself is not.
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity livingAttacker && attacker != defender) {
            livingAttacker.addEffect(
                    new MobEffectInstance(MobEffects.WITHER, 200, 0),
                    defender
            );
        }
    }

    /**
     * Sets the damage value directly. Example: max 336 and damage 330 leave 6 points available.
     * Wear of 5 brings damage to 335, while wear of 6 or more sends the shield to reshapeOrBreak,
     * so using up exactly the remaining points also counts as breaking.
     */
    private static void damageShield(LivingEntity entity, ShieldInHand shield, int amount) {
        ItemStack stack = shield.stack();
        int available = stack.getMaxDamage() - stack.getDamageValue();
        if (available > 0 && amount < available) {
            stack.setDamageValue(stack.getDamageValue() + amount);
            return;
        }

        reshapeOrBreak(entity, shield);
    }

    /**
     * Without Remodel, the shield is removed from its hand. Remodel 1 repairs the shield fully and
     * wipes all its enchantments, Remodel included. Higher levels repair it and lower every
     * enchantment by one, removing those at level 1. For example, Remodel 3 with Protector 1
     * becomes Remodel 2 with no Protector, so Remodel N allows N reshapes.
     */
    private static void reshapeOrBreak(LivingEntity entity, ShieldInHand shield) {
        ItemStack stack = shield.stack();
        int reshapeLevel = enchantmentLevel(entity, stack, GeneratedMod.REMODEL);
        if (reshapeLevel <= 0) {
            entity.setItemInHand(shield.hand(), ItemStack.EMPTY);
            return;
        }

        stack.setDamageValue(0);
        if (reshapeLevel == 1) {
            EnchantmentHelper.setEnchantments(stack, ItemEnchantments.EMPTY);
            return;
        }

        ItemEnchantments.Mutable reduced = new ItemEnchantments.Mutable(stack.getEnchantments());
        // The keys are copied to an array first, so entries can be changed while looping over
        // them.
        for (Holder<Enchantment> holder : reduced.keySet().toArray(net.minecraft.core.Holder[]::new)) {
            int level = reduced.getLevel(holder);
            if (level <= 1) {
                reduced.removeIf(candidate -> candidate.equals(holder));
            } else {
                reduced.set(holder, level - 1);
            }
        }
        EnchantmentHelper.setEnchantments(stack, reduced.toImmutable());
    }

    /**
     * Returns null when neither hand holds a shield with the required enchantment.
     */
    private static ShieldInHand findShield(LivingEntity entity, Holder<Enchantment> required) {
        // Prefer the hand currently in use, then fall back to the other hand.
        InteractionHand active = activeHand(entity);
        ItemStack activeStack = entity.getItemInHand(active);
        if (isShieldWith(activeStack, required)) {
            return new ShieldInHand(active, activeStack);
        }

        InteractionHand other = active == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack otherStack = entity.getItemInHand(other);
        if (isShieldWith(otherStack, required)) {
            return new ShieldInHand(other, otherStack);
        }
        return null;
    }

    private static ShieldInHand findActiveShield(LivingEntity entity,
                                                 Holder<Enchantment> required) {
        // Players are protected only while using the item in their active hand; other entities
        // fall back to findShield, which checks both hands without requiring use.
        if (entity instanceof Player) {
            if (!entity.isUsingItem()) return null;
            InteractionHand active = activeHand(entity);
            ItemStack stack = entity.getItemInHand(active);
            return isShieldWith(stack, required)
                    ? new ShieldInHand(active, stack) : null;
        }
        return findShield(entity, required);
    }

    private static boolean isShieldWith(ItemStack stack, Holder<Enchantment> required) {
        return isShield(stack)
                && net.minecraft.world.item.enchantment.EnchantmentHelper
                .getItemEnchantmentLevel(required, stack) > 0;
    }

    private static boolean isShield(ItemStack stack) {
        // Stacks that are not damageable are excluded, so the durability arithmetic in
        // damageShield always has a real maximum.
        return !stack.isEmpty() && stack.getItem() instanceof ShieldItem
                && stack.isDamageableItem();
    }

    private static InteractionHand activeHand(LivingEntity entity) {
        ItemStack use = entity.getUseItem();
        // The off hand is chosen only when the used item is that exact stack by reference;
        // otherwise, including when nothing is in use, the main hand is returned.
        if (!use.isEmpty() && use == entity.getItemInHand(InteractionHand.OFF_HAND)) {
            return InteractionHand.OFF_HAND;
        }
        return InteractionHand.MAIN_HAND;
    }

    private static int enchantmentLevel(LivingEntity entity, ItemStack stack,
                                        net.minecraft.resources.ResourceKey<Enchantment> key) {
        return net.minecraft.world.item.enchantment.EnchantmentHelper
                .getItemEnchantmentLevel(enchantment(entity, key), stack);
    }

    private static Holder<Enchantment> enchantment(
            LivingEntity entity,
            net.minecraft.resources.ResourceKey<Enchantment> key
    ) {
        // Resolves the enchantment from the entity's level registry; getOrThrow throws if the key
        // is not registered.
        return entity.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(key);
    }

    /**
     * Keeps the hand with the stack so a break can clear the right slot.
     */
    private record ShieldInHand(InteractionHand hand, ItemStack stack) {
    }

    /**
     * Stores the values computed at block time, so the tick-end cooldown does not depend on
     * enchantments read later.
     */
    private record PendingDisarm(
            Player player,
            ItemStack shield,
            int baseCooldown,
            int bluntBufferLevel
    ) {
    }
}
