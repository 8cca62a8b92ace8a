/*
 * A gun-only enchantment. Its per-level damage and lock seconds come from EternityConfig when that
 * spec is loaded, and from the constants here otherwise. SoulbaneEvents applies the results. Level
 * 0 or below yields zero for both values.
 */
package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * 枪械附魔:对亡灵造成额外伤害,并在一段时间内阻止其回复生命。
 * 效果见 {@link SoulbaneEvents}。
 */
public class SoulbaneEnchantment extends ModEnchantment {

	/** 配置未加载时的每级额外伤害。 */
	public static final float DAMAGE_PER_LEVEL = 5.0f;

	public static final int MAX_OBTAINABLE_LEVEL = 5;

	public static final int HARD_LEVEL_CAP = 255;

	/** 配置未加载时每级锁定回复的秒数。 */
	public static final int LOCK_SECONDS_PER_LEVEL = 2;

	/**
	 * The bonus is the per-level value times the level. For example, level 3 with the config not
	 * loaded gives 15.0.
	 */
	public static float damageFor(int level) {
		if (level <= 0) return 0.0f;
		return (float) (EternityConfig.SPEC.isLoaded()
				? EternityConfig.SOULBANE_DAMAGE_PER_LEVEL.get() * level
				: DAMAGE_PER_LEVEL * level);
	}

	/**
	 * For example, level 3 with the config not loaded gives 6 seconds.
	 */
	public static int lockSecondsFor(int level) {
		if (level <= 0) return 0;
		return (EternityConfig.SPEC.isLoaded()
				? EternityConfig.SOULBANE_LOCK_SECONDS_PER_LEVEL.get()
				: LOCK_SECONDS_PER_LEVEL) * level;
	}

	public SoulbaneEnchantment() {
		super(Enchantment.Rarity.RARE, ModEnchantments.GUNS,
				new EquipmentSlot[] { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND });
	}

	@Override
	public int m_6586_() {
		return MAX_OBTAINABLE_LEVEL;
	}

	@Override
	public Component m_44700_(int num) {
		return ModEnchantmentStyle.fullname(this, num, Component.m_237113_(VoidPowerEnchantment.roman(num)));
	}

	/**
	 * This is m_6183_ plus 20. For example, level 5 gives 25 + 20 = 45.
	 */
	@Override
	public int m_6175_(int pEnchantmentLevel) {
		return m_6183_(pEnchantmentLevel) + 20;
	}

	/**
	 * Level 1 gives 1, and each further level adds 6, so level 5 gives 25.
	 */
	@Override
	public int m_6183_(int pEnchantmentLevel) {
		return 1 + (pEnchantmentLevel - 1) * 6;
	}

	@Override
	public int m_44702_() {
		return 1;
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		// Only stacks that GunCompat recognizes as guns are accepted.
		return GunCompat.isGun(stack);
	}

	@Override
	public boolean m_6592_() {
		return true;
	}

	@Override
	public boolean m_6591_() {
		return false;
	}

	@Override
	public boolean isAllowedOnBooks() {
		return true;
	}
}
