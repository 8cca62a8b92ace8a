// Stand-in for Minecraft's EnchantmentHelper: reads and rolls a stack's enchantments; no enchantment
// adds a bonus or reacts to a hit (thorns and the like) but Fire Aspect read from the item's tag.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /** A tag list of {id, lvl} as enchantments by level; ids that name no registered enchantment are skipped. */
    public static Map<Enchantment, Integer> deserializeEnchantments(net.minecraft.nbt.ListTag list) {
        Map<Enchantment, Integer> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag entry = list.getCompound(i);
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(entry.getString("id"));
            Enchantment enchantment = id == null ? null : net.minecraft.core.registries.BuiltInRegistries.ENCHANTMENT.get(id);
            if (enchantment != null) {
                map.put(enchantment, entry.getInt("lvl"));
            }
        }
        return map;
    }

    private EnchantmentHelper() {
    }

    /** The stack's enchantments: those in its tag (as /enchant writes them), then those given it. */
    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack) {
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>(deserializeEnchantments(stack.getEnchantmentTags()));
        enchantments.putAll(stack.getEnchantments());
        return enchantments;
    }

    /**
     * Enchants the stack as a table at that level does (without the item's enchantability or the
     * exclusions between enchantments): one that the item takes at the cost, weighted by rarity, at its
     * highest level there, then another while a roll of 50 stays within the halved cost.
     */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, boolean treasure) {
        int cost = level;
        do {
            List<EnchantmentInstance> offered = new ArrayList<>();
            for (Enchantment enchantment : Enchantments.TABLE) {
                for (int l = enchantment.getMaxLevel(); l >= enchantment.getMinLevel()
                        && enchantment.category.canEnchant(stack.getItem()) && !stack.getEnchantments().containsKey(enchantment); l--) {
                    if (cost >= enchantment.getMinCost(l) && cost <= enchantment.getMaxCost(l)) {
                        offered.add(new EnchantmentInstance(enchantment, l));
                        break;
                    }
                }
            }
            int roll = random.nextInt(Math.max(1, offered.stream().mapToInt(i -> i.enchantment.getRarity().getWeight()).sum()));
            for (EnchantmentInstance offer : offered) {
                roll -= offer.enchantment.getRarity().getWeight();
                if (roll < 0) {
                    stack.enchant(offer.enchantment, offer.level);
                    break;
                }
            }
            cost /= 2;
        } while (random.nextInt(50) <= cost);
        return stack;
    }

    /**
     * The level of the enchantment on the stack: as enchanted in game, else from the item's "Enchantments" tag
     * (as /enchant writes it) by the enchantment's name in its registry; 0 when it has none.
     */
    public static int getItemEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        Integer level = stack.getEnchantments().get(enchantment);
        if (level != null || stack.getTag() == null) {
            return level == null ? 0 : level;
        }
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.RegistryAccess.INSTANCE
                .<Enchantment>registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).getKey(enchantment);
        if (id == null) { // a mod's 1.20 enchantment, registered through the loader (001)
            id = net.minecraft.core.registries.BuiltInRegistries.ENCHANTMENT.getKey(enchantment);
        }
        ListTag enchantments = stack.getTag().getList("Enchantments", Tag.TAG_COMPOUND);
        for (int i = 0; i < enchantments.size(); i++) {
            if (id != null && enchantments.getCompound(i).getString("id").equals(id.toString())) {
                return enchantments.getCompound(i).getInt("lvl");
            }
        }
        return 0;
    }

    /** 1.21: the highest level of the enchantment on what the entity holds and wears. */
    public static int getEnchantmentLevel(net.minecraft.core.Holder<Enchantment> enchantment, net.minecraft.world.entity.LivingEntity entity) {
        int level = 0;
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            level = Math.max(level, getItemEnchantmentLevel(enchantment, entity.getItemBySlot(slot)));
        }
        return level;
    }

    /** The same, by the enchantment's holder (1.21). */
    public static int getItemEnchantmentLevel(net.minecraft.core.Holder<Enchantment> enchantment, ItemStack stack) {
        return getItemEnchantmentLevel(enchantment.value(), stack);
    }

    /**
     * The protection the entity's enchanted armour gives against that damage (1.21's enchantment effects):
     * 1 a level of protection, 2 of fire, blast or projectile protection against their kind, 3 of feather
     * falling against a fall; none against what bypasses invulnerability.
     */
    public static float getDamageProtection(ServerLevel level, LivingEntity entity, DamageSource source) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return 0.0F;
        }
        float protection = 0.0F;
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            if (slot.getType() == net.minecraft.world.entity.EquipmentSlot.Type.ARMOR) {
                ItemStack stack = entity.getItemBySlot(slot);
                protection += getItemEnchantmentLevel(Enchantments.ALL_DAMAGE_PROTECTION, stack)
                    + (source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) ? 2 * getItemEnchantmentLevel(Enchantments.FIRE_PROTECTION, stack) : 0)
                    + (source.is(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION) ? 2 * getItemEnchantmentLevel(Enchantments.BLAST_PROTECTION, stack) : 0)
                    + (source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE) ? 2 * getItemEnchantmentLevel(Enchantments.PROJECTILE_PROTECTION, stack) : 0)
                    + (source.is(net.minecraft.tags.DamageTypeTags.IS_FALL) ? 3 * getItemEnchantmentLevel(Enchantments.FALL_PROTECTION, stack) : 0);
            }
        }
        return protection;
    }

    public static boolean hasSilkTouch(ItemStack stack) {
        return getItemEnchantmentLevel(Enchantments.SILK_TOUCH, stack) > 0;
    }

    /** 1.21: the experience a block broken with the tool gives (silk touch sets it to none). */
    public static int processBlockExperience(ServerLevel level, ItemStack stack, int experience) {
        return hasSilkTouch(stack) ? 0 : experience;
    }

    public static float getDamageBonus(ItemStack stack, MobType type) {
        // Always 0 in this stub, whatever the stack holds, unlike Minecraft, where Sharpness,
        // Smite and Bane of Arthropods add damage against the mob type.
        return 0.0F;
    }

    /** The hurt entity's enchantments react to the attacker. */
    public static void doPostHurtEffects(LivingEntity target, Entity attacker) {
    }

    /** 1.21: the attacker's weapon's enchantments act on the entity it hit. */
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
        if (source.getEntity() instanceof LivingEntity attacker) {
            doPostAttackEffectsWithItemSource(level, target, source, attacker.getMainHandItem());
        }
    }

    /** The item's enchantments act on the entity hit: Fire Aspect (read from the item's "Enchantments" tag) sets it on fire for 4 seconds a level. */
    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, ItemStack item) {
        if (item.getTag() == null) {
            return;
        }
        ListTag enchantments = item.getTag().getList("Enchantments", Tag.TAG_COMPOUND);
        for (int i = 0; i < enchantments.size(); i++) {
            if (enchantments.getCompound(i).getString("id").equals("minecraft:fire_aspect")) {
                target.setSecondsOnFire(4 * enchantments.getCompound(i).getInt("lvl"));
            }
        }
    }

    /** The attacker's enchantments react to the entity it hurt. */
    public static void doPostDamageEffects(LivingEntity attacker, Entity target) {
    }

    /** Replaces the stack's enchantments with those of the map (levels of 0 or less left out). */
    public static void setEnchantments(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        stack.getEnchantments().clear();
        if (stack.getTag() != null) {
            stack.getTag().remove("Enchantments");
        }
        enchantments.forEach((enchantment, level) -> {
            if (level > 0) {
                stack.enchant(enchantment, level);
            }
        });
    }

    /** 1.21: the weapon's damage against the target after its enchantments' effects (the stand-in's enchantments carry none). */
    public static float modifyDamage(ServerLevel level, ItemStack stack, net.minecraft.world.entity.Entity target, DamageSource source, float damage) {
        // The damage comes back unchanged whatever enchantments the weapon holds, unlike
        // Minecraft, where Sharpness and the like raise it.
        return damage;
    }

    // part 090 (nether army)
    /** 1.21: the stack's enchantments as a component (a book's stored ones count as its own here). */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return ItemEnchantments.of(stack.getEnchantments());
    }

    /** 1.21: whether the stack keeps stored enchantments (an enchanted book). */
    public static boolean canStoreEnchantments(ItemStack stack) {
        return stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK);
    }

    /** 1.21: the stack's enchantments become exactly these. */
    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.getEnchantments().clear();
        enchantments.entrySet().forEach(entry -> stack.enchant(entry.getKey(), entry.getValue()));
    }

    /** 1.21: runs the visitor over each enchantment of each piece of gear the entity holds and wears. */
    public static void runIterationOnEquipment(LivingEntity entity, EnchantmentInSlotVisitor visitor) {
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            getEnchantmentsForCrafting(stack).entrySet().forEach(entry -> visitor.accept(entry.getKey(), entry.getValue(), stack));
        }
    }

    @FunctionalInterface
    public interface EnchantmentInSlotVisitor {
        void accept(net.minecraft.core.Holder<Enchantment> enchantment, int level, ItemStack stack);
    }
    /** 1.21's form: enchants the stack as a table at that level does, from the given enchantments. */
    public static ItemStack enchantItem(net.minecraft.util.RandomSource random, ItemStack stack, int level,
            java.util.stream.Stream<net.minecraft.core.Holder<Enchantment>> options) {
        // The options stream is ignored and the choice is made from Enchantments.TABLE, unlike
        // Minecraft, which picks only among the enchantments it is given.
        return enchantItem(random, stack, level, false);
    }
    /** Visits each enchantment on the stack with its level, by its registry holder (1.21; part 059). */
    public static void runIterationOnItem(ItemStack stack, java.util.function.BiConsumer<net.minecraft.core.Holder<Enchantment>, Integer> visitor) {
        net.minecraft.core.Registry<Enchantment> registry = net.minecraft.core.RegistryAccess.INSTANCE.registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        for (Map.Entry<Enchantment, Integer> entry : stack.getEnchantments().entrySet()) {
            net.minecraft.core.Holder<Enchantment> holder = registry.getResourceKey(entry.getKey())
                    .<net.minecraft.core.Holder<Enchantment>>map(registry::getHolderOrThrow).orElse(net.minecraft.core.Holder.direct(entry.getKey()));
            visitor.accept(holder, entry.getValue());
        }
    }

    /** The enchantment's registry id. */
    public static net.minecraft.resources.ResourceLocation getEnchantmentId(Enchantment enchantment) {
        return net.minecraft.core.registries.BuiltInRegistries.ENCHANTMENT.getKey(enchantment);
    }

    /** An {id, lvl} entry as the tag lists hold it. */
    public static net.minecraft.nbt.CompoundTag storeEnchantment(net.minecraft.resources.ResourceLocation id, int level) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("id", String.valueOf(id));
        tag.putShort("lvl", (short) level);
        return tag;
    }

    /** Sweeping Edge's share of the hit dealt to the others: 1 - 1/(1 + level), none without it. */
    public static float getSweepingDamageRatio(LivingEntity entity) {
        int level = getItemEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantments.SWEEPING_EDGE, entity.getMainHandItem());
        return level > 0 ? 1.0F - 1.0F / (float) (level + 1) : 0.0F;
    }
}
