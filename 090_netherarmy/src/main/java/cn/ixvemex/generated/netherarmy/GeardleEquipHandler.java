/*
 * Equips hostile nether mobs with armor and a weapon as they join a server level, with the gear's
 * strength set by how far the level's day time has advanced. onEntityJoin filters the mob, gives
 * the dullahan horse its own armor rule, and flags each other mob's persistent data so it is
 * rolled only once. It then picks a Tier with chooseTier and passes that tier to equipArmor and
 * equipWeapon. Both use the per-tier item switches and enchantForTier, whose enchantment count and
 * levels grow with the tier.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class GeardleEquipHandler {
    /**
     * One in-game day in ticks; every threshold is a multiple compared with the level's day time,
     * so 5, 10, 20 and 30 days are 120000, 240000, 480000 and 720000.
     */
    private static final long DAY = 24000L;
    /**
     * Persistent-data key marking a mob whose gear has already been rolled, so joining a level
     * again does not roll it a second time.
     */
    private static final String STAGE_EQUIPPED_TAG = "netherarmy_geardle_stage_equipped";

    private GeardleEquipHandler() {
    }

    /**
     * NONE means leave the mob's gear untouched; the other constants run from weakest to strongest
     * gear.
     */
    private enum Tier {
        NONE,
        IRON_PLAIN,
        IRON_ENCHANTED,
        NETHERITE_ENCHANTED,
        CRYSTAL_MEDIUM,
        CRYSTAL_MAX
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Equipment is only given on the server side and only to Mob instances.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof Mob mob)) return;
        // The Blitz dullahan parts are skipped outright, before the horse rule below.
        if (mob instanceof BlitzDullahanBody || mob instanceof BlitzDullahanHead || mob instanceof BlitzDullahanHorse) return;

        ServerLevel level = (ServerLevel) event.getLevel();
        long time = level.getDayTime();

        // The horse gets crystal horse armor only past day 20 and only if its body slot is empty,
        // and it returns either way, so it never takes part in the tier roll.
        if (mob instanceof DullahanHorse horse) {
            if (time > 20 * DAY && horse.getItemBySlot(EquipmentSlot.BODY).isEmpty()) {
                horse.setItemSlot(EquipmentSlot.BODY, new ItemStack(GeneratedMod.NETHER_CRYSTAL_HORSE_ARMOR.get()));
                horse.setDropChance(EquipmentSlot.BODY, 0.085F);
            }
            return;
        }

        // Up to and including day 5 (time <= 120000), non-horse mobs keep their spawn gear.
        if (time <= 5 * DAY || !isEquipmentTarget(mob)) return;
        if (mob.getPersistentData().getBoolean(STAGE_EQUIPPED_TAG)) return;
        // The flag is written before the roll, so a mob that rolls NONE stays unequipped for good.
        mob.getPersistentData().putBoolean(STAGE_EQUIPPED_TAG, true);

        RandomSource random = mob.getRandom();
        Tier tier = chooseTier(time, random);
        if (tier == Tier.NONE) return;
        equipArmor(level, mob, random, tier);
        equipWeapon(level, mob, random, tier);
    }

    private static boolean isEquipmentTarget(Mob mob) {
        return mob.getType() == EntityType.WITHER_SKELETON
                || mob instanceof Berserker && !(mob instanceof Bedserker)
                || mob instanceof NetherHunter
                || mob instanceof DullahanBody
                || mob instanceof DullahanHead
                || mob instanceof Mesmerizer
                || mob instanceof HeadDominator
                || mob instanceof NetherCourier
                || mob instanceof WitherGhost
                || mob instanceof WitherZombie
                || mob instanceof Hacker;
    }

    /**
     * Example at time 500000 (past day 20, not past 30): a 50% chance of CRYSTAL_MEDIUM, otherwise
     * the ten-day roll, which gives 10% IRON_ENCHANTED and 40% NETHERITE_ENCHANTED overall.
     * Between days 5 and 10 it is a coin flip between IRON_PLAIN and NONE.
     */
    private static Tier chooseTier(long time, RandomSource random) {
        if (time > 30 * DAY) return Tier.CRYSTAL_MAX;
        if (time > 20 * DAY) return random.nextFloat() < 0.5F ? Tier.CRYSTAL_MEDIUM : chooseTenDayTier(random);
        if (time > 10 * DAY) return chooseTenDayTier(random);
        return random.nextFloat() < 0.5F ? Tier.IRON_PLAIN : Tier.NONE;
    }

    private static Tier chooseTenDayTier(RandomSource random) {
        return random.nextFloat() < 0.2F ? Tier.IRON_ENCHANTED : Tier.NETHERITE_ENCHANTED;
    }

    private static void equipArmor(ServerLevel level, Mob mob, RandomSource random, Tier tier) {
        // A DullahanHead only ever gets a helmet, and only if it is not already wearing a
        // protected helmet.
        if (mob instanceof DullahanHead) {
            if (!isProtectedHelmet(mob.getItemBySlot(EquipmentSlot.HEAD))) {
                ItemStack helmet = new ItemStack(helmetFor(tier));
                enchantForTier(level, random, helmet, EquipmentSlot.HEAD, tier);
                mob.setItemSlot(EquipmentSlot.HEAD, helmet);
                mob.setDropChance(EquipmentSlot.HEAD, 0.085F);
            }
            return;
        }

        // A DullahanBody gets no helmet but still gets the three body pieces below; for other mobs
        // a protected helmet is kept.
        if (!(mob instanceof DullahanBody) && !isProtectedHelmet(mob.getItemBySlot(EquipmentSlot.HEAD))) {
            ItemStack helmet = new ItemStack(helmetFor(tier));
            enchantForTier(level, random, helmet, EquipmentSlot.HEAD, tier);
            mob.setItemSlot(EquipmentSlot.HEAD, helmet);
            mob.setDropChance(EquipmentSlot.HEAD, 0.085F);
        }

        // Chest, legs and feet are overwritten whatever the mob already wears there.
        ItemStack chest = new ItemStack(chestplateFor(tier));
        ItemStack legs = new ItemStack(leggingsFor(tier));
        ItemStack boots = new ItemStack(bootsFor(tier));
        enchantForTier(level, random, chest, EquipmentSlot.CHEST, tier);
        enchantForTier(level, random, legs, EquipmentSlot.LEGS, tier);
        enchantForTier(level, random, boots, EquipmentSlot.FEET, tier);
        mob.setItemSlot(EquipmentSlot.CHEST, chest);
        mob.setItemSlot(EquipmentSlot.LEGS, legs);
        mob.setItemSlot(EquipmentSlot.FEET, boots);
        mob.setDropChance(EquipmentSlot.CHEST, 0.085F);
        mob.setDropChance(EquipmentSlot.LEGS, 0.085F);
        mob.setDropChance(EquipmentSlot.FEET, 0.085F);
    }

    /**
     * A mob already wearing either of these helmets keeps it.
     */
    private static boolean isProtectedHelmet(ItemStack stack) {
        return stack.is(GeneratedMod.BERSERKER_HELMET.get()) || stack.is(GeneratedMod.MESMERIZER_CROWN.get());
    }

    /**
     * The NONE branches in these item switches only keep the switches exhaustive, since
     * onEntityJoin returns before a NONE tier reaches equipArmor.
     */
    private static net.minecraft.world.item.Item helmetFor(Tier tier) {
        return switch (tier) {
            case IRON_PLAIN, IRON_ENCHANTED -> Items.IRON_HELMET;
            case NETHERITE_ENCHANTED -> Items.NETHERITE_HELMET;
            case CRYSTAL_MEDIUM, CRYSTAL_MAX -> GeneratedMod.NETHER_CRYSTAL_HELMET.get();
            case NONE -> Items.IRON_HELMET;
        };
    }

    private static net.minecraft.world.item.Item chestplateFor(Tier tier) {
        return switch (tier) {
            case IRON_PLAIN, IRON_ENCHANTED -> Items.IRON_CHESTPLATE;
            case NETHERITE_ENCHANTED -> Items.NETHERITE_CHESTPLATE;
            case CRYSTAL_MEDIUM, CRYSTAL_MAX -> GeneratedMod.NETHER_CRYSTAL_CHESTPLATE.get();
            case NONE -> Items.IRON_CHESTPLATE;
        };
    }

    private static net.minecraft.world.item.Item leggingsFor(Tier tier) {
        return switch (tier) {
            case IRON_PLAIN, IRON_ENCHANTED -> Items.IRON_LEGGINGS;
            case NETHERITE_ENCHANTED -> Items.NETHERITE_LEGGINGS;
            case CRYSTAL_MEDIUM, CRYSTAL_MAX -> GeneratedMod.NETHER_CRYSTAL_LEGGINGS.get();
            case NONE -> Items.IRON_LEGGINGS;
        };
    }

    private static net.minecraft.world.item.Item bootsFor(Tier tier) {
        return switch (tier) {
            case IRON_PLAIN, IRON_ENCHANTED -> Items.IRON_BOOTS;
            case NETHERITE_ENCHANTED -> Items.NETHERITE_BOOTS;
            case CRYSTAL_MEDIUM, CRYSTAL_MAX -> GeneratedMod.NETHER_CRYSTAL_BOOTS.get();
            case NONE -> Items.IRON_BOOTS;
        };
    }

    private static void equipWeapon(ServerLevel level, Mob mob, RandomSource random, Tier tier) {
        ItemStack current = mob.getItemBySlot(EquipmentSlot.MAINHAND);
        // An empty hand holds air, which is not in the replaceable list, so unarmed mobs stay
        // unarmed and non-listed items such as bows are kept.
        if (!isReplaceableMelee(current)) return;
        // Berserkers get an axe at the iron and netherite tiers, while every target gets the
        // battle axe at the crystal tiers.
        boolean berserker = mob instanceof Berserker;
        Item weapon = switch (tier) {
            case IRON_PLAIN, IRON_ENCHANTED -> berserker ? Items.IRON_AXE : Items.IRON_SWORD;
            case NETHERITE_ENCHANTED -> berserker ? Items.NETHERITE_AXE : Items.NETHERITE_SWORD;
            case CRYSTAL_MEDIUM, CRYSTAL_MAX -> GeneratedMod.DISHA_BATTLE_AXE.get();
            case NONE -> current.getItem();
        };
        ItemStack replacement = new ItemStack(weapon);
        enchantForTier(level, random, replacement, EquipmentSlot.MAINHAND, tier);
        mob.setItemSlot(EquipmentSlot.MAINHAND, replacement);
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.085F);
    }

    /**
     * Only wooden, stone, golden and iron swords and axes count, so better weapons a mob already
     * holds are not downgraded.
     */
    private static boolean isReplaceableMelee(ItemStack stack) {
        var item = stack.getItem();
        return item == Items.WOODEN_SWORD || item == Items.STONE_SWORD || item == Items.GOLDEN_SWORD
                || item == Items.IRON_SWORD
                || item == Items.WOODEN_AXE || item == Items.STONE_AXE || item == Items.GOLDEN_AXE
                || item == Items.IRON_AXE;
    }

    private static void enchantForTier(ServerLevel level, RandomSource random, ItemStack stack, EquipmentSlot slot, Tier tier) {
        // Plain iron and NONE leave the stack unenchanted.
        if (tier == Tier.IRON_PLAIN || tier == Tier.NONE) return;
        var registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        List<Holder.Reference<Enchantment>> candidates = new ArrayList<>();
        for (Holder.Reference<Enchantment> holder : registry.listElements().toList()) {
            Enchantment enchantment = holder.value();
            // Curses of binding and vanishing are never chosen.
            if (holder.is(Enchantments.BINDING_CURSE) || holder.is(Enchantments.VANISHING_CURSE)) continue;
            // A candidate must both apply to this item and be active in the slot it will be worn
            // in.
            if (!enchantment.canEnchant(stack) || !enchantment.matchingSlot(slot)) continue;
            candidates.add(holder);
        }
        // Shuffle the candidates so the picked enchantments vary
        for (int i = candidates.size() - 1; i > 0; i--) {
            // Fisher-Yates shuffle: each position swaps with a random index at or below it, giving
            // every order the same chance.
            int swap = random.nextInt(i + 1);
            Holder.Reference<Enchantment> value = candidates.get(i);
            candidates.set(i, candidates.get(swap));
            candidates.set(swap, value);
        }
        List<Holder<Enchantment>> applied = new ArrayList<>();
        // Targets one to three enchantments; fewer are applied if the candidates run out first.
        int count = 1 + random.nextInt(3);
        for (Holder.Reference<Enchantment> holder : candidates) {
            if (applied.size() >= count) break;
            // Skips any candidate that conflicts with one already applied, so conflicting pairs
            // never land on the same item.
            if (applied.stream().anyMatch(existing -> !Enchantment.areCompatible(existing, holder))) continue;
            Enchantment enchantment = holder.value();
            int max = enchantment.getMaxLevel();
            // For a max level of 5, CRYSTAL_MAX gives 5 and CRYSTAL_MEDIUM gives 2 + nextInt(4),
            // that is 2 to 5. A max of 1 or 2 is used as is, and the other tiers get 1 or 2,
            // capped at the max.
            int levelValue = tier == Tier.CRYSTAL_MAX
                    ? max
                    : tier == Tier.CRYSTAL_MEDIUM
                        ? max <= 2 ? max : 2 + random.nextInt(max - 1)
                        : Math.min(max, 1 + random.nextInt(2));
            // Raised to the enchantment's minimum level in case the rolled value falls below it.
            stack.enchant(holder, Math.max(enchantment.getMinLevel(), levelValue));
            applied.add(holder);
        }
    }
}
