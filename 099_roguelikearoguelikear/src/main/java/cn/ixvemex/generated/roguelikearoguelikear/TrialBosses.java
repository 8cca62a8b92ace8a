/*
 * Spawns a scaled boss for a trial run and then drives its phases and timed skills. spawnBoss
 * creates the boss, scales it by round and player level, and records its id, phase and first skill
 * time on the TrialRun. tick reads those fields back on later calls, so spawnBoss must run first.
 * It first checks the health fraction to raise the phase, then fires a skill once the stored time
 * is reached. The random source and the last-skill id are static, so every run shares them.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/** Boss battles that scale with round + player level, with phased rage and skills. */
public final class TrialBosses {
	private TrialBosses() {
	}

	/**
	 * One generator serves the boss type pick, skill rolls, cooldown jitter and arrow-rain
	 * offsets.
	 */
	private static final Random RNG = new Random();
	/**
	 * Static, so the no-repeat rule for skills applies across all runs. The value -1 matches no
	 * skill, so the first roll is always accepted.
	 */
	private static int lastSkillId = -1;
	/**
	 * tickSkill rolls 0 to 6: cases 0 to 5 are explicit and 6 falls to the default case
	 * (skillSwap). Raising this value sends every extra id to skillSwap as well.
	 */
	private static final int SKILL_COUNT = 7;

	public static void spawnBoss(class_3218 world, TrialRun run, class_3222 target) {
		// Clears leftovers and reads the room bounds before anything is placed, because the spawn
		// position depends on roomZ and roomLength.
		TrialWorld.clearLingering(world, run);
		int z = TrialWorld.roomZ(run);
		int len = TrialWorld.roomLength(run);

		int lvl = TrialLevels.levelOf(GeneratedMod.store(target.method_5682()).profile(target.method_5667()));
		// Adds 4% per level above 1. Combined with 1.25 per round, round 3 at level 6 gives 1.5625
		// × 1.2 = 1.875.
		double lvlMult = 1.0 + 0.04 * Math.max(0, lvl - 1);
		double statMult = Math.pow(1.25, run.round - 1) * lvlMult;
		List<class_1299<? extends class_1308>> pool = new ArrayList<>();
		pool.add(class_1299.field_6134);
		pool.add(class_1299.field_6086);
		pool.add(class_1299.field_23696);
		pool.add(class_1299.field_6076);
		pool.add(class_1299.field_6147);
		// The sixth type only joins the pool from round 4 on.
		if (run.round >= 4) pool.add(class_1299.field_38095);
		class_1299<? extends class_1308> type = pool.get(RNG.nextInt(pool.size()));
		class_1308 boss = type.method_5883(world);
		// If the entity cannot be created, a plain wave of 4 is spawned instead and no boss fields
		// on the run are set.
		if (boss == null) {
			TrialWorld.spawnWave(world, run, target, 4, false);
			return;
		}
		// Places the boss at x 0.5, y 65, halfway along the room's length.
		boss.method_5808(0.5, 65, z + len / 2.0, 180.0f, 0.0f);
		boss.method_5665(class_2561.method_43470(TrialLang.tr("§5§l试炼领主·") + bossName(type) + TrialLang.tr(" 第") + run.round + TrialLang.tr("轮")));
		boss.method_5880(true);
		boss.method_5971();
		boss.method_5980(target);

		class_1324 hp = boss.method_5996(class_5134.field_23716);
		if (hp != null) {
			// The attribute may be absent, hence the null check. For example, base 20 × 1.875 ×
			// 2.2 × 1.4 = 115.5.
			hp.method_6192(hp.method_6201() * statMult * 2.2 * typeHpScale(type));
		}
		class_1324 dmg = boss.method_5996(class_5134.field_23721);
		if (dmg != null) {
			dmg.method_6192(dmg.method_6201() * statMult * 1.35);
		}
		boss.method_6092(new class_1293(class_1294.field_5912, 60000, 0));
		// Sets the current value to the scaled maximum that tickPhase divides by, so the fraction
		// starts at 1 and the phase starts at 0.
		boss.method_6033(boss.method_6063());

		world.method_8649(boss);
		world.method_14199(class_2398.field_22246, boss.method_23317(), boss.method_23318() + 1.5, boss.method_23321(), 30, 1.0, 1.0, 1.0, 0.05);
		world.method_14199(class_2398.field_11214, boss.method_23317(), boss.method_23318() + 1.0, boss.method_23321(), 40, 1.2, 1.2, 1.2, 0.6);
		world.method_8396(null, boss.method_24515(), class_3417.field_14733, class_3419.field_15251, 1.0f, 0.8f);

		run.monsters.add(boss.method_5667());
		run.bossId = boss.method_5667();
		run.bossPhase = 0;
		// The first skill fires 100 ticks of world time after spawn, using the same clock that
		// tickSkill compares against.
		run.bossSkillAt = world.method_8510() + 100;
		// Counted after the boss is added and before the trailing wave of 6, and never below 1.
		run.totalSpawns = Math.max(1, run.monsters.size());
		TrialWorld.spawnWave(world, run, target, 6, false);
	}

	private static String bossName(class_1299<?> type) {
		if (type == class_1299.field_6134) return TrialLang.tr("暗紫灾兽");
		if (type == class_1299.field_6086) return TrialLang.tr("深渊守誓者");
		if (type == class_1299.field_23696) return TrialLang.tr("荒野凶兽");
		if (type == class_1299.field_6076) return TrialLang.tr("白骨君王");
		if (type == class_1299.field_38095) return TrialLang.tr("渊底回响");
		if (type == class_1299.field_6147) return TrialLang.tr("符铁巨卫");
		// Unlisted types reuse the first name.
		return TrialLang.tr("暗紫灾兽");
	}

	/**
	 * Per-type health multiplier used only in spawnBoss; any other type keeps 1.0.
	 */
	private static double typeHpScale(class_1299<?> type) {
		if (type == class_1299.field_6086) return 0.6;
		if (type == class_1299.field_38095) return 0.75;
		if (type == class_1299.field_6076) return 3.0;
		if (type == class_1299.field_6147) return 1.4;
		return 1.0;
	}

	public static void tick(class_3218 world, TrialRun run, class_3222 player) {
		if (run.bossId == null) return;
		class_1297 e = world.method_14190(run.bossId);
		// Does nothing if the id no longer resolves to a living class_1309. The phase update runs
		// before the skill, so the cooldown sees the new phase.
		if (!(e instanceof class_1309 boss) || !boss.method_5805()) return;

		tickPhase(world, run, boss, player);
		tickSkill(world, run, boss, player);
	}

	private static void tickPhase(class_3218 world, TrialRun run, class_1309 boss, class_3222 player) {
		// A zero maximum yields a fraction of 0, which maps straight to phase 2.
		double frac = boss.method_6063() > 0 ? boss.method_6032() / boss.method_6063() : 0;
		// For example, a fraction of 0.5 gives phase 1 and 0.2 gives phase 2.
		int want = frac < 0.33 ? 2 : frac < 0.66 ? 1 : 0;
		// Phases only rise. Healing from skillBloodFury never lowers bossPhase, and each
		// announcement happens once.
		if (want <= run.bossPhase) return;

		String name = boss.method_5797() != null ? boss.method_5797().getString() : TrialLang.tr("试炼领主");
		// Jumping straight from 0 to 2 applies the phase-1 effect silently, then falls into the
		// phase-2 block. From phase 1 the effect is not reapplied.
		if (want == 2 && run.bossPhase < 1) {
			boss.method_6092(new class_1293(class_1294.field_5904, 60000, 1));
		} else if (want == 1) {
			boss.method_6092(new class_1293(class_1294.field_5904, 60000, 1));
			GeneratedMod.tell(player, "§c⚠ " + name + TrialLang.tr(" 愤怒了！"));
			world.method_14199(class_2398.field_11231, boss.method_23317(), boss.method_23318() + boss.method_17682() + 0.3,
					boss.method_23321(), 6, 0.5, 0.3, 0.5, 0.0);
		}
		if (want == 2) {
			boss.method_6092(new class_1293(class_1294.field_5910, 60000, 1));
			GeneratedMod.tell(player, "§c§l⚠ " + name + TrialLang.tr(" 进入濒死狂怒！"));
			world.method_8396(null, boss.method_24515(), class_3417.field_38075, class_3419.field_15251,
					1.0f, 0.7f);
			world.method_14199(class_2398.field_38002, boss.method_23317(), boss.method_23318() + 1.2, boss.method_23321(), 30, 1.0, 0.8, 1.0, 0.05);
		}
		run.bossPhase = want;
	}

	private static void tickSkill(class_3218 world, TrialRun run, class_1309 boss, class_3222 player) {
		if (world.method_8510() < run.bossSkillAt) return;
		int skill;
		// Rerolls until the result differs from the previous skill. This ends because there are 7
		// choices.
		do {
			skill = RNG.nextInt(SKILL_COUNT);
		} while (skill == lastSkillId);
		lastSkillId = skill;
		// Round 5 gives 9 + 8 = 17, while the cap is 16 + 12 = 28.
		double dmg = 9.0 + run.round * 1.6;
		dmg = Math.min(dmg, 16.0 + run.round * 2.4);
		switch (skill) {
			case 0 -> skillShockwave(world, run, boss, player, dmg);
			case 1 -> skillSummon(world, run, boss, player);
			case 2 -> skillArrowRain(world, run, boss, player, dmg);
			case 3 -> skillThornNova(world, run, boss, player, dmg);
			case 4 -> skillEnrage(world, run, boss, player);
			case 5 -> skillBloodFury(world, run, boss, player);
			default -> skillSwap(world, run, boss, player);
		}
		// The base cooldown is 80 in phase 2 and 120 otherwise, with jitter from −20 to +20 and a
		// floor of 40. For example, phase 2 with a roll of 0 gives 60.
		int cd = (run.bossPhase == 2 ? 80 : 120) + (RNG.nextInt(41) - 20);
		run.bossSkillAt = world.method_8510() + Math.max(40, cd);
	}

	private static void skillShockwave(class_3218 world, TrialRun run, class_1309 boss, class_3222 player, double dmg) {
		// Damages and pushes the player only within 6 blocks; the particles and sound play either
		// way.
		if (boss.method_5739(player) <= 6.0f) {
			player.method_5643(world.method_48963().method_48812(boss), (float) dmg);
			double dx = player.method_23317() - boss.method_23317();
			double dz = player.method_23321() - boss.method_23321();
			double d = Math.sqrt(dx * dx + dz * dz);
			// If the player stands on the boss, the direction would divide by zero, so d is forced
			// to 1.
			if (d < 1.0e-3) d = 1.0;
			// The horizontal offset, normalised and negated, is passed as the direction with
			// strength 0.9.
			player.method_6005(0.9, -dx / d, -dz / d);
		}
		world.method_14199(class_2398.field_11236, boss.method_23317(), boss.method_23318() + 0.8, boss.method_23321(), 8, 1.2, 0.4, 1.2, 0.1);
		world.method_14199(class_2398.field_11203, boss.method_23317(), boss.method_23318() + 0.5, boss.method_23321(), 24, 2.0, 0.3, 2.0, 0.15);
		world.method_8396(null, boss.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 0.9f, 1.0f);
		player.method_7353(class_2561.method_43470(TrialLang.tr("§5§l震荡波！")), true);
	}

	private static void skillSummon(class_3218 world, TrialRun run, class_1309 boss, class_3222 player) {
		// Adds 2 monsters through the shared wave spawner, which also tracks them on the run.
		TrialWorld.spawnWave(world, run, player, 2, false);
		world.method_14199(class_2398.field_11249, boss.method_23317(), boss.method_23318() + 1.2, boss.method_23321(), 20, 0.8, 0.8, 0.8, 0.1);
		world.method_8396(null, boss.method_24515(), class_3417.field_14858, class_3419.field_15251, 0.9f, 0.8f);
		GeneratedMod.tell(player, "§c" + (boss.method_5797() != null ? boss.method_5797().getString() : "Boss") + TrialLang.tr(" 召唤了爪牙！"));
		player.method_7353(class_2561.method_43470(TrialLang.tr("§5§l召唤爪牙！")), true);
	}

	private static void skillArrowRain(class_3218 world, TrialRun run, class_1309 boss, class_3222 player, double dmg) {
		// Hits at any distance for 60% of the skill damage. The 26 particle bursts land within ±3
		// blocks sideways and 1.5 to 4 blocks above the player.
		player.method_5643(world.method_48963().method_48812(boss), (float) (dmg * 0.6));
		for (int i = 0; i < 26; i++) {
			double ox = (RNG.nextDouble() - 0.5) * 6.0;
			double oz = (RNG.nextDouble() - 0.5) * 6.0;
			double oy = 1.5 + RNG.nextDouble() * 2.5;
			world.method_14199(class_2398.field_11248, player.method_23317() + ox, player.method_23318() + oy, player.method_23321() + oz,
					2, 0.1, 0.1, 0.1, 0.02);
		}
		world.method_8396(null, player.method_24515(), class_3417.field_14600, class_3419.field_15251, 1.0f, 0.6f);
		player.method_7353(class_2561.method_43470(TrialLang.tr("§5§l暗紫箭雨！")), true);
	}

	private static void skillThornNova(class_3218 world, TrialRun run, class_1309 boss, class_3222 player, double dmg) {
		// The hit radius is 4, matching the particle ring. The damage source is built without the
		// boss as an argument.
		if (boss.method_5739(player) <= 4.0f) {
			player.method_5643(world.method_48963().method_48831(), (float) dmg);
		}
		double r = 4.0;
		for (int i = 0; i < 20; i++) {
			// 20 evenly spaced angles, 18 degrees apart.
			double ang = Math.PI * 2 * i / 20.0;
			double px = boss.method_23317() + Math.cos(ang) * r;
			double pz = boss.method_23321() + Math.sin(ang) * r;
			world.method_14199(class_2398.field_11205, px, boss.method_23318() + 1.0, pz, 2, 0.05, 0.2, 0.05, 0.02);
		}
		world.method_14199(class_2398.field_11205, boss.method_23317(), boss.method_23318() + 1.0, boss.method_23321(), 12, 0.4, 0.5, 0.4, 0.1);
		world.method_8396(null, boss.method_24515(), class_3417.field_14706, class_3419.field_15251, 1.0f, 0.6f);
		player.method_7353(class_2561.method_43470(TrialLang.tr("§5§l荆棘新星！")), true);
	}

	private static void skillEnrage(class_3218 world, TrialRun run, class_1309 boss, class_3222 player) {
		// These effects last 200 ticks, unlike the 60000-tick phase effects.
		boss.method_6092(new class_1293(class_1294.field_5910, 200, 1));
		boss.method_6092(new class_1293(class_1294.field_5904, 200, 1));
		world.method_14199(class_2398.field_29644, boss.method_23317(), boss.method_23318() + 1.0, boss.method_23321(), 25, 0.8, 0.8, 0.8, 0.1);
		world.method_14199(class_2398.field_11231, boss.method_23317(), boss.method_23318() + boss.method_17682() + 0.3, boss.method_23321(), 6, 0.5, 0.2, 0.5, 0.0);
		world.method_8396(null, boss.method_24515(), class_3417.field_23673, class_3419.field_15251, 1.0f, 0.9f);
		player.method_7353(class_2561.method_43470(TrialLang.tr("§5§l狂暴！")), true);
	}

	private static void skillBloodFury(class_3218 world, TrialRun run, class_1309 boss, class_3222 player) {
		// Heals 10% of the maximum. This can lift the fraction back above a threshold, but
		// bossPhase stays where it was.
		boss.method_6025((float) (boss.method_6063() * 0.10));
		world.method_14199(class_2398.field_11201, boss.method_23317(), boss.method_23318() + boss.method_17682() + 0.5, boss.method_23321(),
				12, 0.6, 0.5, 0.6, 0.02);
		world.method_14199(class_2398.field_22248, boss.method_23317(), boss.method_23318() + 1.0, boss.method_23321(), 16, 0.7, 0.7, 0.7, 0.03);
		world.method_8396(null, boss.method_24515(), class_3417.field_14688, class_3419.field_15251, 0.8f, 0.6f);
		player.method_7353(class_2561.method_43470(TrialLang.tr("§5§l血怒！")), true);
	}

	private static void skillSwap(class_3218 world, TrialRun run, class_1309 boss, class_3222 player) {
		world.method_14199(class_2398.field_11214, boss.method_23317(), boss.method_23318() + 1.0, boss.method_23321(), 30, 0.6, 1.0, 0.6, 0.4);
		double yawRad = Math.toRadians(player.method_36454());
		// The boss goes 2 blocks along the player's yaw: a yaw of 0 gives offset (0, −2). It keeps
		// its own rotation.
		double bx = player.method_23317() + Math.sin(yawRad) * 2.0;
		double bz = player.method_23321() - Math.cos(yawRad) * 2.0;
		boss.method_5808(bx, player.method_23318(), bz, boss.method_36454(), boss.method_36455());
		// Only a class_1308 can be retargeted; any other living entity is just moved.
		if (boss instanceof class_1308 mob) {
			mob.method_5980(player);
		}
		world.method_14199(class_2398.field_11214, bx, player.method_23318() + 1.0, bz, 30, 0.6, 1.0, 0.6, 0.4);
		world.method_14199(class_2398.field_23190, bx, player.method_23318() + 1.0, bz, 16, 0.4, 0.8, 0.4, 0.1);
		world.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15251, 1.0f, 0.8f);
		player.method_7353(class_2561.method_43470(TrialLang.tr("§5§l换位！小心身后！")), true);
	}
}
