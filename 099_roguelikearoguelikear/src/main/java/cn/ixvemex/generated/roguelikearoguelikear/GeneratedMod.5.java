package cn.ixvemex.generated.roguelikearoguelikear;

import static cn.ixvemex.generated.roguelikearoguelikear.TrialLang.tr;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Trial-run flow: the alchemy menu, item taking and brewing feedback, starting a run,
 * entering a room, moving deeper and closing out a finished run.
 */
public final class GeneratedMod implements ModInitializer {
	public static final class_5321<class_1937> TRIAL_WORLD =
		class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("roguelike_a_roguelike_ar", "trial"));
	private static final Map<UUID, Intro> INTRO = new HashMap<>();

	private static final class Intro {
		final boolean fresh;
		int tries;
		int landed;
		boolean welcomed;

		Intro(boolean fresh) {
			this.fresh = fresh;
		}
	}

	private static void openBrewMenu(class_3222 p, TrialRun run) {
		class_1799[] slots = TrialMenus.base();
		slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), tr("§e炼药配方"),
			tr("§c小红瓶：§f试炼干粮×1 + 12金币 §7→ 立即回 8 生命 + 5 秒再生"),
			tr("§4大红瓶：§f小红瓶×2 + 20金币 §7→ 立即回 16 生命 + 15 秒再生"),
			tr("§7合成材料直接从背包扣，背包放不下掉在脚下"));
		slots[3] = TrialMenus.icon(new class_1799(class_1802.field_8229), tr("§c炼制小红瓶"),
			tr("§7消耗干粮×1 + 12金币"), tr("§8商店里也有成品售卖（48金币）"));
		slots[5] = TrialMenus.icon(new class_1799(class_1802.field_8597), tr("§4炼制大红瓶"),
			tr("§7消耗小红瓶×2 + 20金币"), tr("§8Boss 战前必备"));
		slots[21] = TrialMenus.icon(new class_1799(class_1802.field_8397), tr("§6余额"),
			tr("§7金币：") + TrialItems.countCoins(p));
		slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), tr("§7离开炼药锅"), " ");
		// Only the slots in this set react to clicks; slots 0 and the filler slots are display
		// only.
		TrialMenus.open(p, tr("炼药锅（药水合成）"), slots, Set.of(0, 3, 5, 21, 26), (clicker, rr, slot, ct) -> {
			if (slot == 26) { clicker.method_7346(); return; }
			if (slot == 21) { tell(clicker, tr("§6当前金币：§r") + TrialItems.countCoins(clicker) + "。"); return; }
			if (slot == 3) {
				// The && order means coins are checked only after the rations were taken.
				if (takeItems(clicker, st -> TrialItems.flag(st, "TR") == 1, 1) && TrialItems.spendCoins(clicker, 12)) {
					give(clicker, TrialItems.potionItem(TrialItems.POTION_MINOR, 1));
					brewFx(clicker, tr("小红瓶炼成了！"));
				} else tell(clicker, tr("§c材料不足：需要 1 个试炼干粮 + 12 金币。"));
			} else if (slot == 5) {
				if (takeItems(clicker, st -> st.method_31574(TrialItems.POTION_MINOR), 2) && TrialItems.spendCoins(clicker, 20)) {
					give(clicker, TrialItems.potionItem(TrialItems.POTION_MAJOR, 1));
					brewFx(clicker, tr("大红瓶炼成了！"));
				} else tell(clicker, tr("§c材料不足：需要 2 瓶小红瓶 + 20 金币。"));
			}
		});
	}

	/**
	 * Counts every matching stack first and removes nothing unless the total reaches count, so a
	 * shortfall leaves the inventory untouched. Example: count 2 with matching stacks of 1 and 3
	 * takes 1 from the first and 1 from the second.
	 */
	private static boolean takeItems(class_3222 p, Predicate<class_1799> pred, int count) {
		int have = 0;
		class_1661 inv = p.method_31548();
		for (int i = 0; i < inv.method_5439(); i++) {
			class_1799 st = inv.method_5438(i);
			if (!st.method_7960() && pred.test(st)) have += st.method_7947();
		}
		if (have < count) return false;
		// Stops as soon as count reaches zero, so later matching stacks keep their items.
		for (int i = 0; i < inv.method_5439() && count > 0; i++) {
			class_1799 st = inv.method_5438(i);
			if (!st.method_7960() && pred.test(st)) {
				int g = Math.min(count, st.method_7947());
				st.method_7934(g);
				count -= g;
			}
		}
		// Marks the inventory changed after the stack sizes were edited in place.
		inv.method_5431();
		return true;
	}

	private static void brewFx(class_3222 p, String msg) {
		class_3218 w = p.method_51469();
		w.method_14199(class_2398.field_11249, p.method_23317(), p.method_23318() + 1.0, p.method_23321(), 24, 0.3, 0.6, 0.3, 0.02);
		w.method_8396(null, p.method_24515(), class_3417.field_14978, class_3419.field_15248, 0.9f, 1.2f);
		tell(p, "§a" + msg + tr(" §7已放进背包。"));
	}

	private static void beginRun(class_3222 p, TrialStore store) {
		TrialRun run = TrialRun.get(p);
		// 守卫：必须从试炼维度开始。
		if (p.method_37908().method_27983() != TRIAL_WORLD) {
			class_3218 trial = p.method_5682().method_3847(TRIAL_WORLD);
			if (trial == null) {
				tell(p, tr("§c试炼维度未加载，无法开始试炼。重进世界即可自动修复。"));
				return;
			}
			// 不在试炼维度：登记引导状态，让玩家回大厅后再发起。
			tell(p, tr("§e试炼只能从地牢大厅发起：正在把你送回大厅，落地后点石碑再来一次。"));
			// The new entry replaces any earlier one for this player.
			INTRO.put(p.method_5667(), new Intro(false));
			return;
		}
		TrialStore.Profile prof = store.profile(p.method_5667());
		TrialQuests.ensure(prof);
		if (prof.cls == null || prof.cls.isEmpty()) {
			tell(p, tr("§e先在营地西侧紫色地毯的§d职业讲台§r选一个职业：选了才发初始装备和武器。已为你打开讲台。"));
			openClassHall(p, run, store);
			return;
		}
		// 恢复：本局已激活且房间已开——别再生成新一轮，传回当前房间即可。
		if (run.active && run.roomStarted) {
			tell(p, tr("§d本局仍在进行（第") + run.round + tr("轮 房间") + run.room + tr("/9），已把你送回房间。"));
			safeEnterRoom(p, run);
			return;
		}
		try {
			// Only an inactive run is reset to round 1; an active run that has not opened its room
			// keeps its round, room and counters.
			if (!run.active) {
				run.active = true;
				run.round = 1;
				run.room = 1;
				run.route = "战斗";
				run.enhance = 0;
				run.kills = 0;
				run.abilityAtk = 0;
				run.abilityHp = 0;
				run.altarKind = "none";
				run.altarPos = null;
				run.startedAt = p.method_51469().method_8510();
				run.runCoins = 0;
				run.lootGained = 0;
				run.fastRooms = 0;
				String runName = TrialLadder.assignName(store, prof);
				tell(p, tr("§d本局代号：§f") + runName + tr(" §7——结算后会以这个代号写进生涯排行榜。"));
			}
			// Once a run starts the class is locked; it is saved together with the run setup.
			prof.classLocked = true;
			store.save();
			run.roomStarted = false;
			run.roomCleared = false;
			run.monsters.clear();
			TrialWorld.buildRoom(p.method_51469(), run);
			TrialClasses.applyPassives(p, run);
			tell(p, tr("§5§l试炼开始：§r第") + run.round + tr("轮 · 8个普通房间 + 1个Boss房。§7技能按 §dR§7 释放，§d/trial end§7 随时结算。"));
			// Entering is queued on the server thread after the room is built and passives
			// applied.
			p.method_5682().execute(() -> safeEnterRoom(p, run));
		} catch (Throwable err) {
			System.err.println("[RoguelikeTrial] beginRun failed: " + err);
			err.printStackTrace();
			tell(p, tr("§c开始试炼时出错（") + err.getClass().getSimpleName() +
				tr("）。已安排自动重试：几秒内会把你送进房间。"));
			// The failure path still marks the run active and its room unopened, so the next start
			// or the queued retry enters the same run rather than a fresh one.
			run.active = true;
			run.roomStarted = false;
			// 20 ticks is one second of game time.
			run.enterPendingAt = p.method_51469().method_8510() + 20L;
			p.method_5682().execute(() -> safeEnterRoom(p, run));
		}
	}

	/** enterRoom 的容错包装：异常不往外抛；房间已开却没有怪时补生怪。 */
	static void safeEnterRoom(class_3222 p, TrialRun run) {
		try {
			// 记录补传送与补生检查的时间点。
			run.enterPendingAt = p.method_51469().method_8510() + 40L;
			run.spawnCheckAt = p.method_51469().method_8510();
			enterRoom(p, run);
			// Monsters are only topped up when the room is open, empty and its altar is not the 奖励
			// kind.
			if (run.roomStarted && run.monsters.isEmpty() && !"奖励".equals(run.altarKind)) {
				class_3218 w = p.method_51469();
				TrialWorld.ensureRoomLoaded(w, run);
				// Rooms 1 to 8 get a wave of 3 + round monsters, capped at 6: round 1 gives 4,
				// round 3 and later give 6. Room 9 gets the boss, only if none exists yet.
				if (run.room < 9) TrialWorld.spawnWave(w, run, p, Math.min(6, 3 + run.round), false);
				else if (run.bossId == null) TrialBosses.spawnBoss(w, run, p);
			}
		} catch (Throwable err) {
			System.err.println("[RoguelikeTrial] enterRoom failed for " + p.method_5477().getString() + ": " + err);
			err.printStackTrace();
			tell(p, tr("§c进入房间时出错（") + err.getClass().getSimpleName() +
				tr("）。§7已尝试自动恢复：半秒后若还没进房会自动再传送一次。"));
		}
	}

	private static void continueDeeper(class_3222 p, TrialRun run, TrialStore store) {
		run.nextRound();
		TrialQuests.onRound(p, run);
		class_3218 w = p.method_51469();
		TrialWorld.buildRoom(w, run);
		TrialClasses.applyPassives(p, run);
		safeEnterRoom(p, run);
		tell(p, tr("§5§l第") + run.round + tr("轮开始！§r怪物属性提升25%，掉落品质提升一档。"));
		w.method_8396(null, p.method_24515(), class_3417.field_14703, class_3419.field_15248, 1.0f, 1.0f);
	}

	/**
	 * Every statistic is copied into locals before run.reset(), which clears the run they come
	 * from.
	 */
	private static void finishRun(class_3222 p, TrialStore store) {
		TrialRun run = TrialRun.get(p);
		TrialStore.Profile prof = store.profile(p.method_5667());
		int coins = TrialItems.countCoins(p);
		int crystals = TrialItems.countCrystals(p);
		// The round is clamped to at least 1 so a run ended before any round still records round
		// 1.
		int round = Math.max(1, run.round);
		int kills = run.kills;
		int loot = run.lootGained;
		int earned = run.runCoins;
		int fast = run.fastRooms;
		// Game time runs at 20 ticks per second; startedAt of 0 means no run start was stamped, so
		// time shows as zero. Example: 2500 ticks elapsed gives 125 seconds, shown as 2分5秒.
		long secs = run.startedAt > 0 ? Math.max(0, (p.method_51469().method_8510() - run.startedAt) / 20L) : 0;
		prof.bestRound = Math.max(prof.bestRound, round);
		prof.bestKills = Math.max(prof.bestKills, kills);
		prof.totalRuns++;
		prof.totalKills += kills;
		// Recorded under the run name assigned in beginRun.
		TrialLadder.record(store, prof.runName, round, kills);
		store.save();
		run.reset();
		TrialCombo.reset(p);
		bar(p).method_14091(false);
		// 结算后传回起点稳定位置，不留在地牢/角落里。
		class_3218 w = p.method_51469();
		p.method_14251(w, 0.5, 65.0, 9.5, 180f, 0f);
		tell(p, tr("§b§l本局结算卡══════════"));
		tell(p, tr("§7代号 §d") + (prof.runName.isEmpty() ? tr("无名试炼者") : prof.runName) + tr(" §7· 到达 §f第") + round + tr(" 轮 §7· 击杀 §f") + kills + tr(" §7· 速通奖励房 §e") + fast);
		tell(p, tr("§7本局获得装备 §b") + loot + tr(" 件 §7· 金币收入 §6+") + earned + tr(" §7· 用时 §e") + (secs / 60) + tr("分") + (secs % 60) + tr("秒"));
		tell(p, tr("§b现有：§6金币 ") + coins + tr(" §7· §3结晶 ") + crystals);
		tell(p, tr("§7现在可以在职业讲台改选职业（旧装备自动回收）；结晶在起点石碑的图鉴里永久解锁掉落池与套装池。"));
	}

}
