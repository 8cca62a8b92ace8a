/*
 * Dresses a mob in armor chosen by an overlord phase. equip picks which armor slots to fill and
 * from which template set, copies each piece, passes the copy to enchant and puts it in the
 * matching slot. pickSubset supplies distinct slot indices for the phases that fill only some
 * slots, and enchant draws from the level's enchantment registry. Slots that equip does not set
 * keep whatever the mob already wore.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

final class OverlordSummonGear {
    private OverlordSummonGear() {
    }

    /**
     * One index addresses this array and each set below, so all four must keep the head, chest,
     * legs, feet order.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Shared templates: equip copies a piece before enchanting it, so these stacks themselves stay
     * unenchanted.
     */
    private static final ItemStack[] GOLD_SET = {
            new ItemStack(Items.GOLDEN_HELMET), new ItemStack(Items.GOLDEN_CHESTPLATE),
            new ItemStack(Items.GOLDEN_LEGGINGS), new ItemStack(Items.GOLDEN_BOOTS)};
    private static final ItemStack[] NETHERITE_SET = {
            new ItemStack(Items.NETHERITE_HELMET), new ItemStack(Items.NETHERITE_CHESTPLATE),
            new ItemStack(Items.NETHERITE_LEGGINGS), new ItemStack(Items.NETHERITE_BOOTS)};
    /**
     * Resolved from the GeneratedMod suppliers once, when this class initialises, not on each
     * call.
     */
    private static final ItemStack[] PURGATORY_CRYSTAL_SET = {
            new ItemStack((ItemLike) GeneratedMod.NETHER_CRYSTAL_HELMET.get()),
            new ItemStack((ItemLike) GeneratedMod.NETHER_CRYSTAL_CHESTPLATE.get()),
            new ItemStack((ItemLike) GeneratedMod.NETHER_CRYSTAL_LEGGINGS.get()),
            new ItemStack((ItemLike) GeneratedMod.NETHER_CRYSTAL_BOOTS.get())};

    static void equip(Mob mob, int phase, boolean blitzDullahan, RandomSource random) {
        if (mob instanceof WitherArchmage || mob instanceof WitherHammerSoldier) {
            return; // 法师与战锤兵不换装
        }
        RegistryAccess registryAccess = mob.level().registryAccess();
        switch (phase) {
            case 1 -> {
                // 1 + nextInt(4) gives 1 to 4 slots; nextInt returning 2 fills three distinct
                // random slots.
                List<Integer> picked = pickSubset(1 + random.nextInt(4), random);
                for (int slotIndex : picked) {
                    ItemStack stack = GOLD_SET[slotIndex].copy();
                    enchant(stack, random, false, registryAccess);
                    mob.setItemSlot(ARMOR_SLOTS[slotIndex], stack);
                }
            }
            case 2 -> {
                // About one call in ten puts netherite in one random slot; otherwise swappedSlot
                // stays -1, which no slot index matches.
                boolean netheriteSwap = random.nextFloat() < 0.10F;
                int swappedSlot = netheriteSwap ? random.nextInt(4) : -1;
                for (int slotIndex = 0; slotIndex < 4; slotIndex++) {
                    ItemStack stack = (netheriteSwap && slotIndex == swappedSlot)
                            ? NETHERITE_SET[slotIndex].copy() : GOLD_SET[slotIndex].copy();
                    // True for every gold piece and false only for the swapped netherite piece, so
                    // gold gets maximum levels and that piece random ones.
                    enchant(stack, random, !netheriteSwap || slotIndex != swappedSlot, registryAccess);
                    mob.setItemSlot(ARMOR_SLOTS[slotIndex], stack);
                }
            }
            case 3 -> {
                for (int slotIndex : pickSubset(3 + random.nextInt(2), random)) {
                    ItemStack stack = NETHERITE_SET[slotIndex].copy();
                    enchant(stack, random, false, registryAccess);
                    mob.setItemSlot(ARMOR_SLOTS[slotIndex], stack);
                }
            }
            case 4 -> {
                for (int slotIndex = 0; slotIndex < 4; slotIndex++) {
                    ItemStack stack = NETHERITE_SET[slotIndex].copy();
                    enchant(stack, random, true, registryAccess);
                    mob.setItemSlot(ARMOR_SLOTS[slotIndex], stack);
                }
            }
            default -> {
                // Any phase other than 1 to 4 lands here; crystal pieces get random levels,
                // netherite pieces maximum levels.
                boolean crystal = random.nextFloat() < 0.25F;
                ItemStack[] set = crystal ? PURGATORY_CRYSTAL_SET : NETHERITE_SET;
                for (int slotIndex = 0; slotIndex < 4; slotIndex++) {
                    // With blitzDullahan set and netherite chosen, every slot is skipped and the
                    // mob's armor stays as it was.
                    if (!crystal && blitzDullahan) {
                        continue; // blitzDullahan 时只穿水晶套
                    }
                    ItemStack stack = set[slotIndex].copy();
                    enchant(stack, random, !crystal, registryAccess);
                    mob.setItemSlot(ARMOR_SLOTS[slotIndex], stack);
                }
            }
        }
    }

    /**
     * Draws up to count distinct indices from 0 to 3 without replacement; counts above 4 stop when
     * the pool empties, and counts below 1 return an empty list.
     */
    private static List<Integer> pickSubset(int count, RandomSource random) {
        List<Integer> pool = new ArrayList<>(List.of(0, 1, 2, 3));
        List<Integer> picked = new ArrayList<>();
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            // nextInt yields an int, so this is remove by position, and the removed value cannot
            // be drawn again.
            picked.add(pool.remove(random.nextInt(pool.size())));
        }
        return picked;
    }

    /**
     * Collects every registered enchantment that supports the stack, then applies one to three
     * picks drawn with replacement, so one enchantment can be chosen twice.
     */
    private static void enchant(ItemStack stack, RandomSource random, boolean maxLevel, RegistryAccess registryAccess) {
        List<Holder<Enchantment>> supported = new ArrayList<>();
        HolderLookup.RegistryLookup<Enchantment> enchantments = registryAccess.lookupOrThrow(Registries.ENCHANTMENT);
        enchantments.listElements().forEach(candidate -> {
            if (candidate.value().isSupportedItem(stack)) {
                supported.add(candidate);
            }
        });
        if (supported.isEmpty()) {
            return;
        }
        int count = 1 + random.nextInt(3);
        for (int i = 0; i < count; i++) {
            Holder<Enchantment> holder = supported.get(random.nextInt(supported.size()));
            // The floor of 1 keeps nextInt's bound positive; a max level of 4 with maxLevel false
            // and nextInt returning 2 gives level 3.
            int ceiling = Math.max(1, holder.value().getMaxLevel());
            int level = maxLevel ? ceiling : 1 + random.nextInt(ceiling);
            stack.enchant(holder, level);
        }
    }
}
