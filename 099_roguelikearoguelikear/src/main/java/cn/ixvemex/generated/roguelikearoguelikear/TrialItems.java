/*
 * Defines the trial mode's custom items and the helpers that build and inspect stacks of them.
 * init registers twelve weapons, six talismans and two potions, fills the WEAPONS and TALISMANS
 * lists and hooks both lists into one creative group, so it must run before those fields or lists
 * are read. Coins, rations, scrolls, cores, crystals and the starter kit are ordinary items tagged
 * by mark with small integer keys in the custom-data component, and checks such as isCore or
 * sellPrice read those keys back through flag. buildGear rolls random gear from a tier, the affix
 * table and a set chance. fuseUp, reforge and wearLore later rewrite the same attribute modifiers,
 * lore lines and flags in place.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4174;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** 试炼专属物品：武器、护符、药剂、货币、材料，以及随机装备的品质与词缀。 */
public final class TrialItems {

	/**
	 * Indexed by tier 0–4. Each reader shown here first brings the tier into that range: buildGear
	 * clamps it, and fuseUp caps tierOf()+1 at 4.
	 */
	public static final String[] TIER_COLOR = {"§f", "§e", "§b", "§d", "§6"};
	/**
	 * Parallel to TIER_COLOR: the same index gives the tier's display name, used in gear names,
	 * the quality lore line and fuse messages.
	 */
	public static final String[] TIER_NAME = {TrialLang.tr("试炼"), TrialLang.tr("精良"),
		TrialLang.tr("暗影"), TrialLang.tr("史诗"), TrialLang.tr("传说")};

	/**
	 * Registered item handles. All twenty are null until init runs, and buildGear's fixed pools
	 * read several of them.
	 */
	public static class_1792 CLAYMORE, GREAT_HAMMER, MACE, HOLY_STAFF;
	public static class_1792 DAGGER, GLAIVE, SICKLE, DOUBLE_AXE, FANG_DAGGER, STORM_HALBERD, DUSK_ESTOC, TITAN_WARHAMMER;
	public static class_1792 TALISMAN_PURPLE, TALISMAN_FLAME, TALISMAN_MOON, TALISMAN_BONE, TALISMAN_TIDE, TALISMAN_WIND;
	public static class_1792 POTION_MINOR, POTION_MAJOR;

	/**
	 * Filled only by weapon() and talisman() during init. Membership here is what isTalisman and
	 * mainhandish test, and the creative-group listener iterates both lists.
	 */
	private static final List<class_1792> WEAPONS = new ArrayList<>(), TALISMANS = new ArrayList<>();

	/**
	 * Call order here is the order in which each list is filled, and so the order in which entries
	 * are added to the group.
	 */
	public static void init() {
		// weapon's numbers: dmg becomes a flat modifier and dur the max durability. swing is
		// stored as swing − 4.0, so DAGGER's 3.2 becomes −0.8 and TITAN_WARHAMMER's 0.6 becomes
		// −3.4.
		CLAYMORE = weapon("trial_claymore", TrialLang.tr("巨剑"), 9, 1.2, 1200, class_1814.field_8903);
		GREAT_HAMMER = weapon("trial_great_hammer", TrialLang.tr("战锤"), 13, 0.7, 1400, class_1814.field_8904);
		MACE = weapon("trial_mace", TrialLang.tr("飞锤"), 8, 1.0, 1000, class_1814.field_8907);
		HOLY_STAFF = weapon("trial_holy_staff", TrialLang.tr("圣杖"), 7, 1.4, 900, class_1814.field_8903);
		DAGGER = weapon("trial_dagger", TrialLang.tr("短刃"), 4, 3.2, 800, class_1814.field_8907);
		GLAIVE = weapon("trial_glaive", TrialLang.tr("长刃"), 8, 1.2, 1100, class_1814.field_8907);
		SICKLE = weapon("trial_sickle", TrialLang.tr("镰刃"), 5, 2.2, 700, class_1814.field_8906);
		DOUBLE_AXE = weapon("trial_double_axe", TrialLang.tr("双刃斧"), 10, 0.9, 1300, class_1814.field_8903);
		FANG_DAGGER = weapon("trial_fang_dagger", TrialLang.tr("双牙弯刀"), 5, 2.6, 820, class_1814.field_8903);
		STORM_HALBERD = weapon("trial_storm_halberd", TrialLang.tr("风暴长戟"), 9.5, 1.1, 1150, class_1814.field_8903);
		DUSK_ESTOC = weapon("trial_dusk_estoc", TrialLang.tr("暮色细剑"), 6.5, 2.4, 900, class_1814.field_8907);
		TITAN_WARHAMMER = weapon("trial_titan_warhammer", TrialLang.tr("泰坦碎星锤"), 14.5, 0.6, 1500, class_1814.field_8904);
		// talisman's hp and atk become flat modifiers on both hand slots. A value of 0 adds
		// nothing, so TALISMAN_PURPLE and TALISMAN_BONE carry only the hp modifier.
		TALISMAN_PURPLE = talisman("talisman_purple", TrialLang.tr("紫曜护符"), 3.0, 0, class_1814.field_8903);
		TALISMAN_FLAME = talisman("talisman_flame", TrialLang.tr("焰纹护符"), 0.5, 1.2, class_1814.field_8903);
		TALISMAN_MOON = talisman("talisman_moon", TrialLang.tr("月牙护符"), 1.0, 0.5, class_1814.field_8907);
		TALISMAN_BONE = talisman("talisman_bone", TrialLang.tr("骨王护符"), 2.0, 0, class_1814.field_8907);
		TALISMAN_TIDE = talisman("talisman_tide", TrialLang.tr("潮汐护符"), 1.5, 0.3, class_1814.field_8907);
		TALISMAN_WIND = talisman("talisman_wind", TrialLang.tr("风息护符"), 0.5, 0.8, class_1814.field_8907);
		// The last numbers are regen ticks: 100 for the minor potion and 300 for the major,
		// matching the 5 s and 15 s in potionItem's lore at 20 ticks a second.
		POTION_MINOR = potion("trial_potion_minor", TrialLang.tr("小红瓶"), 8.0f, 100, class_1814.field_8907);
		POTION_MAJOR = potion("trial_potion_major", TrialLang.tr("大红瓶"), 16.0f, 300, class_1814.field_8903);

		// The listener adds whatever is in the two lists when the event fires. Potions join
		// neither list, so they are not added to this group.
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(e -> {
			for (class_1792 w : WEAPONS) e.method_45421(w);
			for (class_1792 t : TALISMANS) e.method_45421(t);
		});
	}

	/**
	 * Builds one modifier set covering both slots in the array. Each modifier id ends in that
	 * slot's own id, so the two slots never share an id. Every talisman gets durability 900, and
	 * the item is appended to TALISMANS so that isTalisman, mainhandish and buildGear's talisman
	 * path recognise it.
	 */
	private static class_1792 talisman(String id, String displayName, double hp, double atk, class_1814 rar) {
		class_9285.class_9286 builder = class_9285.method_57480();
		for (class_9274 slot : new class_9274[] { class_9274.field_49217, class_9274.field_49218 }) {
			String slotId = slot.method_15434();
			if (hp > 0) builder.method_57487(class_5134.field_23716, new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_hp_" + slotId), hp, class_1322.class_1323.field_6328), slot);
			if (atk > 0) builder.method_57487(class_5134.field_23721, new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_atk_" + slotId), atk, class_1322.class_1323.field_6328), slot);
		}
		class_1792 it = new class_1792(new class_1792.class_1793().method_57348(builder.method_57486()).method_7895(900).method_7894(rar));
		class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), it);
		TALISMANS.add(it);
		return it;
	}

	/**
	 * Creates an anonymous item subclass whose use override does all the work, capturing heal and
	 * regenTicks. Stack size is capped at 16, and unlike weapons and talismans the result joins no
	 * list.
	 */
	private static class_1792 potion(String id, String displayName, float heal, int regenTicks, class_1814 rar) {
		class_1792 it = new class_1792(new class_1792.class_1793().method_7894(rar).method_7889(16)) {
			@Override
			public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
				class_1799 stack = user.method_5998(hand);
				// Healing, the effect, the cooldown and consumption run only when world.field_9236
				// is false. Otherwise the method just hands back the unchanged stack.
				if (!world.field_9236) {
					user.method_6025(heal);
					// Amplifier 0 for regenTicks ticks.
					user.method_6092(new class_1293(class_1294.field_5924, regenTicks, 0));
					// The cooldown is keyed by the item object itself (this), so for 40 ticks
					// every stack of this potion is blocked, not just the one in hand.
					user.method_7357().method_7906(this, 40);
					// The stack is consumed before the bottle is handed out, so a last potion
					// frees its slot before the insertion is tried.
					stack.method_7934(1);
					// Sound, particles and the returned bottle need a server player. The cast to
					// class_3218 depends on the enclosing field_9236 check.
					if (user instanceof class_3222 sp) {
						class_3218 sw = (class_3218) world;
						sw.method_8396(null, user.method_24515(), class_3417.field_18313, class_3419.field_15248, 0.8f, 1.1f);
						// Ten particles around a point one block above the player's position,
						// spread 0.4/0.5/0.4 with speed 0.02.
						sw.method_14199(class_2398.field_11201, user.method_23317(), user.method_23318() + 1.0, user.method_23321(),
							10, 0.4, 0.5, 0.4, 0.02);
						class_1799 bottle = new class_1799(class_1802.field_8469);
						// If the inventory cannot take the bottle, it is dropped at the player
						// instead.
						if (!sp.method_31548().method_7394(bottle))
							sp.method_7328(bottle, false);
					}
				}
				return class_1271.method_22427(stack);
			}
		};
		class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), it);
		return it;
	}

	/**
	 * The name branch tests POTION_MINOR and the rarity line tests POTION_MAJOR. For either of the
	 * two potions they agree: minor gets the minor name and field_8907, major gets the major name
	 * and field_8903.
	 */
	public static class_1799 potionItem(class_1792 potionItem, int count) {
		class_1799 s = new class_1799(potionItem, count);
		if (potionItem == POTION_MINOR) {
			named(s, TrialLang.tr("§c小红瓶"), List.of(
				TrialLang.tr("§7试炼药剂：立即回复 §c8点生命§r，附 5 秒再生。"),
				TrialLang.tr("§a炼药锅可用干粮合成；商人柜台也有售卖。")));
		} else {
			named(s, TrialLang.tr("§4大红瓶"), List.of(
				TrialLang.tr("§7试炼药剂：立即回复 §c16点生命§r，附 15 秒再生。"),
				TrialLang.tr("§a炼药锅用两瓶小红瓶提升浓度合成；Boss 战前必备。")));
		}
		s.method_57379(class_9334.field_50073,
			potionItem == POTION_MAJOR ? class_1814.field_8903 : class_1814.field_8907);
		return s;
	}

	/**
	 * Both modifiers are on the main-hand entry field_49217, with ids ending in _dmg and _spd.
	 * Adding the item to WEAPONS is what lets mainhandish treat it as a weapon and the group
	 * listener list it.
	 */
	private static class_1792 weapon(String id, String displayName, double dmg, double swing, int dur, class_1814 rar) {
		class_9285 attrs = class_9285.method_57480()
			.method_57487(class_5134.field_23721, new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_dmg"), dmg, class_1322.class_1323.field_6328), class_9274.field_49217)
			.method_57487(class_5134.field_23723, new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_spd"), swing - 4.0, class_1322.class_1323.field_6328), class_9274.field_49217)
			.method_57486();
		class_1792 item = new class_1792(new class_1792.class_1793().method_57348(attrs).method_7895(dur).method_7894(rar));
		class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
		WEAPONS.add(item);
		return item;
	}

	/* ======================= 通用 NBT 标记 ======================= */

	public static class_1799 of(class_1792 item) {
		return new class_1799(item);
	}

	/**
	 * Reads the existing custom data as a copy, sets one int key and writes the whole tag back, so
	 * keys set earlier (REQ, TT, SET…) survive each call. A missing component starts from an empty
	 * tag.
	 */
	private static void mark(class_1799 stack, String key, int value) {
		class_9279 old = stack.method_57824(class_9334.field_49628);
		class_2487 nbt = old == null ? new class_2487() : old.method_57461();
		nbt.method_10569(key, value);
		class_9279.method_57453(class_9334.field_49628, stack, nbt);
	}

	/**
	 * A missing component and a missing key both read as 0, so 0 cannot be told apart from never
	 * marked. TT therefore stores tier+1, which lets tier 0 gear still read as gear.
	 */
	public static int flag(class_1799 stack, String key) {
		class_9279 c = stack.method_57824(class_9334.field_49628);
		return c == null ? 0 : c.method_57463().method_10550(key);
	}

	/**
	 * Sets the custom name and replaces the whole lore list with the given lines. Any lore already
	 * on the stack is discarded, so callers must pass the full lore at once.
	 */
	private static class_1799 named(class_1799 stack, String name, List<String> lores) {
		stack.method_57379(class_9334.field_49631, class_2561.method_43470(name));
		List<class_2561> lines = new ArrayList<>();
		for (String l : lores) lines.add(class_2561.method_43470(l));
		stack.method_57379(class_9334.field_49632, new class_9290(lines));
		return stack;
	}

	/* ======================= 金币 ======================= */

	public static boolean isCoin(class_1799 s) {
		// Needs both the base item and TC == 1. The coin balance itself lives in the profile (see
		// countCoins) and is not read from such stacks.
		return s.method_31574(class_1802.field_8397) && flag(s, "TC") == 1;
	}

	public static int countCoins(class_1657 player) {
		// Only server players have a profile to read; anything else reports 0.
		if (player instanceof class_3222 sp) {
			return GeneratedMod.store(sp).profile(sp.method_5667()).coins;
		}
		return 0;
	}

	/**
	 * Non-positive amounts change nothing and return false. The amount goes to the persistent
	 * profile and, while the player's run is active, also to that run's runCoins tally. The HUD
	 * push comes after the update so the client receives the new total.
	 */
	public static boolean addCoins(class_3222 player, int amount) {
		if (amount <= 0) return false;
		TrialStore.Profile prof = GeneratedMod.store(player).profile(player.method_5667());
		prof.coins += amount;
		TrialRun run = TrialRun.get(player);
		if (run.active) run.runCoins += amount;
		player.method_5783(class_3417.field_14627, 0.5f, 1.6f);
		TrialHud.pushCoins(player);
		return true;
	}

	/**
	 * Zero or negative amounts succeed without touching anything. A short balance returns false
	 * with nothing deducted, so callers can test and charge in one call. Players that are not
	 * class_3222 cannot pay.
	 */
	public static boolean spendCoins(class_1657 player, int amount) {
		if (amount <= 0) return true;
		if (player instanceof class_3222 sp) {
			TrialStore.Profile prof = GeneratedMod.store(sp).profile(sp.method_5667());
			if (prof.coins < amount) return false;
			prof.coins -= amount;
			TrialHud.pushCoins(sp);
			return true;
		}
		return false;
	}

	/* ======================= 干粮 ======================= */

	public static class_1799 ration(int count) {
		// Food data is built with 10 and 0.9 and a 60-tick effect at amplifier 0 with chance 1.0.
		// The TR flag is what makes sellPrice pay 6 for it.
		class_1799 s = new class_1799(class_1802.field_8229, count);
		named(s, TrialLang.tr("§6试炼干粮"), List.of(
			TrialLang.tr("§7高热量行军口粮，恢复大量饥饿与饱和度。"),
			TrialLang.tr("§7食用后获得短暂再生。")));
		mark(s, "TR", 1);
		s.method_57379(class_9334.field_50075,
			new class_4174.class_4175().method_19238(10).method_19237(0.9f)
				.method_19239(new class_1293(class_1294.field_5924, 60, 0), 1.0f).method_19242());
		s.method_57379(class_9334.field_50073, class_1814.field_8907);
		return s;
	}

	/** 营地配发的起始长剑 */
	public static class_1799 starterSword() {
		// Only the name, lore, a max durability of 3000 and the TSW flag are set; no attribute
		// modifiers are added.
		class_1799 s = new class_1799(class_1802.field_8091);
		named(s, TrialLang.tr("§f试炼制式长剑"), List.of(
			TrialLang.tr("§7营地配发的耐久武器。"),
			TrialLang.tr("§7耐久远高于普通木剑。")));
		s.method_57379(class_9334.field_50072, 3000);
		mark(s, "TSW", 1);
		return s;
	}

	public static class_1799 starterArmor() {
		// Same pattern as starterSword: max durability 1200 and the TSA flag.
		class_1799 s = new class_1799(class_1802.field_8577);
		named(s, TrialLang.tr("§f试炼皮革胸甲"), List.of(
			TrialLang.tr("§7营地配发的加固护甲。")));
		s.method_57379(class_9334.field_50072, 1200);
		mark(s, "TSA", 1);
		return s;
	}

	/* ======================= 能力卷轴 ======================= */

	public static class_1799 scroll(String kind) {
		// kind is appended as given to the translated title and is not stored. isScroll checks
		// only the base item and the TS flag, so it cannot tell scrolls of different kinds apart.
		class_1799 s = new class_1799(class_1802.field_8407);
		named(s, TrialLang.tr("§d能力卷轴 · ") + kind, List.of(
			TrialLang.tr("§7在融合台使用，可获得本局永久能力，"),
			TrialLang.tr("§7也可作为同类装备升级材料。")));
		mark(s, "TS", 1);
		s.method_57379(class_9334.field_50073, class_1814.field_8907);
		return s;
	}

	public static boolean isScroll(class_1799 s) {
		return s.method_31574(class_1802.field_8407) && flag(s, "TS") == 1;
	}

	/* ======================= 融合材料 ======================= */

	/** 融合核心：精英/Boss掉落，融合台升级品质必需。 */
	public static class_1799 core(int count) {
		// Cores and crystals use the same base item, so only the TF or TX flag tells them apart;
		// isCore and isCrystal check both. field_49641 is set to true, as it is on tier 2+ gear.
		class_1799 s = new class_1799(class_1802.field_8137, count);
		named(s, TrialLang.tr("§b融合核心"), List.of(
			TrialLang.tr("§7精英与Boss掉落，融合台升级品质必需。")));
		mark(s, "TF", 1);
		s.method_57379(class_9334.field_50073, class_1814.field_8903);
		s.method_57379(class_9334.field_49641, true);
		return s;
	}

	public static boolean isCore(class_1799 s) {
		return s.method_31574(class_1802.field_8137) && flag(s, "TF") == 1;
	}

	/** 试炼结晶：Boss结算掉落，用于局外解锁掉落池、套装池与永久收藏图鉴。 */
	public static class_1799 crystal(int count) {
		class_1799 s = new class_1799(class_1802.field_8137, count);
		named(s, TrialLang.tr("§3试炼结晶"), List.of(
			TrialLang.tr("§7Boss结算掉落，用于局外解锁掉落池、"),
			TrialLang.tr("§7套装池与永久收藏图鉴。")));
		mark(s, "TX", 1);
		s.method_57379(class_9334.field_50073, class_1814.field_8904);
		s.method_57379(class_9334.field_49641, true);
		return s;
	}

	public static boolean isCrystal(class_1799 s) {
		return s.method_31574(class_1802.field_8137) && flag(s, "TX") == 1;
	}

	/**
	 * Sums stack counts over every slot index from 0 to method_5439()−1 that holds a crystal.
	 */
	public static int countCrystals(class_1657 player) {
		int n = 0;
		for (int i = 0; i < player.method_31548().method_5439(); i++) {
			class_1799 s = player.method_31548().method_5438(i);
			if (isCrystal(s)) n += s.method_7947();
		}
		return n;
	}

	/**
	 * The total is checked first, so a shortfall returns false with the inventory untouched. Then
	 * crystals are taken in slot order: needing 5 with stacks of 3 and 4 removes 3 from the first
	 * and 2 from the second.
	 */
	public static boolean spendCrystals(class_1657 player, int amount) {
		if (countCrystals(player) < amount) return false;
		int need = amount;
		for (int i = 0; i < player.method_31548().method_5439() && need > 0; i++) {
			class_1799 s = player.method_31548().method_5438(i);
			if (isCrystal(s)) {
				int take = Math.min(need, s.method_7947());
				s.method_7934(take);
				need -= take;
			}
		}
		// One change notification after all slot edits.
		player.method_31548().method_5431();
		return true;
	}

	/* ======================= 随机战利品 ======================= */

	/** 词缀模板：稀有装备随机属性。kind 0=武器主手 1=防具 2=通用 3=饰品(双槽) */
	private static final class Affix {
		final String name;
		/**
		 * affixNote, affixDesc and buildGear compare this handle by identity against the
		 * class_5134 constants to choose text and formatting.
		 */
		final class_6880<class_1320> attr;
		/**
		 * field_6331 is shown as a percentage and weighs 45 per unit in statValue. field_6328, the
		 * other op used in the table, is shown as a flat number.
		 */
		final class_1322.class_1323 op;
		/**
		 * Roll range before tier scaling. min ≤ max in every entry, and three entries have both
		 * bounds negative.
		 */
		final double min, max;
		/**
		 * With the table below, weapons draw from 26 entries (kind 0 or 2), armor from 26 (kind 1
		 * or 2) and talismans from 18 (kind 2 or 3). A roll of at most six picks therefore never
		 * empties a pool.
		 */
		final int kind;
		Affix(String name, class_6880<class_1320> attr, class_1322.class_1323 op, double min, double max, int kind) {
			this.name = name; this.attr = attr; this.op = op; this.min = min; this.max = max; this.kind = kind;
		}
	}

	/**
	 * Picks are uniform among the filtered entries. Several entries share an attribute and op,
	 * such as the two flat field_23721 entries with ranges 0.7–2.4 and 1.5–3.2. The used list
	 * holds entries, not attributes, so both can land on one item.
	 */
	private static final Affix[] AFFIXES = {
		new Affix(TrialLang.tr("伤害"), class_5134.field_23721, class_1322.class_1323.field_6328, 0.7, 2.4, 0),
		new Affix(TrialLang.tr("锋锐"), class_5134.field_23721, class_1322.class_1323.field_6331, 0.06, 0.18, 0),
		new Affix(TrialLang.tr("迅捷"), class_5134.field_23723, class_1322.class_1323.field_6331, 0.05, 0.15, 0),
		new Affix(TrialLang.tr("击退"), class_5134.field_23722, class_1322.class_1323.field_6328, 0.15, 0.5, 0),
		new Affix(TrialLang.tr("触距"), class_5134.field_47759, class_1322.class_1323.field_6328, 0.3, 1.0, 0),
		new Affix(TrialLang.tr("守护"), class_5134.field_23724, class_1322.class_1323.field_6328, 1.0, 3.0, 1),
		new Affix(TrialLang.tr("壁垒"), class_5134.field_23724, class_1322.class_1323.field_6331, 0.06, 0.16, 1),
		new Affix(TrialLang.tr("坚韧"), class_5134.field_23725, class_1322.class_1323.field_6328, 0.5, 2.0, 1),
		new Affix(TrialLang.tr("轻盈"), class_5134.field_23719, class_1322.class_1323.field_6331, 0.03, 0.09, 1),
		new Affix(TrialLang.tr("抗拒"), class_5134.field_23718, class_1322.class_1323.field_6328, 0.05, 0.25, 1),
		new Affix(TrialLang.tr("爆抗"), class_5134.field_51580, class_1322.class_1323.field_6328, 0.08, 0.3, 1),
		new Affix(TrialLang.tr("活力"), class_5134.field_23716, class_1322.class_1323.field_6328, 1.5, 5.0, 2),
		new Affix(TrialLang.tr("幸运"), class_5134.field_23726, class_1322.class_1323.field_6328, 0.2, 0.9, 2),
		new Affix(TrialLang.tr("攀跃"), class_5134.field_23728, class_1322.class_1323.field_6328, 0.05, 0.2, 2),
		new Affix(TrialLang.tr("步幅"), class_5134.field_47761, class_1322.class_1323.field_6328, 0.1, 0.5, 2),
		new Affix(TrialLang.tr("稳落"), class_5134.field_49079, class_1322.class_1323.field_6328, 0.5, 2.0, 2),
		new Affix(TrialLang.tr("缓坠"), class_5134.field_49077, class_1322.class_1323.field_6328, -0.45, -0.15, 2),
		new Affix(TrialLang.tr("燃抗"), class_5134.field_51579, class_1322.class_1323.field_6328, -0.30, -0.10, 2),
		new Affix(TrialLang.tr("潜息"), class_5134.field_51583, class_1322.class_1323.field_6328, 0.2, 1.0, 2),
		new Affix(TrialLang.tr("水行"), class_5134.field_51578, class_1322.class_1323.field_6328, 0.1, 0.3, 2),
		new Affix(TrialLang.tr("通掘"), class_5134.field_51581, class_1322.class_1323.field_6328, 0.5, 2.0, 2),
		new Affix(TrialLang.tr("拓界"), class_5134.field_47758, class_1322.class_1323.field_6328, 0.3, 1.2, 2),
		new Affix(TrialLang.tr("视野"), class_5134.field_23717, class_1322.class_1323.field_6328, 0.5, 2.0, 3),
		new Affix(TrialLang.tr("附伤"), class_5134.field_23721, class_1322.class_1323.field_6331, 0.04, 0.12, 3),
		new Affix(TrialLang.tr("重击"), class_5134.field_23722, class_1322.class_1323.field_6328, 0.3, 0.8, 0),
		new Affix(TrialLang.tr("巨力"), class_5134.field_23721, class_1322.class_1323.field_6328, 1.5, 3.2, 0),
		new Affix(TrialLang.tr("疾风"), class_5134.field_23723, class_1322.class_1323.field_6331, 0.08, 0.20, 0),
		new Affix(TrialLang.tr("铁骨"), class_5134.field_23724, class_1322.class_1323.field_6328, 2.0, 4.5, 1),
		new Affix(TrialLang.tr("下沉"), class_5134.field_49078, class_1322.class_1323.field_6331, -0.20, -0.05, 2),
		new Affix(TrialLang.tr("回音"), class_5134.field_23717, class_1322.class_1323.field_6328, 1.5, 3.5, 3),
		new Affix(TrialLang.tr("横扫"), class_5134.field_51577, class_1322.class_1323.field_6328, 0.12, 0.35, 0),
		new Affix(TrialLang.tr("震慑"), class_5134.field_23722, class_1322.class_1323.field_6328, 0.4, 0.9, 0),
		new Affix(TrialLang.tr("浩气"), class_5134.field_23716, class_1322.class_1323.field_6328, 3.0, 6.0, 2),
		new Affix(TrialLang.tr("坚壳"), class_5134.field_23725, class_1322.class_1323.field_6328, 1.0, 3.0, 1),
		new Affix(TrialLang.tr("灵巧"), class_5134.field_23719, class_1322.class_1323.field_6331, 0.04, 0.10, 1),
		new Affix(TrialLang.tr("潜遁"), class_5134.field_51584, class_1322.class_1323.field_6331, 0.15, 0.35, 1),
		new Affix(TrialLang.tr("狂热"), class_5134.field_23721, class_1322.class_1323.field_6331, 0.03, 0.10, 0),
		new Affix(TrialLang.tr("攻势"), class_5134.field_23723, class_1322.class_1323.field_6328, 0.2, 0.9, 0),
		new Affix(TrialLang.tr("坚毅"), class_5134.field_23725, class_1322.class_1323.field_6331, 0.05, 0.14, 1),
		new Affix(TrialLang.tr("鳞甲"), class_5134.field_23724, class_1322.class_1323.field_6328, 0.6, 1.8, 1),
		new Affix(TrialLang.tr("欲血"), class_5134.field_23716, class_1322.class_1323.field_6331, 0.04, 0.12, 2),
		new Affix(TrialLang.tr("鹰眼"), class_5134.field_23717, class_1322.class_1323.field_6331, 0.10, 0.30, 3),
	};

	/** 词缀作用说明：这个词缀是干什么的。数值显示在描述行里。 */
	private static String affixNote(Affix a) {
		// Only the attribute and the op decide the text. The checks run in order, the first match
		// returns, and attributes not listed fall through to a generic line.
		boolean pct = a.op == class_1322.class_1323.field_6331;
		class_6880<class_1320> ra = a.attr;
		if (ra == class_5134.field_23721) return pct ? TrialLang.tr("总攻击力按百分比提升") : TrialLang.tr("每次挥击的伤害提升");
		if (ra == class_5134.field_23723) return TrialLang.tr("出手速度更快，单位时间伤害更高");
		if (ra == class_5134.field_23722) return TrialLang.tr("命中后把敌人击退更远，拉开安全距离");
		if (ra == class_5134.field_51577) return TrialLang.tr("挥击的横扫伤害按比例附加，群体战斗更强");
		if (ra == class_5134.field_47759) return TrialLang.tr("攻击伸手更远，隔 1-2 格也能打到");
		if (ra == class_5134.field_23724) return pct ? TrialLang.tr("总护甲按百分比提升") : TrialLang.tr("护甲值提升，受击伤害减免更多");
		if (ra == class_5134.field_23725) return TrialLang.tr("护甲韧性提升，重甲状态下减伤更稳");
		if (ra == class_5134.field_23719) return TrialLang.tr("移动速度提升，走位更灵活");
		if (ra == class_5134.field_51584) return TrialLang.tr("潜行移动更快，绕后偷袭更顺手");
		if (ra == class_5134.field_23718) return TrialLang.tr("被击退的距离减少，站桩输出更稳");
		if (ra == class_5134.field_51580) return TrialLang.tr("爆炸把你推开的力道减弱");
		if (ra == class_5134.field_23716) return TrialLang.tr("生命上限提升，容错更高");
		if (ra == class_5134.field_23726) return TrialLang.tr("幸运提升（原版幸运判定更优）");
		if (ra == class_5134.field_23728) return TrialLang.tr("起跳更有力，跳得更高");
		if (ra == class_5134.field_47761) return TrialLang.tr("抬脚高度提升，半格台阶直接走上");
		if (ra == class_5134.field_49079) return TrialLang.tr("无伤坠落的高度提升");
		if (ra == class_5134.field_49077) return TrialLang.tr("摔落伤害按比例降低");
		if (ra == class_5134.field_51579) return TrialLang.tr("着火时间缩短，过火海更安全");
		if (ra == class_5134.field_51583) return TrialLang.tr("水下憋气更久");
		if (ra == class_5134.field_51578) return TrialLang.tr("水中移动更快");
		if (ra == class_5134.field_51581) return TrialLang.tr("挖掘速度提升");
		if (ra == class_5134.field_47758) return TrialLang.tr("交互距离提升，隔更远能开门/点箱子");
		if (ra == class_5134.field_23717) return TrialLang.tr("视野范围提升，远处的怪更早现身");
		if (ra == class_5134.field_49078) return TrialLang.tr("重力略降，下坠更轻盈");
		return TrialLang.tr("属性提升");
	}

	/** 词缀描述行：名称、数值与说明。 */
	private static String affixDesc(Affix a, double v) {
		// Negative values take the red branch, with a note chosen by attribute. For example, −0.2
		// is formatted with two decimals as −0.20 and followed by that attribute's note.
		if (v < 0) {
			String note;
			if (a.attr == class_5134.field_49077) note = TrialLang.tr("（摔落伤害降低）");
			else if (a.attr == class_5134.field_51579) note = TrialLang.tr("（燃烧时间缩短）");
			else if (a.attr == class_5134.field_49078) note = TrialLang.tr("（下坠更轻盈）");
			else note = TrialLang.tr("（负面代价）");
			return "§c" + a.name + " " + String.format("%.2f", v).replaceFirst("^0", "") + note;
		}
		// For positive values, a percentage op prints v×100 rounded, so 0.1 becomes +10%. The flat
		// attributes listed print two decimals (1.5 → +1.50), and other flat ones print one
		// decimal (0.3 → +0.3).
		String val = a.op == class_1322.class_1323.field_6331
			? "+" + Math.round(v * 100) + "%"
			: (a.attr == class_5134.field_23721 || a.attr == class_5134.field_23724 || a.attr == class_5134.field_23725
				|| a.attr == class_5134.field_23722 || a.attr == class_5134.field_47759 || a.attr == class_5134.field_23716
				|| a.attr == class_5134.field_49079 || a.attr == class_5134.field_51577
				? "+" + String.format("%.2f", v) : "+" + String.format("%.1f", v));
		// Each line built here starts with §a or §c. reforge relies on that prefix to find and
		// drop old affix lines, and fuseUp cuts those two characters off.
		return "§a" + a.name + " " + val + " §8— " + affixNote(a);
	}

	/** 按品质随机掉落，不限类型。 */
	public static class_1799 gear(Random rng, int tier, boolean allowSet) {
		// Shape −1 lets buildGear roll armor, melee or ranged itself.
		return buildGear(rng, tier, allowSet, -1, null);
	}

	/** 按职业过滤装备池。 */
	public static class_1799 gearForClass(Random rng, int tier, boolean allowSet, int clsIdx) {
		// Class indexes outside 0–6 fall back to the unrestricted roll.
		if (clsIdx < 0 || clsIdx > 6) return buildGear(rng, tier, allowSet, -1, null);
		// Clamped here because the tier indexes TrialModItems' pools before buildGear clamps it
		// again.
		tier = Math.max(0, Math.min(4, tier));
		List<class_1792> cands = new ArrayList<>();
		for (class_1792 it : TrialModItems.WEAPON_POOL[tier])
			if (TrialEquip.allowWeapon(clsIdx, TrialEquip.weaponType(new class_1799(it))))
				cands.add(it);
		for (class_1792 it : TrialModItems.ARMOR_POOL[tier])
			if (TrialEquip.allowArmor(clsIdx, TrialEquip.armorType(new class_1799(it))))
				cands.add(it);
		// If the class allows nothing in this tier's pools, this falls back to the unrestricted
		// roll instead of returning nothing.
		if (cands.isEmpty()) return buildGear(rng, tier, allowSet, -1, null);
		class_1792 forced = cands.get(rng.nextInt(cands.size()));
		// The forced item decides the talisman, armor and ranged flags in buildGear, and its own
		// modifiers become the base stats.
		return buildGear(rng, tier, allowSet, -1, forced);
	}

	/** 护符专属：固定走饰品生成路径（双槽、无独占武器/防具属性）。 */
	public static class_1799 talismanDrop(Random rng, int tier, boolean allowSet) {
		// 9 is the shape buildGear reads as talisman when no item is forced.
		return buildGear(rng, tier, allowSet, 9, null);
	}

	/** allowSet 为 true 时才可能产出套装。 */
	@SuppressWarnings("unchecked")
	private static class_1799 buildGear(Random rng, int tier, boolean allowSet, int forcedShape, class_1792 forcedItem) {
		tier = Math.max(0, Math.min(4, tier));
		String[] prefixes = {TrialLang.tr("紫影"), TrialLang.tr("断空"), TrialLang.tr("夜袭"), TrialLang.tr("熔渣"), TrialLang.tr("无声"),
			TrialLang.tr("裂魂"), TrialLang.tr("蚀月"), TrialLang.tr("轰鸣"), TrialLang.tr("薄暮"), TrialLang.tr("灰烬")};
		String[] suffixes = {TrialLang.tr("之试炼"), TrialLang.tr("之暗紫夜幕"), TrialLang.tr("之无尽回廊"),
			TrialLang.tr("之灾兽"), TrialLang.tr("之囚笼"), TrialLang.tr("之残响")};
		if (forcedShape == -1) {
			// A roll of 0–4 keeps its value (armor), 5–8 becomes 5 (melee) and 9 becomes 8
			// (ranged): 50% armor, 40% melee and 10% ranged.
			int roll = rng.nextInt(10);
			forcedShape = roll <= 4 ? roll : (roll <= 8 ? 5 : 8);
		}
		// With a forced item, the item itself decides the flags and forcedShape is not read;
		// without one, the shape alone decides. The flags are exclusive: armor and ranged are
		// false when talis is true, and ranged is false for armor.
		boolean talis = forcedItem != null ? (TALISMANS.contains(forcedItem) || TrialModItems.isTrinket(forcedItem)) : forcedShape == 9;
		boolean armor = talis ? false : forcedItem != null ? (forcedItem instanceof class_1738) : forcedShape <= 4;
		boolean ranged = !talis && !armor ? (forcedItem != null ? (forcedItem == class_1802.field_8102 || forcedItem == class_1802.field_8399) : forcedShape == 8) : false;
		// Computed for talismans and forced items too, though only the unforced melee and armor
		// branches below use it.
		class_1792 imported = armor ? TrialModItems.randomArmor(rng, tier) : (ranged ? null : TrialModItems.randomWeapon(rng, tier));
		class_1799 base;
		if (forcedItem != null) base = new class_1799(forcedItem);
		else if (talis) {
			class_1792 tr = TrialModItems.randomTrinket(rng);
			// A 30% chance when a trinket exists; otherwise one of this file's six talismans,
			// chosen uniformly.
			if (tr != null && rng.nextFloat() < 0.3f) base = new class_1799(tr);
			else {
				class_1792[] tp = {TALISMAN_PURPLE, TALISMAN_FLAME, TALISMAN_MOON, TALISMAN_BONE, TALISMAN_TIDE, TALISMAN_WIND};
				base = new class_1799(tp[rng.nextInt(tp.length)]);
			}
		} else if (ranged) {
			// Tiers 0–1 give field_8399 and higher tiers give field_8102.
			base = new class_1799(tier <= 1 ? class_1802.field_8399 : class_1802.field_8102);
		} else if (imported != null && rng.nextFloat() < 0.65f) {
			base = new class_1799(imported);
		} else if (armor) {
			// Tiers 0–1 draw from sixteen entries and tier 2+ from ten. field_8283 and field_8873
			// appear in both pools.
			class_1792[] pool = tier <= 1
				? new class_1792[]{class_1802.field_8743, class_1802.field_8523, class_1802.field_8396, class_1802.field_8660, class_1802.field_8862,
							class_1802.field_8678, class_1802.field_8416, class_1802.field_8753, class_1802.field_8283, class_1802.field_8873,
							class_1802.field_8218, class_1802.field_8313, class_1802.field_8267, class_1802.field_8577, class_1802.field_8570, class_1802.field_8370}
				: new class_1792[]{class_1802.field_8805, class_1802.field_8058, class_1802.field_8348, class_1802.field_8285, class_1802.field_22027,
							class_1802.field_22028, class_1802.field_22029, class_1802.field_22030, class_1802.field_8283, class_1802.field_8873};
			base = new class_1799(pool[rng.nextInt(pool.length)]);
		} else {
			// Tiers 0–1 mix six listed vanilla items with six of this file's weapons; tier 2+
			// mixes five vanilla entries with six others from this file.
			class_1792[] pool = tier <= 1
				? new class_1792[]{class_1802.field_8371, class_1802.field_8475, class_1802.field_8403, class_1802.field_8845, class_1802.field_8528,
							class_1802.field_8062, DAGGER, SICKLE, MACE, GLAIVE, DUSK_ESTOC, FANG_DAGGER}
				: new class_1792[]{class_1802.field_8802, class_1802.field_8556, class_1802.field_22022, class_1802.field_22025, CLAYMORE,
							DOUBLE_AXE, GREAT_HAMMER, HOLY_STAFF, STORM_HALBERD, TITAN_WARHAMMER, class_1802.field_8547};
			base = new class_1799(pool[rng.nextInt(pool.length)]);
		}
		// Read before any custom name is set, so it is the item's plain name. The talisman path
		// replaces it with a generic word.
		String vanillaName = base.method_7964().getString();
		if (talis) vanillaName = TrialLang.tr("护符");
		var attrs = class_9285.method_57480();
		// The item's own modifiers are copied first: its component, or when it has none (armor) the
		// item's defaults, as the stack itself would apply them.
		class_9285 own = base.method_57825(class_9334.field_49636, class_9285.field_49326);
		for (var e : (own.comp_2393().isEmpty() ? base.method_7909().method_7844() : own).comp_2393())
			attrs.method_57487(e.comp_2395(), e.comp_2396(), e.comp_2397());
		List<String> lore = new ArrayList<>();
		// Affix modifiers go on field_49224 for armor and on the main hand for everything else.
		// Talismans ignore this and use both hand slots below.
		class_9274 slot = armor ? class_9274.field_49224 : class_9274.field_49217;

		// For example, tier 3 wants 3 affixes, plus one more with chance 0.10 + 3×0.04 = 22%. Tier
		// 4 wants 5, or 6 with a 26% chance.
		int want = switch (tier) { case 0 -> 1; case 1, 2 -> 2; case 3 -> 3; default -> 5; };
		if (rng.nextFloat() < 0.10f + tier * 0.04f) want++;
		// Ranges from 1.0 at tier 0 to 2.2 at tier 4.
		double scale = 1.0 + tier * 0.3;
		List<Affix> used = new ArrayList<>();
		for (int i = 0; i < want; i++) {
			List<Affix> candidates = new ArrayList<>();
			for (Affix a : AFFIXES) {
				if (used.contains(a)) continue;
				// Talismans take kinds 2 and 3, armor takes 2 and 1, and everything else takes 2
				// and 0.
				if (talis ? (a.kind == 2 || a.kind == 3) : (a.kind == 2 || a.kind == (armor ? 1 : 0)))
					candidates.add(a);
			}
			if (candidates.isEmpty()) break;
			Affix a = candidates.get(rng.nextInt(candidates.size()));
			used.add(a);
			// The value is rolled in [min, max), scaled and rounded to one decimal. For example,
			// 1.55 at tier 2 becomes 1.55×1.6 = 2.48 → 2.5. Percentage affixes therefore land on
			// 10% steps.
			double v = a.min + (a.max - a.min) * rng.nextDouble();
			v = Math.round(v * scale * 10.0) / 10.0;
			// A negative range that rounds to zero falls back to its min. For example, the
			// −0.20…−0.05 entry rolling −0.05 at tier 0 gives round(−0.5) = 0, so v becomes −0.20.
			if (v == 0.0 && a.min < 0) v = a.min;
			if (v == 0.0) v = 0.1; // 0不成词缀——给最小正向值
			if (talis) {
				// The same value goes on both hand slots, each with its own random id.
				for (class_9274 s : new class_9274[]{class_9274.field_49217, class_9274.field_49218})
					attrs.method_57487(a.attr, new class_1322(
						class_2960.method_60655("roguelike_a_roguelike_ar", "affix_" + Math.abs(rng.nextInt(1000000))), v, a.op), s);
			} else {
				attrs.method_57487(a.attr, new class_1322(
					class_2960.method_60655("roguelike_a_roguelike_ar", "affix_" + Math.abs(rng.nextInt(1000000))), v, a.op), slot);
			}
			lore.add(affixDesc(a, v));
		}
		// The header is added only when at least one affix was rolled. reforge searches for this
		// header text.
		if (!lore.isEmpty()) lore.add(0, TrialLang.tr("§7— 随机词缀 —"));

		// A 30% chance, and only when allowSet is true.
		boolean set = allowSet && rng.nextFloat() < 0.30f;
		String setPiece = "";
		if (set) {
			String[] parts = {TrialLang.tr("头盔"), TrialLang.tr("胸甲"), TrialLang.tr("护腿"), TrialLang.tr("战靴")};
			setPiece = parts[rng.nextInt(parts.length)];
			// For example, tier 2 gives setHp in [4, 5) and setAtk in [2, 2.5). Both go on
			// field_49224 even for weapons, with set_/setd_ ids that reforge keeps.
			double setHp = 2.0 + tier * 1.0 + rng.nextDouble();
			double setAtk = 1.0 + tier * 0.5 + rng.nextDouble() * 0.5;
			attrs.method_57487(class_5134.field_23716, new class_1322(
				class_2960.method_60655("roguelike_a_roguelike_ar", "set_" + Math.abs(rng.nextInt(100000))), setHp,
				class_1322.class_1323.field_6328), class_9274.field_49224);
			attrs.method_57487(class_5134.field_23721, new class_1322(
				class_2960.method_60655("roguelike_a_roguelike_ar", "setd_" + Math.abs(rng.nextInt(100000))), setAtk,
				class_1322.class_1323.field_6328), class_9274.field_49224);
			lore.add(TrialLang.tr("§d活力 +") + String.format("%.1f", setHp) + TrialLang.tr(" / 伤害 +") + String.format("%.1f", setAtk) + TrialLang.tr("（套装之力）"));
		}

		// The modifiers are written in one go; the item's default attributes were copied into the
		// builder first, so base stats are kept.
		base.method_57379(class_9334.field_49636, attrs.method_57486());

		// The quality line shows tier+1 stars; tiers 3 and 4 add the bold note.
		lore.add(TIER_COLOR[tier] + "◆ " + TIER_NAME[tier] + TrialLang.tr("品质 ") + "★".repeat(tier + 1)
			+ (tier >= 3 ? TrialLang.tr(" §l（珍贵）") : ""));
		// The requirement is the tier base plus 0 or 1, so tier 3 gives 17 or 18. It is stored as
		// REQ so reqLevel does not have to parse lore.
		int req = reqBaseOf(tier) + rng.nextInt(2);
		lore.add(TrialLang.tr("§7等级需求 §eLv.") + req + TrialLang.tr(" §8（等级不足无法装备）"));
		lore.add(TrialLang.tr("§7职业适配：§f") + fitLabel(base, talis, armor));
		mark(base, "REQ", req);
		if (set) {
			lore.add(TrialLang.tr("§d[套装 · 暗紫先锋 · ") + setPiece + "]");
			lore.add(TrialLang.tr("§a套装部件可同时穿戴，提供额外生命与攻击。"));
			// Set pieces get only a custom name here, and their lore is written after this branch.
			// named() sets name and lore together for all other gear.
			base.method_57379(class_9334.field_49631, class_2561.method_43470(TrialLang.tr("§d§l暗紫先锋 · ") + setPiece + vanillaName));
			mark(base, "SET", 1);
		} else {
			// The name is built from the tier colour (bold from tier 3), the tier name, a random
			// prefix and the plain item name, plus a suffix only from tier 2.
			named(base, TIER_COLOR[tier] + (tier >= 3 ? "§l" : "") + TIER_NAME[tier] + " · "
				+ prefixes[rng.nextInt(prefixes.length)] + vanillaName
				+ (tier >= 2 ? suffixes[rng.nextInt(suffixes.length)] : ""), lore);
		}
		if (set) {
			List<class_2561> lines = new ArrayList<>();
			for (String l : lore) lines.add(class_2561.method_43470(l));
			base.method_57379(class_9334.field_49632, new class_9290(lines));
		}
		// Tier 2 and up get field_49641, as cores, crystals and fused gear do.
		if (tier >= 2) base.method_57379(class_9334.field_49641, true);
		// Rarity steps up with tier, and tiers 3 and 4 share the highest value.
		base.method_57379(class_9334.field_50073, switch (tier) {
			case 0 -> class_1814.field_8906; case 1 -> class_1814.field_8907; case 2 -> class_1814.field_8903; default -> class_1814.field_8904;
		});
		// Tier+1, so a tier 0 item is still recognised by isGear.
		mark(base, "TT", tier + 1);
		// The durability line appears only if the stack has a max durability component.
		wearLore(base);
		return base;
	}

	public static boolean isSet(class_1799 s) { return flag(s, "SET") == 1; }

	/** TT 标记存品质+1；无标记视为品质0 */
	public static int tierOf(class_1799 s) { int t = flag(s, "TT"); return t <= 0 ? 0 : t - 1; }
	public static boolean isGear(class_1799 s) { return flag(s, "TT") > 0; }
	/**
	 * True for this file's talismans and for any item TrialModItems reports as a trinket.
	 */
	public static boolean isTalisman(class_1799 s) { return TALISMANS.contains(s.method_7909()) || TrialModItems.isTrinket(s.method_7909()); }
	/**
	 * Empty stacks are rejected before the item comparison.
	 */
	public static boolean isPotion(class_1799 s) { return !s.method_7960() && (s.method_7909() == POTION_MINOR || s.method_7909() == POTION_MAJOR); }

	/** 装备等级需求基准 */
	private static int reqBaseOf(int tier) {
		tier = Math.max(0, Math.min(4, tier));
		return 2 + tier * 5; // 品质0=Lv2 … 品质4=Lv22
	}

	/**
	 * Works out the talisman and armor flags from the stack itself, for stacks that do not come
	 * straight from buildGear.
	 */
	public static String fitLabelOf(class_1799 base) {
		boolean talis = isTalisman(base), armor = base.method_7909() instanceof class_1738;
		return fitLabel(base, talis, armor);
	}

	/** 该物品是否适合当前职业（无职业=全可用，杂项不判） */
	public static boolean fitsClass(class_1799 base, int clsIdx) {
		if (clsIdx >= 7) return true; // 无职业不限制
		if (isTalisman(base)) return true;
		if (base.method_7909() instanceof class_1738)
			return TrialEquip.allowArmor(clsIdx, TrialEquip.armorType(base));
		String type = TrialEquip.weaponType(base);
		// Untyped weapons fit every class, matching the wording fitLabel gives them.
		if (type.equals(TrialEquip.T_OTHER)) return true;
		return TrialEquip.allowWeapon(clsIdx, type);
	}

	/** 职业适配描述 */
	private static String fitLabel(class_1799 base, boolean talis, boolean armor) {
		if (talis) return TrialLang.tr("全部职业（饰品）");
		String type = armor ? TrialEquip.armorType(base) : TrialEquip.weaponType(base);
		if (!armor && type.equals(TrialEquip.T_OTHER)) return TrialLang.tr("全部职业（杂械·不限类型）");
		StringBuilder sb = new StringBuilder();
		// Lists, in TrialClasses.NAMES order, each class whose rule allows this type, joined with
		// a middle dot.
		for (int i = 0; i < TrialClasses.NAMES.length; i++) {
			boolean ok = armor ? TrialEquip.allowArmor(i, type) : TrialEquip.allowWeapon(i, type);
			if (ok) { if (sb.length() > 0) sb.append("·"); sb.append(TrialLang.tr(TrialClasses.NAMES[i])); }
		}
		if (sb.isEmpty()) return TrialLang.tr("无职业适配（仅无职业者可用）");
		return sb.toString();
	}
	public static int reqLevel(class_1799 s) {
		int r = flag(s, "REQ");
		// Stacks without REQ fall back to the tier base, so tier 2 gives 12.
		return r > 0 ? r : reqBaseOf(tierOf(s));
	}

	/** 耐久磨损值，无组件时为0 */
	public static int wearOf(class_1799 s) { Integer d = s.method_57824(class_9334.field_49629); return d == null ? 0 : d; }
	/**
	 * An absent component gives 0, which wornOut, repair and wearLore all treat as having no
	 * durability.
	 */
	public static int maxWear(class_1799 s) { Integer m = s.method_57824(class_9334.field_50072); return m == null ? 0 : m; }
	/** 修复花费，随品质增加。 */
	public static int repairCost(class_1799 s) { return 30 + Math.max(0, Math.min(4, tierOf(s))) * 20; }
	/** 剩余耐久不足10视为磨损殆尽。 */
	public static boolean wornOut(class_1799 s) { int m = maxWear(s); return m > 10 && wearOf(s) >= m - 10; }
	/** 修复：磨损清零。 */
	public static boolean repair(class_1799 s) {
		// Returns false when there is nothing to do: no max durability, or no wear yet. Only the
		// wear component is reset; the lore line keeps its old numbers until wearLore runs again.
		if (maxWear(s) <= 0 || wearOf(s) == 0) return false;
		s.method_57379(class_9334.field_49629, 0);
		return true;
	}

	/** 刷新 lore 中的 §8耐久 行。 */
	public static void wearLore(class_1799 s) {
		int max = maxWear(s);
		if (max <= 0) return;
		// Only gear (TT flag) and talismans get the line; other stacks with durability are left
		// alone.
		if (!(isGear(s) || isTalisman(s))) return;
		// Remaining durability, floored at 0: a max of 900 with wear 120 shows 780/900.
		int left = Math.max(0, max - wearOf(s));
		List<class_2561> lines = new ArrayList<>(s.method_57825(class_9334.field_49632, class_9290.field_49340).comp_2400());
		class_2561 line = class_2561.method_43470(TrialLang.tr("§8耐久 ") + left + "/" + max + TrialLang.tr(" §7（战斗会缓慢磨损，铁砧可修补）"));
		boolean replaced = false;
		// Replaces the first line with the durability prefix, so repeated calls keep a single such
		// line; otherwise the line is appended.
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).getString().startsWith(TrialLang.tr("§8耐久 "))) { lines.set(i, line); replaced = true; break; }
		}
		if (!replaced) lines.add(line);
		s.method_57379(class_9334.field_49632, new class_9290(lines));
	}

	/** 融合：品质与融合等级提升，并附加一条融合词缀 */
	public static class_1799 fuseUp(class_1799 base, Random rng) {
		// Tier rises one step but stays at most 4, while the fuse level rises by 1 and REQ by 2
		// per call. For example, tier 1, level 0 and REQ 8 become tier 2, level 1 and REQ 10.
		int tier = Math.min(4, tierOf(base) + 1);
		int level = levelOf(base) + 1;
		int newReq = reqLevel(base) + 2;
		// Uses the custom name if present, otherwise the item name. The text after the first " · "
		// is kept and the old tier label before it is dropped, so the new label and " (+level)"
		// wrap the same body.
		String oldName = base.method_57825(class_9334.field_49631, base.method_7964()).method_27661().getString();
		int dot = oldName.indexOf(" · ");
		String body = dot >= 0 ? oldName.substring(dot + 3) : oldName;
		base.method_57379(class_9334.field_49631,
			class_2561.method_43470(TIER_COLOR[tier] + (tier >= 3 ? "§l" : "") + TIER_NAME[tier] + " · " + body + " §7(+" + level + ")"));
		List<class_2561> lines = new ArrayList<>(base.method_57825(class_9334.field_49632, class_9290.field_49340).comp_2400());
		// Rewrites each lore line containing the requirement text with the new REQ value.
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).getString().contains(TrialLang.tr("等级需求"))) {
				lines.set(i, class_2561.method_43470(TrialLang.tr("§7等级需求 §eLv.") + newReq + TrialLang.tr(" §8（等级不足无法装备）")));
			}
		}
		base.method_57379(class_9334.field_50073, tier >= 3 ? class_1814.field_8904 : (tier >= 2 ? class_1814.field_8903 : class_1814.field_8907));
		base.method_57379(class_9334.field_49641, true);
		// Copies the current modifiers unchanged and adds one more, so earlier affixes and fuse
		// bonuses stay.
		var attrs = class_9285.method_57480();
		for (var e : base.method_57825(class_9334.field_49636, class_9285.field_49326).comp_2393())
			attrs.method_57487(e.comp_2395(), e.comp_2396(), e.comp_2397());
		// This file's talismans count as main-hand here, so they get a weapon or general affix on
		// the main-hand slot only.
		boolean attack = mainhandish(base);
		// Drawn without checking what the item already carries, so the same affix can stack across
		// fuses.
		Affix fuse = pickFuseAffix(rng, attack);
		double v = fuse.min + (fuse.max - fuse.min) * rng.nextDouble();
		// Scaled by the new tier, so a new tier of 2 multiplies by 1.6.
		v = Math.round(v * (1.0 + tier * 0.3) * 10.0) / 10.0;
		if (v == 0.0 && fuse.min < 0) v = fuse.min;
		if (v == 0.0) v = 0.1;
		attrs.method_57487(fuse.attr, new class_1322(
			class_2960.method_60655("roguelike_a_roguelike_ar", "fuse_" + Math.abs(rng.nextInt(1000000))), v, fuse.op),
			attack ? class_9274.field_49217 : class_9274.field_49224);
		base.method_57379(class_9334.field_49636, attrs.method_57486());
		lines.add(class_2561.method_43470(TrialLang.tr("§a融合等级 ") + level + TrialLang.tr(" · 品质提升为 ") + TIER_NAME[tier]));
		// substring(2) drops the §a/§c colour prefix so the line keeps the gold colour set before
		// it.
		lines.add(class_2561.method_43470(TrialLang.tr("§6融合获得：") + affixDesc(fuse, v).substring(2)));
		base.method_57379(class_9334.field_49632, new class_9290(lines));
		// Writes TT, FN and REQ in one tag update instead of three mark calls.
		class_9279 c = base.method_57824(class_9334.field_49628);
		class_2487 nbt = c == null ? new class_2487() : c.method_57461();
		nbt.method_10569("TT", tier + 1);
		nbt.method_10569("FN", level);
		nbt.method_10569("REQ", newReq);
		class_9279.method_57453(class_9334.field_49628, base, nbt);
		return base;
	}

	/* ======================= 重铸 ======================= */

	/** 重铸：替换装备的随机属性词缀，品质与职业不变。 */
	@SuppressWarnings("unchecked")
	public static class_1799 reforge(class_1799 base, Random rng) {
		// Tier and talisman status come from the stack's flags and item. mainhandish decides
		// whether new affixes go on the main hand or on field_49224.
		int tier = tierOf(base);
		boolean talis = isTalisman(base);
		boolean weapon = !talis && mainhandish(base);
		class_9285 old = base.method_57825(class_9334.field_49636, class_9285.field_49326);
		class_9285.class_9286 attrs = class_9285.method_57480();
		// Keeps each modifier whose id path lacks the affix_ and fuse_ prefixes. Base stats and
		// set bonuses survive, while rolled and fused modifiers are dropped.
		for (var e : old.comp_2393()) {
			String pid = e.comp_2396().comp_2447().method_12832();
			if (!pid.startsWith("affix_") && !pid.startsWith("fuse_"))
				attrs.method_57487(e.comp_2395(), e.comp_2396(), e.comp_2397());
		}
		// The same affix count as buildGear, but without the extra-affix chance.
		int want = switch (tier) { case 0 -> 1; case 1, 2 -> 2; case 3 -> 3; default -> 5; };
		double scale = 1.0 + tier * 0.3;
		List<Affix> used = new ArrayList<>();
		List<String> newDesc = new ArrayList<>();
		for (int i = 0; i < want; i++) {
			List<Affix> candidates = new ArrayList<>();
			for (Affix a : AFFIXES) {
				if (used.contains(a)) continue;
				if (talis ? (a.kind == 2 || a.kind == 3) : (a.kind == 2 || a.kind == (weapon ? 0 : 1)))
					candidates.add(a);
			}
			if (candidates.isEmpty()) break;
			Affix a = candidates.get(rng.nextInt(candidates.size()));
			used.add(a);
			double v = a.min + (a.max - a.min) * rng.nextDouble();
			v = Math.round(v * scale * 10.0) / 10.0;
			if (v == 0.0 && a.min < 0) v = a.min;
			if (v == 0.0) v = 0.1;
			if (talis) {
				for (class_9274 s : new class_9274[]{class_9274.field_49217, class_9274.field_49218})
					attrs.method_57487(a.attr, new class_1322(
						class_2960.method_60655("roguelike_a_roguelike_ar", "affix_" + Math.abs(rng.nextInt(1000000))), v, a.op), s);
			} else {
				attrs.method_57487(a.attr, new class_1322(
					class_2960.method_60655("roguelike_a_roguelike_ar", "affix_" + Math.abs(rng.nextInt(1000000))), v, a.op),
					weapon ? class_9274.field_49217 : class_9274.field_49224);
			}
			newDesc.add(affixDesc(a, v));
		}
		base.method_57379(class_9334.field_49636, attrs.method_57486());
		// 刷新词缀 lore：删旧的（§a/§c开头的），按新词缀重建
		List<class_2561> lines = new ArrayList<>(base.method_57825(class_9334.field_49632, class_9290.field_49340).comp_2400());
		List<class_2561> rebuilt = new ArrayList<>();
		boolean inBlock = false, inserted = false;
		// Walks the old lore once: the header opens a block, §a/§c lines inside it are skipped,
		// and the first other line closes it. The new header and lines are inserted before that
		// line. For example, [header, §a A, §a B, tier line] becomes [new header, new lines…, tier
		// line].
		for (class_2561 l : lines) {
			String s = l.getString();
			if (s.contains(TrialLang.tr("— 随机词缀 —"))) { inBlock = true; continue; }
			if (inBlock && (s.startsWith("§a") || s.startsWith("§c"))) continue;
			if (inBlock && !inserted) {
				// If there are no new affixes, the old block is removed and no header is written.
				if (!newDesc.isEmpty()) {
					rebuilt.add(class_2561.method_43470(TrialLang.tr("§7— 随机词缀 —")));
					for (String d : newDesc) rebuilt.add(class_2561.method_43470(d));
				}
				inserted = true; inBlock = false;
			}
			rebuilt.add(l);
		}
		// A block that ran to the end of the lore gets the new lines appended there. Lore with no
		// header receives no affix lines at all.
		if (inBlock && !inserted && !newDesc.isEmpty()) {
			rebuilt.add(class_2561.method_43470(TrialLang.tr("§7— 随机词缀 —")));
			for (String d : newDesc) rebuilt.add(class_2561.method_43470(d));
		}
		base.method_57379(class_9334.field_49632, new class_9290(rebuilt));
		return base;
	}

	/**
	 * Unlike the rolling loops, this leaves out kind 3 for every caller and tracks no used list.
	 */
	private static Affix pickFuseAffix(Random rng, boolean weapon) {
		List<Affix> c = new ArrayList<>();
		for (Affix a : AFFIXES) if (a.kind == 2 || a.kind == (weapon ? 0 : 1)) c.add(a);
		return c.get(rng.nextInt(c.size()));
	}

	/** 判断物品是否主手类（武器），否则按防具部位处理。 */
	private static boolean mainhandish(class_1799 s) {
		// Three tests in order: the two lists in this file, a fixed list of vanilla items, and
		// then any existing modifier on field_49217.
		if (WEAPONS.contains(s.method_7909()) || TALISMANS.contains(s.method_7909())) return true;
		if (s.method_31574(class_1802.field_8091) || s.method_31574(class_1802.field_8528) || s.method_31574(class_1802.field_8371)
			|| s.method_31574(class_1802.field_8845) || s.method_31574(class_1802.field_8802) || s.method_31574(class_1802.field_22022)
			|| s.method_31574(class_1802.field_8406) || s.method_31574(class_1802.field_8062) || s.method_31574(class_1802.field_8475)
			|| s.method_31574(class_1802.field_8825) || s.method_31574(class_1802.field_8556) || s.method_31574(class_1802.field_22025)
			|| s.method_31574(class_1802.field_8102) || s.method_31574(class_1802.field_8399) || s.method_31574(class_1802.field_8547)
			|| s.method_31574(class_1802.field_8894)) return true;
		// 最终判据：带有主手槽属性即视为武器
		for (var e : s.method_57825(class_9334.field_49636, class_9285.field_49326).comp_2393()) {
			if (e.comp_2397() == class_9274.field_49217) return true;
		}
		return false;
	}

	/**
	 * 0 when the stack was never fused.
	 */
	public static int levelOf(class_1799 s) { return flag(s, "FN"); }

	/**
	 * TK makes sellPrice pay 2 for the stack.
	 */
	public static void kitFlag(class_1799 s) { mark(s, "TK", 1); }

	public static boolean isKit(class_1799 s) { return flag(s, "TK") == 1; }

	/* ---- 装备锁标记 ---- */
	public static void setLocked(class_1799 s, boolean on) {
		// Empty stacks are ignored.
		if (s.method_7960()) return;
		if (on) { mark(s, "LK", 1); return; }
		// Custom data is rewritten only when the key is present, so unlocking an unlocked stack
		// leaves its components as they are.
		if (flag(s, "LK") == 1) {
			class_9279 c = s.method_57824(class_9334.field_49628);
			class_2487 nbt = c == null ? new class_2487() : c.method_57461();
			nbt.method_10551("LK");
			class_9279.method_57453(class_9334.field_49628, s, nbt);
		}
	}
	public static boolean isLocked(class_1799 s) { return flag(s, "LK") == 1; }
	/** 按自定义名字识别旧版开局装备。 */
	public static boolean isLegacyKitName(class_1799 s) {
		// Stacks without a custom name never match. Each listed name is tested in both its
		// translated and its untranslated form.
		if (!s.method_57826(class_9334.field_49631)) return false;
		String name = s.method_57824(class_9334.field_49631).getString();
		for (String k : new String[]{"狂战士双刃斧","游侠长弓","术士法杖","刺客短刃","守卫盾牌","守卫胸甲","决斗家巨剑",
				"圣骑士圣杖","圣骑士胸甲","试炼制式长剑","试炼皮革胸甲","试炼飞锤"})
			if (name.contains(TrialLang.tr(k)) || name.contains(k)) return true;
		return false;
	}

	/** 装备战力估值——百分比类属性折成可比数字。 */
	public static double statValue(class_1799 s) {
		// Each modifier counts once, base stats included. A non-flat op adds |amount|×45, and flat
		// amounts are weighted by attribute: field_23723 ×25, field_23719 ×60, others 3–10,
		// unlisted 5. For example, a flat 2.5 on field_23721 adds 20, while DAGGER's −0.8 speed
		// subtracts 20.
		double v = 0;
		var attrs = s.method_57825(class_9334.field_49636, class_9285.field_49326);
		for (var e : attrs.comp_2393()) {
			class_1322 m = e.comp_2396();
			if (m.comp_2450() != class_1322.class_1323.field_6328) { v += Math.abs(m.comp_2449()) * 45; continue; }
			class_1320 attr = e.comp_2395().comp_349();
			if (attr == class_5134.field_23721.comp_349()) v += m.comp_2449() * 8;
			else if (attr == class_5134.field_23724.comp_349()) v += m.comp_2449() * 10;
			else if (attr == class_5134.field_23725.comp_349()) v += m.comp_2449() * 8;
			else if (attr == class_5134.field_23716.comp_349()) v += m.comp_2449() * 3;
			else if (attr == class_5134.field_23726.comp_349()) v += m.comp_2449() * 10;
			else if (attr == class_5134.field_23722.comp_349()) v += m.comp_2449() * 6;
			else if (attr == class_5134.field_23723.comp_349()) v += m.comp_2449() * 25;
			else if (attr == class_5134.field_23719.comp_349()) v += m.comp_2449() * 60;
			else v += m.comp_2449() * 5;
		}
		return v;
	}

	/* ======================= 回收价 ======================= */

	/** 各品质基础售价 */
	private static final int[] TIER_BASE_PRICE = {9, 26, 44, 62, 85};

	/** 物品回收售价 */
	public static int sellPrice(class_1799 s) {
		// Checks run in order and the first match sets the price. Empty stacks and coins are worth
		// nothing.
		if (s.method_7960() || isCoin(s)) return 0;
		if (s.method_31574(POTION_MINOR)) return 12;
		if (s.method_31574(POTION_MAJOR)) return 28;
		if (isCrystal(s)) return 70;
		if (isCore(s)) return 45;
		if (isScroll(s)) return 8;
		if (flag(s, "TR") == 1) return 6;
		if (isKit(s)) return 2;
		// Imported items that never went through buildGear are priced by band, so band 2 gives 19.
		int imp = TrialModItems.importedBand(s);
		if (imp >= 0 && !isGear(s)) return 5 + imp * 7;
		if (isGear(s)) {
			// For example, a tier 2 base of 44, plus statValue 30×0.4 = 12, plus fuse level 1×6
			// gives 62. A set piece then multiplies by 1.8, and the compound assignment truncates
			// to 111. The result is clamped to [base, 200].
			int base = TIER_BASE_PRICE[Math.min(4, tierOf(s))];
			int stat = (int) Math.round(statValue(s) * 0.4);
			int price = base + stat + levelOf(s) * 6;
			if (isSet(s)) price *= 1.8;
			return Math.max(base, Math.min(200, price));
		}
		// Anything not recognised above sells for 1.
		return 1;
	}
}
