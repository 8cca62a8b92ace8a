/*
 * Static helpers that read this mod's enchantments from item stacks, classify stacks as eternal
 * armor, books or bound items, rewrite one enchantment entry in a stack's tag, and find the player
 * who owns a dropped item. The lookups share one guard: a null or m_41619_ stack, or a
 * ModEnchantments entry whose get() returns null, gives false or 0 before the enchantment map is
 * read. isEternalArmorFor and isBound build on hasEternity, so they inherit its null handling.
 */
package com.brisarel;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * 不朽之纪元附魔判定的工具类。只包含纯静态工具方法。
 */
public final class EternityHelper {

    /** 该物品是否装有"不朽之纪元"(永恒)附魔。 */
    public static boolean hasEternity(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Enchantment eternity = ModEnchantments.ETERNITY.get();
        // A null enchantment is treated as absent, so the stack counts as lacking eternity instead
        // of failing on the map lookup.
        if (eternity == null) return false;
        // Only the key's presence in the m_44831_ map is checked, so any level of the enchantment
        // counts.
        return EnchantmentHelper.m_44831_(stack).containsKey(eternity);
    }

    /**
     * 盔甲物品对应的穿戴槽位(头盔/胸甲/护腿/靴子)。
     * 返回 null 表示"这不是一件盔甲"或槽位不是四个穿戴位之一。
     */
    @Nullable
    public static EquipmentSlot armorSlotOf(ItemStack stack) {
        // Non-ArmorItem items give null; the pattern binding is what lets the slot be read from
        // the item.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ArmorItem armorItem)) return null;
        EquipmentSlot slot = armorItem.m_40402_();
        // 只认四个直接穿戴位。
        return switch (slot) {
            case HEAD -> EquipmentSlot.HEAD;
            case CHEST -> EquipmentSlot.CHEST;
            case LEGS -> EquipmentSlot.LEGS;
            case FEET -> EquipmentSlot.FEET;
            // Any other slot value, such as a hand slot, falls through to null.
            default -> null;
        };
    }

    /** 装了永恒的盔甲是否对应给定槽位。 */
    public static boolean isEternalArmorFor(ItemStack stack, EquipmentSlot slot) {
        // Checking eternity first means a null stack returns false here before armorSlotOf could
        // touch it.
        if (!hasEternity(stack)) return false;
        // Slots are compared by reference, so a null slot argument matches an eternity stack that
        // is not armor.
        return armorSlotOf(stack) == slot;
    }

    /** 是否为书。 */
    public static boolean isBook(ItemStack stack) {
        // Null and m_41619_ stacks are rejected before the m_150930_ comparison with
        // Items.f_42690_.
        return stack != null && !stack.m_41619_() && stack.m_150930_(Items.f_42690_);
    }

    /**
     * 该物品是否"已绑定"—— 即有不朽之纪元、却不是书。
     */
    public static boolean isBound(ItemStack stack) {
        // An eternity stack of the Items.f_42690_ item is therefore never bound, and a null stack
        // is not bound because hasEternity rejects it first.
        return hasEternity(stack) && !isBook(stack);
    }

    /**
     * 追加或替换单个附魔等级: 先删掉同 id 的旧条目, 再写入新等级。
     */
    public static void setEnchantmentLevel(ItemStack stack, Enchantment enchantment, int level) {
        CompoundTag tag = stack.m_41784_();
        // Type 10 selects compound entries, the only kind whose "id" string the loop below reads.
        ListTag list = tag.m_128437_("Enchantments", 10);
        String id = String.valueOf(EnchantmentHelper.m_182432_(enchantment));
        // Walking backwards keeps indices valid while removing; for ids [a, b, a] it removes index
        // 2 then index 0, leaving [b], so every duplicate goes.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (id.equals(list.m_128728_(i).m_128461_("id"))) {
                list.remove(i);
            }
        }
        // The new entry is appended after the removals, so the stack ends with exactly one entry
        // for this enchantment at the given level; the level itself is not range-checked.
        list.add(EnchantmentHelper.m_182443_(EnchantmentHelper.m_182432_(enchantment), level));
        // Writing the list back under the key keeps the result even when the list read above was
        // not already held by the tag.
        tag.m_128365_("Enchantments", list);
    }

    /** 虚洞之力附魔等级。 */
    public static int voidPowerLevel(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0;
        Enchantment voidPower = ModEnchantments.VOID_POWER.get();
        if (voidPower == null) return 0;
        // getOrDefault turns a missing enchantment into level 0; the three readers below follow
        // the same steps with their own enchantment.
        return EnchantmentHelper.m_44831_(stack).getOrDefault(voidPower, 0);
    }

    /** 湛星碎灭附魔等级。 */
    public static int starShatterLevel(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0;
        Enchantment starShatter = ModEnchantments.STAR_SHATTER.get();
        if (starShatter == null) return 0;
        return EnchantmentHelper.m_44831_(stack).getOrDefault(starShatter, 0);
    }

    /** 颇准附魔等级。 */
    public static int pojunLevel(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0;
        Enchantment pojun = ModEnchantments.POJUN.get();
        if (pojun == null) return 0;
        return EnchantmentHelper.m_44831_(stack).getOrDefault(pojun, 0);
    }

    /** 不朽附魔等级。 */
    public static int immortalityLevel(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0;
        Enchantment immortality = ModEnchantments.IMMORTALITY.get();
        if (immortality == null) return 0;
        return EnchantmentHelper.m_44831_(stack).getOrDefault(immortality, 0);
    }

    /** 掉落物所属玩家；只在所有者实体是玩家时返回，否则为 null。 */
    @Nullable
    public static Player ownerOf(ItemEntity itemEntity) {
        Entity owner = itemEntity.m_19749_();
        // A null owner fails the instanceof test too, so both missing and non-player owners give
        // null.
        return owner instanceof Player player ? player : null;
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private EternityHelper() {}
}
