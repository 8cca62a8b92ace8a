/*
 * Strengthens raid mobs when they load, and gives evokers an extra fang attack on a fixed tick
 * interval. enhanceRaider() grants permanent strength and speed to every raider, then applies a
 * per-kind profile. The ravager, vindicator, evoker and witch get their one-time gear and full
 * heal only while they lack TAG, so reloads reapply just attributes and effects. tick() runs at
 * the end of each world tick, and every SPIKE_INTERVAL ticks it has each living evoker with a live
 * target place fangs around the target or in a line toward it, depending on distance.
 * HostileMobEnhancer also calls enhanceRaider() and refreshRaiderEffects() directly.
 */
package cn.ixvemex.generated.ultimatedifficulty300.raid;

import cn.ixvemex.generated.ultimatedifficulty300.util.AttributeUtil;
import cn.ixvemex.generated.ultimatedifficulty300.util.WorldTick;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1564;
import net.minecraft.class_1584;
import net.minecraft.class_1604;
import net.minecraft.class_1632;
import net.minecraft.class_1640;
import net.minecraft.class_1669;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3763;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/**
 * 劫掠者增强：
 *   - 所有 Raider：永久「力量 III」+ 永久「速度 I」
 *   - Pillager：持贯穿 III 弩（已有弩则直接附魔），不掉落
 *   - Vindicator（卫道士）：生命 45 + 持附魔斧（不掉落）
 *   - Evoker（唤魔者）：生命 60，副手不死图腾（不掉落），定期召唤尖牙
 *   - Witch（女巫）：生命 30
 *   - Ravager（劫掠兽）：生命 150
 * 初次增强时把当前 HP 加满。
 */
public final class RaidTrial {

	/**
	 * The pillager branch never reads or sets this tag, so its crossbow step repeats on every
	 * load.
	 */
	private static final String TAG = "abyss_raider";

	private static final int SPIKE_INTERVAL = 80; // ticks（4 秒）

	/**
	 * Distance bands for castSpikes(): up to 8 blocks is close, over 8 and up to 45 is far, and
	 * beyond 45 no fangs are cast.
	 */
	private static final double CLOSE_RANGE = 8.0;
	private static final double FAR_RANGE = 45.0;
	/**
	 * The close pattern is one fang on the target plus CLOSE_SPIKE_COUNT - 1 = 9 scattered fangs;
	 * the far pattern is FAR_SPIKE_COUNT fangs spaced one block apart.
	 */
	private static final int CLOSE_SPIKE_COUNT = 10;
	private static final double CLOSE_SPIKE_RADIUS = 8.0;
	private static final int FAR_SPIKE_COUNT = 10;

	private static final int PIERCING_LEVEL = 3;

	/**
	 * Amplifiers count from 0, so 2 is level III.
	 */
	private static final int STRENGTH_AMPLIFIER = 2;

	private static final double RAVAGER_HEALTH = 150.0;

	/**
	 * A single static timer, used by the tick handler for every world it is called with.
	 */
	private static final WorldTick SPIKE_TIMER = new WorldTick();

	private RaidTrial() {
	}

	/**
	 * Each call adds another pair of listeners, so call it once during setup.
	 */
	public static void register() {
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
			if (entity instanceof class_3763 raider) {
				enhanceRaider(raider, world);
			}
		});

		ServerTickEvents.END_WORLD_TICK.register(RaidTrial::tick);
	}

	/**
	 * Strength and speed are applied before the kind checks, so raiders that match no branch still
	 * get both effects.
	 */
	public static void enhanceRaider(class_3763 raider, class_3218 world) {
		grantStrength(raider);
		AttributeUtil.infiniteEffect(raider, class_1294.field_5904, 0);

		if (raider instanceof class_1604) {
			equipPiercingCrossbow(raider, world);
		} else if (raider instanceof class_1584) {
			// The base is set before the tag check, so a reloaded ravager keeps 150 max health,
			// while the heal happens only once.
			AttributeUtil.setBase(raider, class_5134.field_23716, RAVAGER_HEALTH);
			if (!raider.method_5752().contains(TAG)) {
				raider.method_5780(TAG);
				raider.method_6033(raider.method_6063());
			}
		} else if (raider instanceof class_1632 vindicator) {
			AttributeUtil.setBase(vindicator, class_5134.field_23716, 45.0);
			if (!vindicator.method_5752().contains(TAG)) {
				vindicator.method_5780(TAG);
				// A new axe is built on the first pass and replaces whatever the main hand held.
				class_1799 axe = new class_1799(class_1802.field_8556);
				applyEnchantment(axe, world, class_1893.field_9118, 1);
				vindicator.method_5673(class_1304.field_6173, axe);
				vindicator.method_5946(class_1304.field_6173, 0.0f);
				vindicator.method_6033(vindicator.method_6063());
			}
		} else if (raider instanceof class_1564 evoker) {
			AttributeUtil.setBase(evoker, class_5134.field_23716, 60.0);
			if (!evoker.method_5752().contains(TAG)) {
				evoker.method_5780(TAG);
				// The off-hand slot, whose drop chance is zeroed next.
				evoker.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8288));
				evoker.method_5946(class_1304.field_6171, 0.0f);
				evoker.method_6033(evoker.method_6063());
			}
		} else if (raider instanceof class_1640 witch) {
			AttributeUtil.setBase(witch, class_5134.field_23716, 30.0);
			if (!witch.method_5752().contains(TAG)) {
				witch.method_5780(TAG);
				witch.method_6033(witch.method_6063());
			}
		}
	}

	/**
	 * 重新施加劫掠者的永久力量与速度效果。
	 */
	public static void refreshRaiderEffects(class_1309 living) {
		grantStrength(living);
		AttributeUtil.infiniteEffect(living, class_1294.field_5904, 0);
	}

	/**
	 * 等级低于力量 III 的旧效果先移除，再施加永久力量 III。
	 */
	private static void grantStrength(class_1309 living) {
		class_1293 current = living.method_6112(class_1294.field_5910);
		if (current != null && current.method_5578() < STRENGTH_AMPLIFIER) {
			living.method_6016(class_1294.field_5910);
		}
		AttributeUtil.infiniteEffect(living, class_1294.field_5910, STRENGTH_AMPLIFIER);
	}

	private static void equipPiercingCrossbow(class_3763 raider, class_3218 world) {
		// A crossbow already in the main hand is enchanted in place; anything else is replaced by
		// a new enchanted crossbow.
		class_1799 held = raider.method_6047();
		if (held.method_31574(class_1802.field_8399)) {
			applyEnchantment(held, world, class_1893.field_9132, PIERCING_LEVEL);
		} else {
			class_1799 crossbow = new class_1799(class_1802.field_8399);
			applyEnchantment(crossbow, world, class_1893.field_9132, PIERCING_LEVEL);
			raider.method_5673(class_1304.field_6173, crossbow);
		}
		// Runs in both branches, so the old or new crossbow is never dropped.
		raider.method_5946(class_1304.field_6173, 0.0f);
	}

	/**
	 * Looks key up in the enchantment registry from the world's registry manager and adds that
	 * entry to stack at level.
	 */
	private static void applyEnchantment(class_1799 stack, class_3218 world, class_5321<class_1887> key, int level) {
		class_2378<class_1887> enchantments = world.method_30349().method_30530(class_7924.field_41265);
		class_6880.class_6883<class_1887> entry = enchantments.method_46747(key);
		stack.method_7978(entry, level);
	}

	/**
	 * Evokers are found by scanning every entity in the world on each firing.
	 */
	private static void tick(class_3218 world) {
		if (!SPIKE_TIMER.every(world, SPIKE_INTERVAL)) {
			return;
		}

		for (class_1297 entity : world.method_27909()) {
			if (entity instanceof class_1564 evoker && evoker.method_5805()) {
				castSpikes(world, evoker);
			}
		}
	}

	/**
	 * Nothing is cast without a living target.
	 */
	private static void castSpikes(class_3218 world, class_1564 evoker) {
		class_1309 target = evoker.method_5968();
		if (target == null || !target.method_5805()) {
			return;
		}

		double distance = evoker.method_5739(target);
		if (distance <= CLOSE_RANGE) {
			// 近程：1 个尖牙落在目标脚下，其余随机散布在半径 8 内。
			spawnFang(world, evoker, target.method_23317(), target.method_23321());
			for (int i = 1; i < CLOSE_SPIKE_COUNT; i++) {
				// Angle and radius are both drawn uniformly, so fangs cluster toward the target
				// rather than spreading evenly, and all land within 8 blocks horizontally.
				double angle = world.field_9229.method_43058() * Math.PI * 2.0;
				double radius = world.field_9229.method_43058() * CLOSE_SPIKE_RADIUS;
				spawnFang(world, evoker, target.method_23317() + Math.cos(angle) * radius, target.method_23321() + Math.sin(angle) * radius);
			}
		} else if (distance <= FAR_RANGE) {
			// 远程：10 个尖牙从唤魔者起直线朝目标排开。
			class_243 flat = new class_243(target.method_23317() - evoker.method_23317(), 0, target.method_23321() - evoker.method_23321());
			// A squared horizontal length under 0.0001 means the two are within 0.01 blocks
			// horizontally; that gives no usable direction, so nothing is cast.
			if (flat.method_1027() < 0.0001) {
				return;
			}
			flat = flat.method_1029();
			// Example: an evoker at x=0, z=0 and a target at x=20, z=0 give the direction (1, 0,
			// 0) and fangs at x=1 through 10. The line is always 10 blocks long, even when the
			// target is up to 45 away.
			for (int i = 1; i <= FAR_SPIKE_COUNT; i++) {
				class_243 point = evoker.method_73189().method_1019(flat.method_1021(i));
				spawnFang(world, evoker, point.field_1352, point.field_1350);
			}
		}
	}

	private static void spawnFang(class_3218 world, class_1564 owner, double x, double z) {
		// Height comes from a heightmap lookup at the floored column, so a fang sits on that
		// column's surface rather than at the target's height.
		int y = world.method_8624(class_2902.class_2903.field_13197, class_3532.method_15357(x), class_3532.method_15357(z));

		class_1669 fangs = new class_1669(world, x, y, z, 0.0f, 0, owner);
		world.method_8649(fangs);
	}
}
