/*
 * Holds a replaceable "is this item a gun" predicate that starts out rejecting everything.
 * Installing a predicate also marks the gun mod as available. isGun and isGunItem return false for
 * null or empty input without calling the predicate.
 */
package com.brisarel;

import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 枪械模组兼容：保存一个可替换的“是否为枪”判据。
 *
 * <p>未安装判据前一律视为非枪；通过 {@link #installGunItemTest} 安装后即视为枪械模组可用。
 */
public final class GunCompat {

    private static boolean gunModLoaded = false;

    /** 枪械判据：默认 false（一律走普通分支）；安装后换成真实判据。 */
    private static Predicate<Item> gunItemTest = item -> false;

    /** 安装真实的枪械判据。 */
    public static void installGunItemTest(Predicate<Item> test) {
        // Each call replaces the previous predicate, so the last one installed wins; nothing
        // resets the flag.
        gunItemTest = test;
        gunModLoaded = true;
    }

    /** 是否已安装枪械判据（即枪械模组可用）。 */
    public static boolean isGunModLoaded() { return gunModLoaded; }

    /** 该物品是否是枪。null 安全。未安装判据时一律 false。 */
    public static boolean isGunItem(Item item) {
        return item != null && gunItemTest.test(item);
    }

    /** 该物品堆是否是枪。null / 空安全。 */
    public static boolean isGun(ItemStack stack) {
        return stack != null && !stack.m_41619_() && isGunItem(stack.m_41720_());
    }

    private GunCompat() {}
}
