/*
 * Builds the armour and weapons handed to royal and guard maids and marks each piece so it can be
 * recognised later. issue() is the shared step: it makes a stack unbreakable, merges a protection
 * level into its existing enchantments and writes the TMBIssued flag into its custom data. The
 * armour builders resolve the protection enchantment from the registry once and pass each
 * non-empty piece through issue(). isIssued reads the flag back, and guardWeapon applies the same
 * flag and unbreakable component without any enchantment.
 */
package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * 王/后制式装备 + 卫兵装备发放。
 *
 * <p>发放的装备带保护附魔、不可破坏，并打上 {@link #ISSUED_KEY} 标记。
 *
 * <p>King/Queen 发下界合金胸甲、腿甲、靴子 + 保护 4；Guard 发钻石或铁套装 + 保护 2。
 */
public final class RoyalGear {

    /** 标识本系统发放装备的 CUSTOM_DATA 标记。 */
    public static final String ISSUED_KEY = "TMBIssued";

    public static final int KING_PROTECTION = 4;
    public static final int GUARD_PROTECTION = 2;

    private RoyalGear() {
    }

    /** 拿到 minecraft:protection 附魔的 Holder。 */
    public static Holder<Enchantment> protection(HolderLookup.Provider registries) {
        // lookupOrThrow and getOrThrow throw when the registry or the entry is missing, instead of
        // returning null.
        return registries.lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("protection")));
    }

    /** 给装备加保护附魔 + 不可破坏 + 标 TMBIssued 标记。 */
    public static ItemStack issue(ItemStack stack, Holder<Enchantment> protectionEnchant, int level) {
        stack.set(DataComponents.UNBREAKABLE, new Unbreakable(true));
        // Starts from the stack's current enchantments, so others are kept, and set overwrites any
        // protection level already present.
        ItemEnchantments.Mutable mut =
                new ItemEnchantments.Mutable(
                        stack.getOrDefault(DataComponents.ENCHANTMENTS,
                                ItemEnchantments.EMPTY));
        // A null holder or a level of 0 or less leaves the enchantments as they were, but the
        // stack is still made unbreakable and marked.
        if (protectionEnchant != null && level > 0) {
            mut.set(protectionEnchant, level);
        }
        stack.set(DataComponents.ENCHANTMENTS, mut.toImmutable());
        // 标发放标记
        CompoundTag marker = new CompoundTag();
        marker.putBoolean(ISSUED_KEY, true);
        // Stores the marker compound through the CUSTOM_DATA component that isIssued later reads.
        CustomData.set(
                DataComponents.CUSTOM_DATA, stack, marker);
        // Mutates and returns the same stack, which lets the builders wrap construction inline.
        return stack;
    }

    /** 是否是本系统发放过的装备。 */
    public static boolean isIssued(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        CustomData data = stack.getOrDefault(
                DataComponents.CUSTOM_DATA,
                CustomData.EMPTY);
        // Tests only that the key exists, not its boolean value.
        return data.contains(ISSUED_KEY);
    }

    /** King/Queen 下界合金甲（胸甲 + 腿甲 + 靴子，3 件全带保护 4）。 */
    public static ItemStack[] royalArmor(HolderLookup.Provider registries) {
        Holder<Enchantment> protection = protection(registries);
        // The array order is chest, legs, feet; there is no helmet slot for royals.
        return new ItemStack[]{
                issue(new ItemStack(Items.NETHERITE_CHESTPLATE), protection, KING_PROTECTION),
                issue(new ItemStack(Items.NETHERITE_LEGGINGS), protection, KING_PROTECTION),
                issue(new ItemStack(Items.NETHERITE_BOOTS), protection, KING_PROTECTION)
        };
    }

    /** Guard 装备：钻石或铁套装，保护 2，不可破坏；可不带头盔。 */
    public static ItemStack[] guardArmor(HolderLookup.Provider registries, boolean diamond, boolean withHelmet) {
        Holder<Enchantment> protection = protection(registries);
        ItemStack[] set;
        if (diamond) {
            // Index 0 is always the helmet, which the withHelmet branch relies on.
            set = new ItemStack[]{
                    new ItemStack(Items.DIAMOND_HELMET),
                    new ItemStack(Items.DIAMOND_CHESTPLATE),
                    new ItemStack(Items.DIAMOND_LEGGINGS),
                    new ItemStack(Items.DIAMOND_BOOTS)
            };
        } else {
            set = new ItemStack[]{
                    new ItemStack(Items.IRON_HELMET),
                    new ItemStack(Items.IRON_CHESTPLATE),
                    new ItemStack(Items.IRON_LEGGINGS),
                    new ItemStack(Items.IRON_BOOTS)
            };
        }
        if (!withHelmet) {
            // ItemStack.EMPTY stays in the array, so callers receive four entries either way.
            set[0] = ItemStack.EMPTY; // 不带头盔
        }
        for (int i = 0; i < set.length; i++) {
            // Skips empty slots so the shared EMPTY stack is never passed to issue.
            if (set[i] != null && !set[i].isEmpty()) {
                set[i] = issue(set[i], protection, GUARD_PROTECTION);
            }
        }
        return set;
    }

    /** 给卫兵发 1 件武器（钻石剑或弓，不可破坏，无附魔）。 */
    public static ItemStack guardWeapon(boolean bow) {
        // No enchantment is added, so the weapon carries only the unbreakable component and the
        // issued flag.
        ItemStack weapon = bow ? new ItemStack(Items.BOW) : new ItemStack(Items.DIAMOND_SWORD);
        weapon.set(DataComponents.UNBREAKABLE, new Unbreakable(true));
        CompoundTag marker = new CompoundTag();
        marker.putBoolean(RoyalGear.ISSUED_KEY, true);
        CustomData.set(
                DataComponents.CUSTOM_DATA, weapon, marker);
        return weapon;
    }
}
