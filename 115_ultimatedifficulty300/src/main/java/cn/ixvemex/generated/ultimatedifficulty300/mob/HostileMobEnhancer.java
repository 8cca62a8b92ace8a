/*
 * Buffs hostile mobs each time a living entity loads on the server, and every REFRESH_INTERVAL
 * ticks re-applies the permanent effects of mobs already marked as enhanced. enhance() filters by
 * type, sends raiders to RaidTrial, then applies one fixed profile per mob kind or the type-seeded
 * generic multipliers. The load hook and the tick scan share state only through entity tags,
 * mainly ENHANCED_TAG and GHAST_STEALTH_TAG. Loading repeats when chunks reload, so attribute and
 * effect steps run again each time, while equipment and the full heal happen only on the first
 * pass. register() must be called for either hook to run.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mob;

import cn.ixvemex.generated.ultimatedifficulty300.AbyssTrialMod;
import cn.ixvemex.generated.ultimatedifficulty300.raid.RaidTrial;
import cn.ixvemex.generated.ultimatedifficulty300.util.AttributeUtil;
import cn.ixvemex.generated.ultimatedifficulty300.util.WorldTick;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1560;
import net.minecraft.class_1569;
import net.minecraft.class_1571;
import net.minecraft.class_1613;
import net.minecraft.class_1628;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3763;
import net.minecraft.class_5134;

/**
 * 加载时增强敌对生物（Monster），末影龙与凋灵除外，劫掠者交给 RaidTrial 处理：
 *   - 通用怪物：生命 ×1.2~1.5，伤害 ×1.15~1.45，浮动值由实体类型稳定算出
 *   - 永久效果每 10 秒刷新一次
 *
 * Enderman / Zombie / Skeleton / Spider 走专属配置，**不叠加**通用倍率，
 * 只设目标属性基础值 + 永久效果等级。
 *
 *   Enderman : 生命 90，伤害 14
 *   Zombie   : 生命 80，伤害 7，击退抗性 +0.6，穿戴铁套（胸甲必带，其余部位有概率）
 *   Skeleton : 生命 60，永久力量 II
 *   Spider   : 生命 40，永久速度 III
 *   Ghast    : 40% 概率成为隐身恶魂
 *   困难难度下额外施加一个 12 秒的临时效果
 */
public final class HostileMobEnhancer {

	/**
	 * Added at the end of the first enhance() pass; it gates the one-time steps and is what
	 * refreshPermanentEffects() requires.
	 */
	public static final String ENHANCED_TAG = "abyss_enhanced";
	/**
	 * Set whether the roll wins or loses, so a reloaded ghast is never rolled again.
	 */
	public static final String GHAST_ROLLED_TAG = "abyss_ghast_rolled";
	/**
	 * Carried only by ghasts that won the roll; the refresh scan picks their effect by this tag.
	 */
	public static final String GHAST_STEALTH_TAG = "abyss_ghast_stealth";
	/**
	 * Compared against a random float in [0, 1), so 0.40 gives a 40% chance.
	 */
	private static final float GHAST_STEALTH_CHANCE = 0.40f;

	private static final class_2960 HP_BONUS = AbyssTrialMod.id("generic_health_bonus");
	private static final class_2960 DAMAGE_BONUS = AbyssTrialMod.id("generic_damage_bonus");
	private static final class_2960 ZOMBIE_KNOCKBACK = AbyssTrialMod.id("zombie_knockback_resistance");

	private static final int REFRESH_INTERVAL = 200; // ticks = 10s

	/**
	 * A single static timer, used by the tick handler for every world it is called with.
	 */
	private static final WorldTick REFRESH_TIMER = new WorldTick();

	private HostileMobEnhancer() {
	}

	/**
	 * Each call adds another pair of listeners, so call it once during setup.
	 */
	public static void register() {
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
			if (entity instanceof class_1309 living) {
				enhance(living, world);
			}
		});

		ServerTickEvents.END_WORLD_TICK.register(HostileMobEnhancer::refreshPermanentEffects);
	}

	/**
	 * Runs on every load, so the order of the early returns matters: bosses leave first, then
	 * raiders, and only then are non-hostile mobs filtered out.
	 */
	public static void enhance(class_1309 living, class_3218 world) {
		if (living instanceof class_1510 || living instanceof class_1528) {
			return; // 末影龙 / 凋灵放过
		}
		if (living instanceof class_3763 raider) {
			RaidTrial.enhanceRaider(raider, world);
			return; // 劫掠者另走一套，不给通用倍率
		}
		if (!(living instanceof class_1569)) {
			return; // 仅针对敌对怪物
		}

		if (living instanceof class_1571 ghast) {
			rollStealthGhast(ghast, world);
		}

		// Read before any change because the tag is added only at the end; a mob that loads a
		// second time sees false here.
		boolean fresh = !living.method_5752().contains(ENHANCED_TAG);

		if (living instanceof class_1642 zombie) {
			// Zombie：生命 80，伤害 7；击退抗性 +0.6；穿戴铁套
			AttributeUtil.setBase(zombie, class_5134.field_23716, 80.0);
			AttributeUtil.setBase(zombie, class_5134.field_23721, 7.0);
			// Re-added on every load under the fixed ZOMBIE_KNOCKBACK id.
			AttributeUtil.addModifier(
					zombie,
					class_5134.field_23718,
					ZOMBIE_KNOCKBACK,
					0.6,
					class_1322.class_1323.field_6328);
			// Armour is handed out only on the first pass, so reloads do not reroll empty slots.
			if (fresh) {
				equipIronSet(zombie, world);
			}
		} else if (living instanceof class_1560 enderman) {
			// Enderman：生命 90，伤害 14
			AttributeUtil.setBase(enderman, class_5134.field_23716, 90.0);
			AttributeUtil.setBase(enderman, class_5134.field_23721, 14.0);
		} else if (living instanceof class_1613 skeleton) {
			// Skeleton：生命 60，永久力量 II
			AttributeUtil.setBase(skeleton, class_5134.field_23716, 60.0);
			AttributeUtil.infiniteEffect(skeleton, class_1294.field_5910, 1);
		} else if (living instanceof class_1628 spider) {
			// Spider：生命 40，永久速度 III
			AttributeUtil.setBase(spider, class_5134.field_23716, 40.0);
			AttributeUtil.infiniteEffect(spider, class_1294.field_5904, 2);
		} else {
			// 其余怪物：通用倍率，浮动部分按实体类型固定
			double roll = stableRoll(living);
			// Example: a roll of 0.766 gives health ×1.4298 and damage ×1.3798. The roll spans
			// 0.000 to 0.999, so the factors stay below 1.50 and 1.45.
			AttributeUtil.multiplyBase(living, class_5134.field_23716, HP_BONUS, 1.20 + 0.30 * roll);
			AttributeUtil.multiplyBase(living, class_5134.field_23721, DAMAGE_BONUS, 1.15 + 0.30 * roll);
		}

		// Checked on every load, so on hard difficulty the timed effect is renewed each time the
		// mob reloads.
		if (world.method_8407() == class_1267.field_5807) {
			AttributeUtil.timedEffect(living, class_1294.field_5907, 240, 0);
		}

		if (fresh) {
			living.method_5780(ENHANCED_TAG);
			// Heals to the new maximum; without this a fresh mob would keep its old health under a
			// raised cap, e.g. 20 of 80.
			living.method_6033(living.method_6063());
		}
	}

	private static void rollStealthGhast(class_1571 ghast, class_3218 world) {
		if (ghast.method_5752().contains(GHAST_ROLLED_TAG)) {
			return; // 每只恶魂只结算一次
		}
		// One draw from the world's random source per ghast, ever.
		if (world.field_9229.method_43057() < GHAST_STEALTH_CHANCE) {
			ghast.method_5780(GHAST_STEALTH_TAG);
			AttributeUtil.infiniteEffect(ghast, class_1294.field_5905, 0);
		}
		ghast.method_5780(GHAST_ROLLED_TAG);
	}

	/**
	 * Slot chances of 1.0, 0.6, 0.4 and 0.5 are drawn independently, and only for empty slots.
	 */
	private static void equipIronSet(class_1642 zombie, class_3218 world) {
		equipWithChance(zombie, class_1304.field_6174, class_1802.field_8523, 1.0f, world);
		equipWithChance(zombie, class_1304.field_6169, class_1802.field_8743, 0.6f, world);
		equipWithChance(zombie, class_1304.field_6172, class_1802.field_8396, 0.4f, world);
		equipWithChance(zombie, class_1304.field_6166, class_1802.field_8660, 0.5f, world);
	}

	private static void equipWithChance(
			class_1642 zombie,
			class_1304 slot,
			class_1792 item,
			float chance,
			class_3218 world) {
		if (!zombie.method_6118(slot).method_7960()) {
			return; // 不覆盖已有装备
		}
		// A chance of 1.0 or more short-circuits, so no random draw is used.
		if (chance >= 1.0f || world.field_9229.method_43057() < chance) {
			zombie.method_5673(slot, new class_1799(item));
			// A zero drop chance for the slot keeps the armour from dropping.
			zombie.method_5946(slot, 0.0f);
		}
	}

	/**
	 * Seeds the generic multipliers from the entity type's string, so every mob of one type gets
	 * the same roll across loads and restarts.
	 */
	private static double stableRoll(class_1309 living) {
		int hash = living.method_5864().toString().hashCode();
		// floorMod keeps negative hashes in 0..999: a hash of -1234 gives 766 and a roll of 0.766.
		return Math.floorMod(hash, 1000) / 1000.0;
	}

	/**
	 * Only living, alive mobs with ENHANCED_TAG qualify. The first matching branch wins, so
	 * skeleton and spider checks take precedence over the stealth tag.
	 */
	private static void refreshPermanentEffects(class_3218 world) {
		if (!REFRESH_TIMER.every(world, REFRESH_INTERVAL)) {
			return;
		}
		for (class_1297 entity : world.method_27909()) {
			if (!(entity instanceof class_1309 living)) {
				continue;
			}
			if (!living.method_5805() || !living.method_5752().contains(ENHANCED_TAG)) {
				continue;
			}
			if (living instanceof class_1613) {
				AttributeUtil.infiniteEffect(living, class_1294.field_5910, 1);
			} else if (living instanceof class_1628) {
				AttributeUtil.infiniteEffect(living, class_1294.field_5904, 2);
			} else if (living.method_5752().contains(GHAST_STEALTH_TAG)) {
				AttributeUtil.infiniteEffect(living, class_1294.field_5905, 0);
			} else if (living instanceof class_3763) {
				RaidTrial.refreshRaiderEffects(living);
			}
		}
	}

}
