/*
 * Tracks world progress in SavedData and turns it into monster scaling numbers. data() returns the
 * Data kept on the overworld under "eternity_difficulty", passing Data::load and Data::new to the
 * overworld's data storage. Each setter changes a field and then calls m_77762_ on it. level()
 * adds levels from stored kills and from the world day, and the multiplier and affix methods map
 * that level to linear stat factors and a clamped affix count.
 */
package com.brisarel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 进度缩放：
 *  - 累计击杀数每 50 → 难度 +1（计数保存在主世界的 SavedData 中）。
 *  - 游戏日每 3 天 → 难度 +1。
 * 两者相加作为"难度等级",再换算成给实体属性乘算的倍率。
 */
public final class EternityDifficulty
{
    private static final int KILLS_PER_LEVEL = 50;
    private static final int DAYS_PER_LEVEL = 3;

    // 每级怪物属性在基础值上的增幅（10级→+80%生命）
    private static final double HEALTH_PER_LEVEL = 0.08;
    private static final double DAMAGE_PER_LEVEL = 0.05;
    private static final double ARMOR_PER_LEVEL = 0.5;

    /** 词条数:每 4 级 +1 个词条,封顶 6（Boss 见 bossAffixCount） */
    private static final int LEVELS_PER_AFFIX = 4;
    private static final int MAX_AFFIXES = 6;

    public static int maxAffixes()
    {
        return MAX_AFFIXES;
    }

    /** 末影龙是否已被击杀过 */
    public static boolean dragonKilled(MinecraftServer server)
    {
        return data(server).dragonKilled;
    }

    public static void markDragonKilled(MinecraftServer server)
    {
        Data data = data(server);
        // m_77762_ is only called on the first change from false to true, so repeat calls leave
        // the data untouched.
        if (!data.dragonKilled)
        {
            data.dragonKilled = true;
            data.m_77762_();
        }
    }

    /** 凋灵是否已被击杀过 */
    public static boolean witherKilled(MinecraftServer server)
    {
        return data(server).witherKilled;
    }

    public static void markWitherKilled(MinecraftServer server)
    {
        Data data = data(server);
        if (!data.witherKilled)
        {
            data.witherKilled = true;
            data.m_77762_();
        }
    }

    /** 显式设值,与当前值相同时不标记脏数据 */
    public static void setDragonKilled(MinecraftServer server, boolean killed)
    {
        Data data = data(server);
        if (data.dragonKilled != killed)
        {
            data.dragonKilled = killed;
            data.m_77762_();
        }
    }

    public static void setWitherKilled(MinecraftServer server, boolean killed)
    {
        Data data = data(server);
        if (data.witherKilled != killed)
        {
            data.witherKilled = killed;
            data.m_77762_();
        }
    }

    private EternityDifficulty() {}

    public static int totalKills(MinecraftServer server)
    {
        return data(server).kills;
    }

    public static void addKill(MinecraftServer server)
    {
        Data data = data(server);
        // Every kill calls m_77762_, unlike the flag setters, which skip unchanged values.
        data.kills++;
        data.m_77762_();
    }

    private static Data data(MinecraftServer server)
    {
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        // Without an overworld a new, unattached Data is returned, so reads give 0 and false and
        // changes made to it are not stored.
        if (overworld == null) return new Data();
        return overworld.m_8895_().m_164861_(Data::load, Data::new, "eternity_difficulty");
    }

    public static int day(ServerLevel level)
    {
        // Integer division: 71999 gives day 2, 72000 gives day 3.
        return (int) (level.m_46468_() / 24000L);
    }

    public static int level(ServerLevel level)
    {
        // Example: 130 kills give 2 and day 7 gives 2, so the level is 4.
        int fromKills = totalKills(level.m_7654_()) / KILLS_PER_LEVEL;
        int fromDays = day(level) / DAYS_PER_LEVEL;
        return fromKills + fromDays;
    }

    public static double healthMultiplier(int level)
    {
        return 1.0 + HEALTH_PER_LEVEL * level;
    }

    public static double damageMultiplier(int level)
    {
        // Level 10 gives a 1.5 damage factor; armorBonus at level 10 gives a flat +5, not a
        // multiplier.
        return 1.0 + DAMAGE_PER_LEVEL * level;
    }

    public static double armorBonus(int level)
    {
        return ARMOR_PER_LEVEL * level;
    }

    /**
     * 普通怪按难度等级派词条,每 4 级 +1 个。
     * 至少 1 条,至多 6 条。
     */
    public static int affixCount(int level)
    {
        // Example: level 3 gives 0, raised to 1; level 9 gives 2; level 30 gives 7, capped to 6.
        return Math.max(1, Math.min(MAX_AFFIXES, level / LEVELS_PER_AFFIX));
    }

    /** Boss 词条数:固定为上限,不随难度缩放 */
    public static int bossAffixCount()
    {
        return MAX_AFFIXES;
    }

    public static final class Data extends SavedData
    {
        int kills;
        /** 末影龙击杀记录 */
        boolean dragonKilled;
        /** 凋灵击杀记录 */
        boolean witherKilled;

        public static Data load(CompoundTag tag)
        {
            Data data = new Data();
            // Reads the same three keys that m_7176_ writes, so a save and load round trip keeps
            // every field.
            data.kills = tag.m_128451_("TotalKills");
            data.dragonKilled = tag.m_128471_("DragonKilled");
            data.witherKilled = tag.m_128471_("WitherKilled");
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag)
        {
            tag.m_128405_("TotalKills", kills);
            tag.m_128379_("DragonKilled", dragonKilled);
            tag.m_128379_("WitherKilled", witherKilled);
            return tag;
        }
    }
}
