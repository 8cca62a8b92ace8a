/*
 * Holds a fixed table of 28 skill-tree nodes in four prerequisite chains, and turns each player's
 * set of unlocked node ids into character bonuses and menu icons. unlock checks a request, records
 * the id in the player's profile, spends one point, saves the store and then calls
 * applyTreePassives to rebuild the flat stat modifiers from the whole unlocked set. The other
 * bonuses are not stat modifiers; other code reads them through the multiplier hooks, which take a
 * profile. openTree draws the tree into a six-row menu using slotOf, and bySlot maps a clicked
 * slot back to its node.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * 技能树：每名玩家存一份已点亮节点集合，共 4 条支线 28 个节点。
 *
 * 支线按前置顺序点亮，每个节点花 1 技能点；
 * 点亮后立即存档，并根据已点亮集合重算属性修改器。
 */
public final class TrialSkills {

	/** 一个技能树节点：id / 展示名 / 效果描述 / 前置节点 / 图标上的来源描述 */
	public record Node(String id, String name, String desc, String requires, String iconDesc) {}

	/** 全量节点表 */
	public static final List<Node> NODES = List.of(
		// —— 暴力线：攻击 & 技能伤害 ——
		new Node("force1",   TrialLang.tr("力量I"),  TrialLang.tr("攻击 +2"),            "",        TrialLang.tr("火焰粉末淬炼的力量")),
		new Node("force2",   TrialLang.tr("力量II"), TrialLang.tr("攻击 +3"),            "force1",  TrialLang.tr("进一步唤醒体内的蛮力")),
		new Node("rage",     TrialLang.tr("嗜血"),   TrialLang.tr("技能伤害 +25%"),      "force2",  TrialLang.tr("战斗越凶，技能越疼")),
		new Node("break",    TrialLang.tr("破军"),   TrialLang.tr("攻击 +4"),            "rage",    TrialLang.tr("破军之势，无人可挡")),
		new Node("slaughter",TrialLang.tr("屠戮"),   TrialLang.tr("技能伤害再 +20%"),    "break",   TrialLang.tr("技能的极限仍在上升")),
		new Node("wrath",    TrialLang.tr("天罚"),   TrialLang.tr("攻击 +5"),            "slaughter",TrialLang.tr("怒火自天而降")),
		new Node("execute",  TrialLang.tr("处决"),   TrialLang.tr("技能伤害再 +25%"),    "wrath",   TrialLang.tr("暴力线的终点：技能即斩首")),

		// —— 坚韧线：生命 & 护甲 ——
		new Node("guard1",   TrialLang.tr("生命I"),  TrialLang.tr("生命 +4"),            "",        TrialLang.tr("打牢身体的根基")),
		new Node("guard2",   TrialLang.tr("护甲I"),  TrialLang.tr("护甲 +2"),            "guard1",  TrialLang.tr("披上一层可靠护甲")),
		new Node("bastion",  TrialLang.tr("磐石"),   TrialLang.tr("生命 +4、护甲 +2"),   "guard2",  TrialLang.tr("像磐石一样屹立不倒")),
		new Node("ironwall", TrialLang.tr("铁壁"),   TrialLang.tr("护甲 +3"),            "bastion", TrialLang.tr("铁壁合围，刀枪不入")),
		new Node("undying",  TrialLang.tr("不灭"),   TrialLang.tr("生命 +6"),            "ironwall",TrialLang.tr("倒下之前再站一次")),
		new Node("bulwark",  TrialLang.tr("壁垒"),   TrialLang.tr("护甲 +4"),            "undying", TrialLang.tr("最后一道城墙")),
		new Node("vitality", TrialLang.tr("活力"),   TrialLang.tr("生命 +10"),           "bulwark", TrialLang.tr("坚韧线的终点：血条厚得像城池")),

		// —— 灵巧线：移动 & 冷却 & 运气 ——
		new Node("swift1",   TrialLang.tr("迅捷I"),  TrialLang.tr("移动速度 +5%"),       "",        TrialLang.tr("脚步更加轻盈")),
		new Node("swift2",   TrialLang.tr("冷却I"),  TrialLang.tr("技能冷却 -15%"),      "swift1",  TrialLang.tr("技能回复得更快")),
		new Node("fate",     TrialLang.tr("幸运"),   TrialLang.tr("幸运 +1"),            "swift2",  TrialLang.tr("运气站在你这一边")),
		new Node("gale",     TrialLang.tr("疾风"),   TrialLang.tr("移动速度再 +7%"),     "fate",    TrialLang.tr("来去如疾风过境")),
		new Node("haste",    TrialLang.tr("急迫"),   TrialLang.tr("攻击速度 +12%"),      "gale",    TrialLang.tr("出手快过对方眨眼")),
		new Node("windwalk", TrialLang.tr("御风"),   TrialLang.tr("移动速度再 +8%"),     "haste",   TrialLang.tr("踏风而行")),
		new Node("greed",    TrialLang.tr("贪婪"),   TrialLang.tr("升级金币奖励 +50%"),  "windwalk",TrialLang.tr("每一场成长都更值钱")),

		// —— 智识线：经验 & 任务 & 商店 & 献祭 ——
		new Node("scholar",  TrialLang.tr("学者"),   TrialLang.tr("经验获取 +20%"),      "",        TrialLang.tr("读过的每一页都不白费")),
		new Node("quester",  TrialLang.tr("求索"),   TrialLang.tr("任务奖励金币 +20%"),  "scholar", TrialLang.tr("把委托变成更好的报酬")),
		new Node("merchant", TrialLang.tr("商贾"),   TrialLang.tr("商店购买价 -10%"),    "quester", TrialLang.tr("和商人谈下了好价钱")),
		new Node("soulbound",TrialLang.tr("灵契"),   TrialLang.tr("献祭获得的灭魂值 +25%"),"merchant",TrialLang.tr("祭坛更愿意回应你")),
		new Node("treasure", TrialLang.tr("寻宝人"), TrialLang.tr("隐藏宝箱金币 +50%"),  "soulbound",TrialLang.tr("看出宝箱藏在哪里")),
		new Node("coinlord", TrialLang.tr("财神"),   TrialLang.tr("清房金币奖励 +30%"),  "treasure",TrialLang.tr("房间结算时口袋更沉")),
		new Node("apex",     TrialLang.tr("巅峰"),   TrialLang.tr("攻击 +3、生命 +6、护甲 +3"),"coinlord",TrialLang.tr("智识线的终点：全面小成"))
	);

	/**
	 * These fixed ids let applyTreePassives find and remove the modifier it attached on an earlier
	 * call before it adds the new total, so bonuses never stack across calls.
	 */
	private static final class_2960 ID_HP  = class_2960.method_60655("roguelike_a_roguelike_ar", "tree_hp");
	private static final class_2960 ID_ATK = class_2960.method_60655("roguelike_a_roguelike_ar", "tree_atk");
	private static final class_2960 ID_ARM = class_2960.method_60655("roguelike_a_roguelike_ar", "tree_arm");
	private static final class_2960 ID_SPD = class_2960.method_60655("roguelike_a_roguelike_ar", "tree_spd");
	private static final class_2960 ID_LUCK = class_2960.method_60655("roguelike_a_roguelike_ar", "tree_luck");
	private static final class_2960 ID_ASPD = class_2960.method_60655("roguelike_a_roguelike_ar", "tree_aspd");

	private TrialSkills() {}

	/**
	 * Linear scan of NODES that returns null for an unknown id. It also returns null for a root
	 * node's empty requires, which nodeIcon shows as having no prerequisite.
	 */
	public static Node byId(String id) {
		for (Node n : NODES) if (n.id().equals(id)) return n;
		return null;
	}

	// ======================================================================
	//  布局：节点在 6 排界面中的格子位置（未列出的节点落在 36 格）
	// ======================================================================

	private static int slotOf(Node n) {
		// Each listed node gets its own slot from 9 to 35, and slots 9 to 35 are all used. apex is
		// not listed, so it takes the default slot 36, which is where the fourth chain's header
		// says the chain ends.
		return switch (n.id()) {
			case "force1"   -> 9;
			case "force2"   -> 10;
			case "rage"     -> 11;
			case "break"    -> 18;
			case "slaughter"-> 19;
			case "wrath"    -> 20;
			case "execute"  -> 27;
			case "guard1"   -> 12;
			case "guard2"   -> 13;
			case "bastion"  -> 14;
			case "ironwall" -> 21;
			case "undying"  -> 22;
			case "bulwark"  -> 23;
			case "vitality" -> 28;
			case "swift1"   -> 15;
			case "swift2"   -> 16;
			case "fate"     -> 17;
			case "gale"     -> 24;
			case "haste"    -> 25;
			case "windwalk" -> 26;
			case "greed"    -> 29;
			case "scholar"  -> 30;
			case "quester"  -> 31;
			case "merchant" -> 32;
			case "soulbound"-> 33;
			case "treasure" -> 34;
			case "coinlord" -> 35;
			default         -> 36;
		};
	}

	/**
	 * Returns the first node in list order whose slot matches. Because the slots are distinct this
	 * is the only match, and header or info slots such as 0 or 40 give null.
	 */
	private static Node bySlot(int slot) {
		for (Node n : NODES) if (slotOf(n) == slot) return n;
		return null;
	}

	/**
	 * Only the direct predecessor is checked. The whole chain is still enforced because that
	 * predecessor could itself only have been unlocked after its own predecessor.
	 */
	private static boolean prereqMet(TrialStore.Profile prof, Node n) {
		return n.requires().isEmpty() || prof.treeNodes.contains(n.requires());
	}

	/**
	 * Used only to colour icons. unlock repeats the same checks one by one so it can tell the
	 * player which one failed.
	 */
	private static boolean canUnlock(TrialStore.Profile prof, Node n) {
		return prof.skillPoints > 0 && !prof.treeNodes.contains(n.id()) && prereqMet(prof, n);
	}

	// ======================================================================
	//  点亮
	// ======================================================================

	public static boolean unlock(class_3222 player, String nodeId) {
		// The checks run in a fixed order: unknown id, already unlocked, no points, prerequisite
		// missing. An already-unlocked node therefore reports that it is unlocked even when the
		// player has zero points, and no failed check changes any state.
		TrialStore store = GeneratedMod.store(player);
		TrialStore.Profile prof = store.profile(player.method_5667());
		Node n = byId(nodeId);
		if (n == null) { GeneratedMod.tell(player, TrialLang.tr("§c没有这个技能树节点：") + nodeId); return false; }
		if (prof.treeNodes.contains(nodeId)) {
			GeneratedMod.tell(player, "§7「" + n.name() + TrialLang.tr("」已经点亮过了，点击只做提示，不会重复消耗技能点。"));
			return false;
		}
		if (prof.skillPoints <= 0) {
			GeneratedMod.tell(player, TrialLang.tr("§c技能点不足：升级可获得技能点（每 4 级 +1），攒够 1 点再来点亮「") + n.name() + "」。");
			return false;
		}
		if (!prereqMet(prof, n)) {
			Node req = byId(n.requires());
			// If the prerequisite id matches no node, the raw id is shown in place of a name.
			GeneratedMod.tell(player, TrialLang.tr("§c前置未满足：需要先点亮「") + (req == null ? n.requires() : req.name()) + "」。");
			return false;
		}
		// The profile is changed and saved before the bonuses are rebuilt, so applyTreePassives
		// reads a set that already contains this node.
		prof.treeNodes.add(nodeId);
		prof.skillPoints--;
		store.save();
		applyTreePassives(player);
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14703, class_3419.field_15248, 0.8f, 1.4f);
		GeneratedMod.tell(player, TrialLang.tr("§a§l技能树：已点亮「") + n.name() + "」§r——" + n.desc()
			+ TrialLang.tr("。§7剩余技能点 ") + prof.skillPoints + "。");
		return true;
	}

	/** 按已点亮的节点重算属性乘/加修改器 */
	public static void applyTreePassives(class_3222 player) {
		// Only nodes with flat stat effects add to the totals here. Nodes such as rage, swift2 or
		// greed fall to the default branch because the multiplier hooks below handle them.
		TrialStore.Profile prof = GeneratedMod.store(player).profile(player.method_5667());
		double hp = 0, atk = 0, arm = 0, spd = 0, luck = 0, aspd = 0;
		// Worked total: force1, force2 and break give atk 2+3+4 = 9, and swift1, gale and windwalk
		// give spd 0.05+0.07+0.08 = 0.20.
		for (String id : prof.treeNodes) {
			switch (id) {
				case "force1"   -> atk += 2;
				case "force2"   -> atk += 3;
				case "break"    -> atk += 4;
				case "wrath"    -> atk += 5;
				case "guard1"   -> hp += 4;
				case "guard2"   -> arm += 2;
				case "bastion"  -> { hp += 4; arm += 2; }
				case "ironwall" -> arm += 3;
				case "undying"  -> hp += 6;
				case "bulwark"  -> arm += 4;
				case "vitality" -> hp += 10;
				case "apex"     -> { atk += 3; hp += 6; arm += 3; }
				case "swift1"   -> spd += 0.05;
				case "gale"     -> spd += 0.07;
				case "windwalk" -> spd += 0.08;
				case "haste"    -> aspd += 0.48;
				case "fate"     -> luck += 1;
				default -> {}
			}
		}
		class_1324 hpA = player.method_5996(class_5134.field_23716);
		class_1324 atkA = player.method_5996(class_5134.field_23721);
		class_1324 armA = player.method_5996(class_5134.field_23724);
		class_1324 spdA = player.method_5996(class_5134.field_23719);
		class_1324 luckA = player.method_5996(class_5134.field_23726);
		class_1324 aspdA = player.method_5996(class_5134.field_23723);
		// 先清后挂，保证重复调用都是幂等的
		hpA.method_6200(ID_HP); atkA.method_6200(ID_ATK); armA.method_6200(ID_ARM);
		spdA.method_6200(ID_SPD); luckA.method_6200(ID_LUCK); aspdA.method_6200(ID_ASPD);
		// A total of zero attaches nothing, so after the removals above an attribute with no
		// unlocked contribution carries no tree modifier at all.
		if (hp   > 0) hpA.method_26837(new class_1322(ID_HP, hp, class_1322.class_1323.field_6328));
		if (atk  > 0) atkA.method_26837(new class_1322(ID_ATK, atk, class_1322.class_1323.field_6328));
		if (arm  > 0) armA.method_26837(new class_1322(ID_ARM, arm, class_1322.class_1323.field_6328));
		// Speed uses a different modifier operation from the other five, which all add their
		// totals directly.
		if (spd  > 0) spdA.method_26837(new class_1322(ID_SPD, spd, class_1322.class_1323.field_6330));
		if (luck > 0) luckA.method_26837(new class_1322(ID_LUCK, luck, class_1322.class_1323.field_6328));
		// haste adds 0.48 here with the same direct operation as attack, health and armour.
		if (aspd > 0) aspdA.method_26837(new class_1322(ID_ASPD, aspd, class_1322.class_1323.field_6328));
	}

	// ======================================================================
	//  效果钩子
	// ======================================================================

	/** 技能伤害倍率（暴力线：嗜血 / 屠戮 / 处决） */
	public static double skillDamageMult(TrialStore.Profile prof) {
		// The bonuses add up rather than multiply: all three nodes give 1.0+0.25+0.20+0.25 = 1.70.
		double m = 1.0;
		if (prof.treeNodes.contains("rage")) m += 0.25;
		if (prof.treeNodes.contains("slaughter")) m += 0.20;
		if (prof.treeNodes.contains("execute")) m += 0.25;
		return m;
	}

	/** 冷却缩减 */
	public static int cdReductionTicks(TrialStore.Profile prof, int baseCd) {
		// The cast truncates toward zero. For example a baseCd of 7 gives 5.95, which becomes 5,
		// and a baseCd of 1 becomes 0.
		return prof.treeNodes.contains("swift2") ? (int) (baseCd * 0.85) : baseCd;
	}

	/** 升级金币奖励倍率（贪婪） */
	public static double levelCoinMult(TrialStore.Profile prof) {
		// Each remaining hook checks a single node and returns either its factor or 1.0, so a
		// caller can always multiply by the result.
		return prof.treeNodes.contains("greed") ? 1.5 : 1.0;
	}

	/** 经验获取倍率（学者） */
	public static double xpGainMult(TrialStore.Profile prof) {
		return prof.treeNodes.contains("scholar") ? 1.2 : 1.0;
	}

	/** 任务奖励金币倍率（求索） */
	public static double questCoinMult(TrialStore.Profile prof) {
		return prof.treeNodes.contains("quester") ? 1.2 : 1.0;
	}

	/** 商店购买价倍率（商贾） */
	public static double shopPriceMult(TrialStore.Profile prof) {
		// This one is below 1.0 because it lowers a price instead of raising a reward.
		return prof.treeNodes.contains("merchant") ? 0.9 : 1.0;
	}

	/** 献祭灭魂值倍率（灵契） */
	public static double soulGainMult(TrialStore.Profile prof) {
		return prof.treeNodes.contains("soulbound") ? 1.25 : 1.0;
	}

	/** 隐藏宝箱金币倍率（寻宝人） */
	public static double chestCoinMult(TrialStore.Profile prof) {
		return prof.treeNodes.contains("treasure") ? 1.5 : 1.0;
	}

	/** 清房金币倍率（财神） */
	public static double roomCoinMult(TrialStore.Profile prof) {
		return prof.treeNodes.contains("coinlord") ? 1.3 : 1.0;
	}

	// ======================================================================
	//  图标
	// ======================================================================

	private static class_1799 nodeItem(Node n) {
		// Any node not listed here, which is apex, falls back to the default item.
		return new class_1799(switch (n.id()) {
			case "force1"   -> class_1802.field_8183;
			case "force2"   -> class_1802.field_8894;
			case "rage"     -> class_1802.field_8725;
			case "break"    -> class_1802.field_22021;
			case "slaughter"-> class_1802.field_8791;
			case "wrath"    -> class_1802.field_8825;
			case "execute"  -> class_1802.field_22022;
			case "guard1"   -> class_1802.field_8463;
			case "guard2"   -> class_1802.field_8523;
			case "bastion"  -> class_1802.field_8281;
			case "ironwall" -> class_1802.field_8058;
			case "undying"  -> class_1802.field_8288;
			case "bulwark"  -> class_1802.field_8255;
			case "vitality" -> class_1802.field_8367;
			case "swift1"   -> class_1802.field_8479;
			case "swift2"   -> class_1802.field_8557;
			case "fate"     -> class_1802.field_8073;
			case "gale"     -> class_1802.field_8153;
			case "haste"    -> class_1802.field_49821;
			case "windwalk" -> class_1802.field_8833;
			case "greed"    -> class_1802.field_8687;
			case "scholar"  -> class_1802.field_8674;
			case "quester"  -> class_1802.field_8204;
			case "merchant" -> class_1802.field_8733;
			case "soulbound"-> class_1802.field_27063;
			case "treasure" -> class_1802.field_8106;
			case "coinlord" -> class_1802.field_8695;
			default         -> class_1802.field_8137;
		});
	}

	private static class_1799 nodeIcon(TrialStore.Profile prof, Node n) {
		// The status line picks the first case that applies: unlocked, then unlockable, then out
		// of points, then prerequisite missing. The last case shows the raw prerequisite id, while
		// the line above it shows the prerequisite's display name.
		boolean lit = prof.treeNodes.contains(n.id());
		boolean ready = canUnlock(prof, n);
		String color = lit ? "§a" : (ready ? "§e" : "§7");
		String state = lit ? TrialLang.tr("§a已点亮") : (ready ? TrialLang.tr("§e点击花费 1 技能点解锁") : (prof.skillPoints <= 0 ? TrialLang.tr("§8技能点不足") : TrialLang.tr("§8前置未满足：") + n.requires()));
		Node req = byId(n.requires());
		return TrialMenus.icon(nodeItem(n),
			color + n.name(),
			TrialLang.tr("§7效果：") + n.desc(),
			TrialLang.tr("§7来源：") + n.iconDesc(),
			req == null ? TrialLang.tr("§7前置：无") : TrialLang.tr("§7前置：") + req.name(),
			TrialLang.tr("§7花费：1 技能点"),
			state);
	}

	/**
	 * Collects the slots of every node, apex's slot 36 included, so that openTree can register
	 * each of them as clickable.
	 */
	private static Set<Integer> allNodeSlots() {
		Set<Integer> s = new HashSet<>();
		for (Node n : NODES) s.add(slotOf(n));
		return s;
	}

	// ======================================================================
	//  界面
	// ======================================================================

	public static void openTree(class_3222 player) {
		// The profile is read once here and captured by the click handler. After a successful
		// unlock the menu is rebuilt through openTree, so each newly opened menu reads the profile
		// again.
		TrialStore store = GeneratedMod.store(player);
		TrialStore.Profile prof = store.profile(player.method_5667());

		// The fixed header and info icons go into slots that slotOf never returns, so the node
		// icons written afterwards cannot overwrite them.
		class_1799[] icons = TrialMenus.base6();
		icons[0] = TrialMenus.icon(new class_1799(class_1802.field_8131),
			TrialLang.tr("§a暴力线（9→10→11 / 18→19→20 / 27）"), TrialLang.tr("§7攻击与技能伤害的极限之路"));
		icons[2] = TrialMenus.icon(new class_1799(class_1802.field_8273),
			TrialLang.tr("§b坚韧线（12→13→14 / 21→22→23 / 28）"), TrialLang.tr("§7生命与护甲的铜墙铁壁"));
		icons[4] = TrialMenus.icon(new class_1799(class_1802.field_8287),
			TrialLang.tr("§b技能点余额：") + prof.skillPoints, TrialLang.tr("§7升级每 4 级获得 1 点；做任务、打怪都会给经验"),
			TrialLevels.progressText(prof));
		icons[6] = TrialMenus.icon(new class_1799(class_1802.field_8192),
			TrialLang.tr("§e灵巧线（15→16→17 / 24→25→26 / 29）"), TrialLang.tr("§7移速、冷却、攻速与运气"));
		icons[8] = TrialMenus.icon(new class_1799(class_1802.field_8296),
			TrialLang.tr("§5智识线（30→31→32→33→34→35→36）"), TrialLang.tr("§7经验、任务、商店与献祭的经济学"));
		// Node icons overwrite whatever base6 placed in slots 9 to 36.
		for (Node n : NODES) icons[slotOf(n)] = nodeIcon(prof, n);

		icons[40] = TrialMenus.icon(new class_1799(class_1802.field_8529),
			TrialLang.tr("§9点亮规则"),
			TrialLang.tr("§7每个节点花 1 技能点，点亮立即存档生效；"),
			TrialLang.tr("§7同一条支线要从左往右按顺序点亮；"),
			TrialLang.tr("§7技能点是局外永久的，换职业也不会丢。"));
		icons[42] = TrialMenus.icon(new class_1799(class_1802.field_8695),
			TrialLang.tr("§e小贴士"),
			TrialLang.tr("§7先点满一条主线，再回头补另一条，"),
			TrialLang.tr("§7比平均点亮收益更高——"),
			TrialLang.tr("§7暴力线适合速刷，坚韧线适合Boss战，"),
			TrialLang.tr("§7智识线让金币和经验都更经花。"));
		icons[53] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7关闭技能树"),
			TrialLang.tr("§7点亮会立即存档并生效，随时可以再打开"));

		// The header and info slots count as buttons too. Clicking 0, 2, 6, 8, 40 or 42 reaches
		// bySlot, gets null and does nothing.
		Set<Integer> btns = new HashSet<>(allNodeSlots());
		btns.addAll(Set.of(0, 2, 4, 6, 8, 40, 42, 53));

		// Only the player and the slot are used by this handler. Slot 53 closes the menu and slot
		// 4 repeats the balance in chat; any other slot is treated as an unlock attempt.
		TrialMenus.open6(player, TrialLang.tr("技能树（28 节点 · 每节点 1 技能点）"), icons, btns, (p, i, slot, c) -> {
			if (slot == 53) { p.method_7346(); return; }
			if (slot == 4) {
				GeneratedMod.tell(p, TrialLang.tr("§b当前技能点余额：§r") + prof.skillPoints + " §7（" + TrialLevels.progressText(prof) + "§7）");
				return;
			}
			Node n = bySlot(slot);
			if (n == null) return;
			// Only a successful unlock closes and reopens the menu so that the icon colours and
			// point balance are redrawn. After a failure the menu stays open and the player sees
			// the chat message from unlock.
			if (unlock(p, n.id())) {
				p.method_7346();
				openTree(p);
			}
		});
	}
}
