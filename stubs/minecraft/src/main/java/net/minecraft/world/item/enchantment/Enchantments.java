// Stand-in for Minecraft's Enchantments: the vanilla enchantments that an enchanting table offers (no treasure ones), in its order.
package net.minecraft.world.item.enchantment;

import java.util.List;

public final class Enchantments {
    /** 1.21's form: mending (a treasure enchantment, not offered), by its key in the enchantment registry. */
    public static final net.minecraft.resources.ResourceKey<Enchantment> MENDING = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("mending"));
    public static final Enchantment ALL_DAMAGE_PROTECTION = new Enchantment(Enchantment.Rarity.COMMON, EnchantmentCategory.ARMOR, 4, 1, 11, 11);
    public static final Enchantment FIRE_PROTECTION = new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR, 4, 10, 8, 8);
    public static final Enchantment FALL_PROTECTION = new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR_FEET, 4, 5, 6, 6);
    public static final Enchantment BLAST_PROTECTION = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR, 4, 5, 8, 8);
    public static final Enchantment PROJECTILE_PROTECTION = new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR, 4, 3, 6, 6);
    public static final Enchantment RESPIRATION = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR_HEAD, 3, 10, 10, 30);
    public static final Enchantment AQUA_AFFINITY = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR_HEAD, 1, 1, 0, 40);
    public static final Enchantment THORNS$1_20 = new Enchantment(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR, 3, 10, 20, 50);
    public static final Enchantment DEPTH_STRIDER = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR_FEET, 3, 10, 10, 15);
    /** 1.21's forms, by key: sharpness (1.20's object, in the table, is SHARPNESS$1_20) and piercing. */
    public static final net.minecraft.resources.ResourceKey<Enchantment> SHARPNESS = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("sharpness"));
    public static final net.minecraft.resources.ResourceKey<Enchantment> PIERCING = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("piercing"));
    public static final net.minecraft.resources.ResourceKey<Enchantment> FORTUNE = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("fortune"));
    public static final net.minecraft.resources.ResourceKey<Enchantment> LOOTING = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("looting"));
    public static final net.minecraft.resources.ResourceKey<Enchantment> PROTECTION = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("protection"));
    /** 1.21's keys of thorns, knockback, fire aspect, unbreaking and efficiency (1.20's objects are NAME$1_20; part 059). */
    public static final net.minecraft.resources.ResourceKey<Enchantment> THORNS = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("thorns"));
    public static final net.minecraft.resources.ResourceKey<Enchantment> KNOCKBACK = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("knockback"));
    public static final net.minecraft.resources.ResourceKey<Enchantment> FIRE_ASPECT = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("fire_aspect"));
    public static final net.minecraft.resources.ResourceKey<Enchantment> UNBREAKING = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("unbreaking"));
    public static final net.minecraft.resources.ResourceKey<Enchantment> EFFICIENCY = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("efficiency"));
    /** 1.20's form: it clashes with 1.21's key, so the name table maps it to this name. */
    public static final Enchantment SHARPNESS$1_20 = new Enchantment(Enchantment.Rarity.COMMON, EnchantmentCategory.WEAPON, 5, 1, 11, 20);
    /** 1.21's loyalty, by its key in the enchantment registry. */
    public static final net.minecraft.resources.ResourceKey<Enchantment> LOYALTY = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("loyalty"));
    /** 1.20's loyalty (the name table maps f_44955_ here, beside SHARPNESS$1_20, so 1.21's key may take LOYALTY). */
    public static final Enchantment LOYALTY$1_20 = new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.TRIDENT, 3, 12, 7, 38);
    /**
     * Minecraft's damage enchantments (sharpness, smite and bane of arthropods) also go on axes.
     * Here they rest on WEAPON alone, so they go only on items whose id ends in _sword.
     */
    public static final Enchantment SMITE = new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, 5, 5, 8, 20);
    public static final Enchantment BANE_OF_ARTHROPODS$1_20 = new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, 5, 5, 8, 20);
    public static final Enchantment KNOCKBACK$1_20 = new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, 2, 5, 20, 50);
    public static final Enchantment FIRE_ASPECT$1_20 = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, 2, 10, 20, 50);
    public static final Enchantment MOB_LOOTING = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, 3, 15, 9, 50);
    public static final Enchantment SWEEPING_EDGE = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, 3, 5, 9, 15);
    /**
     * Minecraft's efficiency also goes on shears, but this stub adds nothing to the DIGGER test,
     * so shears are refused.
     */
    public static final Enchantment BLOCK_EFFICIENCY = new Enchantment(Enchantment.Rarity.COMMON, EnchantmentCategory.DIGGER, 5, 1, 10, 50);
    public static final Enchantment SILK_TOUCH = new Enchantment(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.DIGGER, 1, 15, 0, 50);
    /**
     * Minecraft's unbreaking goes on any item that can take damage, while here it goes only where
     * one of BREAKABLE's id endings matches.
     */
    public static final Enchantment UNBREAKING$1_20 = new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.BREAKABLE, 3, 5, 8, 50);
    public static final Enchantment BLOCK_FORTUNE = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.DIGGER, 3, 15, 9, 50);
    public static final Enchantment POWER_ARROWS = new Enchantment(Enchantment.Rarity.COMMON, EnchantmentCategory.BOW, 5, 1, 10, 15);
    public static final Enchantment PUNCH_ARROWS = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.BOW, 2, 12, 20, 25);
    public static final Enchantment FLAMING_ARROWS = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.BOW, 1, 20, 0, 30);
    public static final Enchantment INFINITY_ARROWS = new Enchantment(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BOW, 1, 20, 0, 30);
    /** The curse of binding: a treasure curse on anything worn. */
    public static final Enchantment BINDING_CURSE$1_20 = new Enchantment(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR, 1, 25, 0, 25) {
        // Minecraft's curse of binding goes on WEARABLE items, such as elytra, heads and carved
        // pumpkins. This one uses ARMOR, so it fits only helmets, chestplates, leggings and boots.
        @Override
        public boolean isCurse() {
            return true;
        }

        @Override
        public boolean isTreasureOnly() {
            return true;
        }
    };
    /** Every one above, in order. */
    public static final List<Enchantment> TABLE = List.of(ALL_DAMAGE_PROTECTION, FIRE_PROTECTION, FALL_PROTECTION, BLAST_PROTECTION, PROJECTILE_PROTECTION, RESPIRATION, AQUA_AFFINITY, THORNS$1_20, DEPTH_STRIDER, SHARPNESS$1_20, SMITE, BANE_OF_ARTHROPODS$1_20, KNOCKBACK$1_20, FIRE_ASPECT$1_20, MOB_LOOTING, SWEEPING_EDGE, BLOCK_EFFICIENCY, SILK_TOUCH, UNBREAKING$1_20, BLOCK_FORTUNE, POWER_ARROWS, PUNCH_ARROWS, FLAMING_ARROWS);

    private Enchantments() {
    }
    // part 090 (nether army)
    public static final net.minecraft.resources.ResourceKey<Enchantment> BINDING_CURSE = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("binding_curse"));
    public static final net.minecraft.resources.ResourceKey<Enchantment> VANISHING_CURSE = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("vanishing_curse"));
    /** 1.21's form, by key (1.20's object is BANE_OF_ARTHROPODS$1_20, as sharpness's). */
    public static final net.minecraft.resources.ResourceKey<Enchantment> BANE_OF_ARTHROPODS = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.ENCHANTMENT, net.minecraft.resources.ResourceLocation.withDefaultNamespace("bane_of_arthropods"));
}
