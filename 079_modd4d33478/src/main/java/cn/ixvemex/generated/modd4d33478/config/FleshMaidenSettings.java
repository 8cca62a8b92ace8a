/*
 * Keeps two per-save override codes in one SavedData stored under FILE_NAME and resolves each
 * against its global FleshMaidenConfig default. Every read and write goes through of(), which
 * passes load for a stored tag and the constructor for a fresh instance. Setters clamp the code
 * and call m_77762_ after the change. The allow checks re-read the override on every call, so a
 * change applies to the very next check.
 */
package cn.ixvemex.generated.modd4d33478.config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 存档级设置——指令驱动的 override，存在主世界的存档数据 mod_d4d33478_maiden_settings 里。
 *
 * <p>两个 override：血肉城堡内召唤许可、血肉蔓延开关。取值 0 = 跟随全局默认值
 * （{@link FleshMaidenConfig}）、1 = 允许、2 = 禁止。每次判定都实时读取，改完立刻生效。
 */
public final class FleshMaidenSettings extends SavedData {

    /** override 哨兵值：不覆盖，吃全局默认值。 */
    public static final int OVERRIDE_NONE = 0;
    /** override 哨兵值：存档口硬性放行（不受全局默认值影响）。 */
    public static final int OVERRIDE_ALLOW = 1;
    /** override 哨兵值：存档口硬性禁止（不受全局默认值影响）。 */
    public static final int OVERRIDE_DENY = 2;

    private static final String FILE_NAME = "mod_d4d33478_maiden_settings";
    private static final String KEY_CASTLE_SUMMON = "castle_summon_override";
    // 蔓延开关的存档级 override：0=跟随全局 FleshMaidenConfig；1=强制开；2=强制关。
    private static final String KEY_SPREAD = "flesh_spread_override";

    /**
     * Both fields start at OVERRIDE_NONE, so a fresh instance follows the global config for both
     * switches until a setter runs.
     */
    private int castleSummonOverride = OVERRIDE_NONE;
    private int spreadOverride = OVERRIDE_NONE;

    public static FleshMaidenSettings load(CompoundTag tag) {
        FleshMaidenSettings s = new FleshMaidenSettings();
        // 夹取非法值：不认识的取值一律当作「不覆盖」。
        s.castleSummonOverride = clamp(tag.m_128451_(KEY_CASTLE_SUMMON));
        // Both keys go through the same clamp the setters use, so a stored 7 or -1 loads as
        // OVERRIDE_NONE.
        s.spreadOverride = clamp(tag.m_128451_(KEY_SPREAD));
        return s;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // The save method writes the same two keys that load reads, so valid codes round-trip
        // unchanged.
        tag.m_128405_(KEY_CASTLE_SUMMON, this.castleSummonOverride);
        tag.m_128405_(KEY_SPREAD, this.spreadOverride);
        return tag;
    }

    private static FleshMaidenSettings of(MinecraftServer server) {
        // Nothing is cached in this class; each getter and setter fetches the instance again
        // through the server.
        return server.m_129783_().m_8895_()
                .m_164861_(FleshMaidenSettings::load, FleshMaidenSettings::new, FILE_NAME);
    }

    public static int castleSummonOverride(MinecraftServer server) {
        return of(server).castleSummonOverride;
    }

    public static void setCastleSummonOverride(MinecraftServer server, int value) {
        FleshMaidenSettings s = of(server);
        // Any code other than 1 or 2 is stored as OVERRIDE_NONE, so passing 5 resets this save to
        // the global default.
        s.castleSummonOverride = clamp(value);
        s.m_77762_();
    }

    /**
     * 血肉城堡内能不能召唤。存档 override 优先，哨兵值回落全局默认值；
     * 读取存档设置失败时同样回落全局默认值。
     */
    public static boolean allowSummonInCastle(ServerLevel level) {
        int override;
        try {
            // Any Throwable while reaching the saved data falls back to the global default rather
            // than denying.
            override = castleSummonOverride(level.m_7654_());
        } catch (Throwable t) {
            return FleshMaidenConfig.allowMaidenSummonInCastleDefault();
        }
        // ALLOW wins, DENY refuses, and anything else (only OVERRIDE_NONE after clamping) defers
        // to the config. With override 0 and the global switch false, the result is false.
        if (override == OVERRIDE_ALLOW) return true;
        if (override == OVERRIDE_DENY) return false;
        return FleshMaidenConfig.allowMaidenSummonInCastleDefault();
    }

    // ── 蔓延开关 ──────

    public static int spreadOverride(MinecraftServer server) {
        return of(server).spreadOverride;
    }

    public static void setSpreadOverride(MinecraftServer server, int value) {
        FleshMaidenSettings s = of(server);
        s.spreadOverride = clamp(value);
        s.m_77762_();
    }

    /** 血肉能不能蔓延。存档 override 优先，哨兵值回落全局默认值；读取失败同样回落全局默认值。 */
    public static boolean allowFleshSpread(ServerLevel level) {
        int override;
        try {
            // This uses the same resolution as allowSummonInCastle but reads the spread override
            // and spread default, so the two switches never affect each other.
            override = spreadOverride(level.m_7654_());
        } catch (Throwable t) {
            return FleshMaidenConfig.allowFleshSpreadDefault();
        }
        if (override == OVERRIDE_ALLOW) return true;
        if (override == OVERRIDE_DENY) return false;
        return FleshMaidenConfig.allowFleshSpreadDefault();
    }

    private static int clamp(int value) {
        // Only 1 and 2 survive; 0, negative numbers and any other value map to OVERRIDE_NONE.
        return (value == OVERRIDE_ALLOW || value == OVERRIDE_DENY) ? value : OVERRIDE_NONE;
    }
}
