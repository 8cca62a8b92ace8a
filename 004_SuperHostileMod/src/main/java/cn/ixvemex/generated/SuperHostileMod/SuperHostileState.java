/*
 * Keeps the mode switch and three wave settings as one named saved-data entry on the server,
 * loading it through load or creating a new instance whose defaults are copied from
 * SuperHostileConfig. Each number is clamped both when taken from config and when read from a tag,
 * so stored values stay within the config ranges. A key missing from a tag keeps the config
 * default instead of becoming zero.
 */
package cn.ixvemex.generated.SuperHostileMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** 超级敌对模式的世界级持久数据：开关与三项波次设定，存档里一份。 */
public final class SuperHostileState extends SavedData {
    private static final String DATA_NAME = "superhostile";

    /** 模式开关 */
    public boolean enabled = false;
    /** 波次刷出的怪物留存秒数：-1=随事件时长，0=不清场，>0=固定秒数；默认取配置 */
    public int despawnSeconds;
    /** 固定间隔秒数；0=原版 40–90 秒随机 */
    public int intervalSeconds;
    /** 每波固定生成数量（0=原版随机 100–200 只） */
    public int spawnCount;

    /**
     * Defaults are read from the config at construction, so the config values must be readable
     * before get creates a new state.
     */
    public SuperHostileState() {
        this.despawnSeconds = clamp(SuperHostileConfig.DESPAWN_SECONDS.get(), -1, 360_000);
        this.intervalSeconds = clamp(SuperHostileConfig.WAVE_INTERVAL_SECONDS.get(), 0, 3600);
        this.spawnCount = clampCount(SuperHostileConfig.WAVE_SPAWN_COUNT.get());
    }

    public static SuperHostileState load(final CompoundTag tag) {
        SuperHostileState state = new SuperHostileState();
        state.enabled = tag.m_128471_("Enabled");
        // Each key is checked before it is read, so a tag lacking it keeps the constructor's
        // config default rather than 0.
        if (tag.m_128441_("DespawnSeconds")) {
            state.despawnSeconds = clamp(tag.m_128451_("DespawnSeconds"), -1, 360_000);
        }
        if (tag.m_128441_("IntervalSeconds")) {
            state.intervalSeconds = clamp(tag.m_128451_("IntervalSeconds"), 0, 3600);
        }
        if (tag.m_128441_("SpawnCount")) {
            state.spawnCount = clampCount(tag.m_128451_("SpawnCount"));
        }
        return state;
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        // The same four keys that load reads are written here, so a save and reload round-trips
        // values that are already in range.
        tag.m_128379_("Enabled", this.enabled);
        tag.m_128405_("DespawnSeconds", this.despawnSeconds);
        tag.m_128405_("IntervalSeconds", this.intervalSeconds);
        tag.m_128405_("SpawnCount", this.spawnCount);
        return tag;
    }

    public static SuperHostileState get(final MinecraftServer server) {
        // load is passed for existing data and the no-argument constructor as the fallback.
        return server.m_129783_().m_8895_().m_164861_(
                SuperHostileState::load, SuperHostileState::new, DATA_NAME);
    }

    private static int clamp(final int value, final int min, final int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** 每波生成数量：≤0 记为 0（原版随机）；1..99 按 100 处理；超过 200 截到 200。 */
    public static int clampCount(final int value) {
        // For example, 0 or -5 gives 0, 50 gives 100, 150 stays 150, and 250 gives 200.
        return value <= 0 ? 0 : clamp(value, 100, 200);
    }
}
