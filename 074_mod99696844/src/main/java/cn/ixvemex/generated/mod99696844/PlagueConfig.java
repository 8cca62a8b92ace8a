/*
 * Builds one Forge config spec in a static block and groups integer settings into rat, flea,
 * plague and villagespawn sections with push and pop pairs. Each setting has a default and an
 * inclusive allowed range. Its IntValue handle is read with get() where the rule applies, as
 * CoughSystem does for the cough settings.
 */
package cn.ixvemex.generated.mod99696844;

import net.minecraftforge.common.ForgeConfigSpec;

/** Tunable settings for rats, fleas, the plague and village rat spawning. */
public final class PlagueConfig {

	/**
	 * Assigned last in the static block, once every defineInRange call has recorded its entry in
	 * the builder.
	 */
	public static final ForgeConfigSpec SPEC;

	public static final ForgeConfigSpec.IntValue RAT_CHEST_RANGE;
	public static final ForgeConfigSpec.IntValue RAT_SCARE_RANGE;
	public static final ForgeConfigSpec.IntValue RAT_SEARCH_SECONDS;
	public static final ForgeConfigSpec.IntValue RAT_EAT_SECONDS;

	public static final ForgeConfigSpec.IntValue FLEA_MIN_RATS;
	public static final ForgeConfigSpec.IntValue FLEA_SPAWN_CHANCE;
	public static final ForgeConfigSpec.IntValue FLEA_DEATH_SECONDS;
	public static final ForgeConfigSpec.IntValue FLEA_MAX_PER_CHUNK;

	public static final ForgeConfigSpec.IntValue PLAGUE_INFECT_CHANCE;
	public static final ForgeConfigSpec.IntValue PLAGUE_DAMAGE_CHANCE;
	public static final ForgeConfigSpec.IntValue PLAGUE_DAMAGE_AMOUNT;
	public static final ForgeConfigSpec.IntValue PLAGUE_SATURATION_PERCENT;

	public static final ForgeConfigSpec.IntValue PLAGUE_COUGH_CHANCE;
	public static final ForgeConfigSpec.IntValue PLAGUE_COUGH_INFECT_CHANCE;
	public static final ForgeConfigSpec.IntValue PLAGUE_COUGH_DAMAGE;

	public static final ForgeConfigSpec.IntValue VILLAGE_SPAWN_RADIUS;
	public static final ForgeConfigSpec.IntValue VILLAGE_SPAWN_MIN_VILLAGERS;
	public static final ForgeConfigSpec.IntValue VILLAGE_SPAWN_CHANCE_CAP;
	public static final ForgeConfigSpec.IntValue VILLAGE_SPAWN_MAX_NEAR_PLAYER;

	static {
		// Each push needs its pop before the next section; without it, later keys would nest under
		// the previous section's path.
		ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

		b.comment("老鼠的行为").push("rat");
		// defineInRange takes key, default, minimum and maximum, so chestRange defaults to 15 and
		// accepts 2 to 48.
		RAT_CHEST_RANGE = b.comment("老鼠翻找箱子的搜索半径（格）").defineInRange("chestRange", 15, 2, 48);
		RAT_SCARE_RANGE = b.comment("这个半径内有生存模式玩家或猫时，老鼠只逃跑、不翻箱子不捡食物")
				.defineInRange("scareRange", 12, 2, 48);
		RAT_SEARCH_SECONDS = b.comment("翻一个箱子需要的秒数").defineInRange("searchSeconds", 3, 1, 30);
		RAT_EAT_SECONDS = b.comment("找到安全地点后进食的秒数").defineInRange("eatSeconds", 3, 1, 30);
		b.pop();

		b.comment("跳蚤").push("flea");
		FLEA_MIN_RATS = b.comment("一个区块内至少几只老鼠才可能生成跳蚤").defineInRange("minRats", 3, 2, 32);
		FLEA_SPAWN_CHANCE = b.comment("刚好达到最低数量时，每 5 秒生成一只跳蚤的概率（百分比），老鼠越多越高")
				.defineInRange("spawnChance", 12, 1, 100);
		FLEA_DEATH_SECONDS = b.comment("跳蚤咬过一次之后还能活多少秒（咬完开始倒计时，到点死亡）")
				.defineInRange("deathAfterBiteSeconds", 60, 5, 600);
		FLEA_MAX_PER_CHUNK = b.comment("一个区块内跳蚤的绝对上限").defineInRange("maxPerChunk", 6, 1, 32);
		b.pop();

		b.comment("鼠疫").push("plague");
		PLAGUE_INFECT_CHANCE = b.comment("被跳蚤咬中后感染鼠疫的概率（百分比）").defineInRange("infectChance", 50, 0, 100);
		PLAGUE_DAMAGE_CHANCE = b.comment("每秒扣血的概率（百分比）").defineInRange("damageChance", 1, 0, 100);
		PLAGUE_DAMAGE_AMOUNT = b.comment("每次扣多少点血量").defineInRange("damageAmount", 4, 1, 20);
		PLAGUE_SATURATION_PERCENT = b.comment("鼠疫期间饱和度上限（百分比）").defineInRange("saturationPercent", 50, 0, 100);
		// CoughSystem skips the cough when a roll from 0 to 99 is at least this value, so 1 gives
		// about a 1% chance per second, 0 turns coughing off and 100 always passes.
		PLAGUE_COUGH_CHANCE = b.comment("得鼠疫的玩家/村民每秒咳嗽的概率（百分比），咳嗽持续1~3秒")
				.defineInRange("coughChance", 1, 0, 100);
		// Rolled separately for each player or villager within 3 blocks, so with the default 30
		// and two bystanders, each one has its own 30% chance.
		PLAGUE_COUGH_INFECT_CHANCE = b.comment("咳嗽时传染给3格内每个玩家/村民的概率（百分比）")
				.defineInRange("coughInfectChance", 30, 0, 100);
		// Dealt once when a cough starts, not on each tick of its 1 to 3 second run.
		PLAGUE_COUGH_DAMAGE = b.comment("每次咳嗽开场扣多少点血量").defineInRange("coughDamage", 1, 0, 10);
		b.pop();

		b.comment("村民聚落刷老鼠").push("villagespawn");
		VILLAGE_SPAWN_RADIUS = b.comment("以玩家为中心，多少格内的村民参与计数、老鼠也刷在这个范围里")
				.defineInRange("radius", 16, 6, 32);
		VILLAGE_SPAWN_MIN_VILLAGERS = b.comment("村民数量要超过这个数才开始有机会刷老鼠（每多1个 +1% 概率/秒）")
				.defineInRange("minVillagers", 5, 1, 32);
		VILLAGE_SPAWN_CHANCE_CAP = b.comment("每秒生成老鼠的概率最多堆到多少（百分比）")
				.defineInRange("chanceCap", 10, 1, 100);
		VILLAGE_SPAWN_MAX_NEAR_PLAYER = b.comment("这个范围内已有这么多只老鼠时暂停生成，防止失控")
				.defineInRange("maxRatsNearby", 4, 1, 32);
		b.pop();

		SPEC = b.build();
	}

	private PlagueConfig() {
	}
}
