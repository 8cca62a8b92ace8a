/*
 * Keeps a per-lane ledger of how many tagged summons a maiden has nearby and how long each lane
 * has stood empty, and uses it to gate new waves. claim writes the maiden's UUID and a clamped
 * lane into a summon's persistent data. Every SCAN_INTERVAL calls to tick, rescan recounts tagged
 * living entities within SCAN_RADIUS and replaces the ledger. canStartWave stays false until a
 * rescan has run after construction or load, and the counts added by beginWave and noteExtra are
 * provisional until the next rescan overwrites them.
 */
package cn.ixvemex.generated.modd4d33478.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 尸母的“召唤波次”账本：按 4 个分支分别记录在场召唤物数量与空窗时长，
 * 某分支召唤物全部离场且空窗达到该分支间隔后，才允许发起下一波。
 */
public final class FleshSummonWaves {

    private static final String OWNER_KEY = "mod_d4d33478_summon_owner";
    private static final String LANE_KEY = "mod_d4d33478_summon_lane";

    public static final int LANE_TENTACLE = 0;
    public static final int LANE_MONSTER = 1;
    public static final int LANE_BLIND = 2;
    public static final int LANE_SERVANT = 3;
    public static final int LANES = 4;

    private static final String[] LANE_IDS = {"tentacle", "monster", "blind", "servant"};
    /** 每分支一波的召唤数量。 */
    private static final int[] WAVE_SIZE = {3, 3, 2, 2};
    /** 每分支清空后需等待的空窗(tick)。 */
    private static final int[] WAVE_GAP_TICKS = {200, 300, 300, 200};
    /** 一波一个都没召出时，提前多少 tick 允许重试。 */
    private static final int EMPTY_WAVE_RETRY_TICKS = 100;
    private static final double SCAN_RADIUS = 32.0;
    private static final int SCAN_INTERVAL = 20;
    private static final int MIN_GAP_TICKS = 200;
    private final FleshMaidenEntity maiden;
    private final int[] alive = new int[LANES];
    /**
     * Ticks each lane has been without summons, capped at that lane's WAVE_GAP_TICKS and reset to
     * 0 whenever the lane gains members.
     */
    private final int[] emptyFor = new int[LANES];
    private int scanCd = 1;
    /**
     * False until a rescan has run, so a freshly loaded ledger cannot open waves from saved counts
     * alone.
     */
    private boolean settled;

    public FleshSummonWaves(FleshMaidenEntity maiden) {
        this.maiden = maiden;
    }

    public int waveSize(int lane) {
        return WAVE_SIZE[clamp(lane)];
    }

    // ------------------------------------------------------------------
    // 静态：打标
    // ------------------------------------------------------------------

    /** 打标：mod召唤物孵出即调（持久化随生物走）。 */
    public static void claim(LivingEntity born, FleshMaidenEntity maiden, int lane) {
        if (born == null || maiden == null) return;
        CompoundTag d = born.getPersistentData();
        d.m_128362_(OWNER_KEY, maiden.m_20148_());
        d.m_128405_(LANE_KEY, clamp(lane));
    }

    // ------------------------------------------------------------------
    // 实例：账本与节奏
    // ------------------------------------------------------------------

    public void noteExtra(int lane, int count) {
        int index = clamp(lane);
        if (count <= 0) return;
        alive[index] += count;
        emptyFor[index] = 0;
    }

    /** 已完成首次扫描、该分支无在场召唤物且空窗已满，才可开新一波。 */
    public boolean canStartWave(int lane) {
        int index = clamp(lane);
        return settled && alive[index] <= 0 && emptyFor[index] >= WAVE_GAP_TICKS[index];
    }

    public void beginWave(int lane, int spawned) {
        int index = clamp(lane);
        alive[index] += spawned;
        // An empty wave only partly backs off the timer. For the monster lane this sets 300 - 100
        // = 200, and with 20 added per empty scan the lane reopens after 5 scans (100 ticks)
        // instead of 15.
        emptyFor[index] = spawned > 0 ? 0 : Math.max(0, WAVE_GAP_TICKS[index] - EMPTY_WAVE_RETRY_TICKS);
    }

    public void tick() {
        if (--scanCd > 0) return;
        scanCd = SCAN_INTERVAL;
        rescan();
    }

    private void rescan() {
        int[] counts = new int[LANES];
        UUID owner = maiden.m_20148_();
        // Lane -1 accepts this owner's summons from any lane, and laneOf then sorts them. An
        // entity tagged with an owner but no lane gets -1 and is skipped by the range check.
        for (LivingEntity e : maiden.m_9236_().m_6443_(LivingEntity.class,
                maiden.m_20191_().m_82400_(SCAN_RADIUS),
                x -> x.m_6084_() && isOwnedBy(x, owner, -1))) {
            int lane = laneOf(e);
            if (lane >= 0 && lane < LANES) counts[lane]++;
        }
        for (int i = 0; i < LANES; i++) {
            if (counts[i] > 0) {
                alive[i] = counts[i];
                emptyFor[i] = 0;
            } else {
                alive[i] = 0;
                // Each empty scan adds 20, so the tentacle lane (gap 200) reopens after 10
                // consecutive empty scans.
                emptyFor[i] = Math.min(WAVE_GAP_TICKS[i], emptyFor[i] + SCAN_INTERVAL);
            }
        }
        settled = true;
    }

    public void save(CompoundTag tag) {
        for (int i = 0; i < LANES; i++) {
            tag.m_128405_("FM_WaveAlive" + i, alive[i]);
            tag.m_128405_("FM_WaveEmpty" + i, emptyFor[i]);
        }
    }

    public void load(CompoundTag tag) {
        for (int i = 0; i < LANES; i++) {
            // Saved values are pulled back into 0..gap, so out-of-range tags cannot push emptyFor
            // past the threshold.
            alive[i] = Math.max(0, tag.m_128451_("FM_WaveAlive" + i));
            emptyFor[i] = Math.min(WAVE_GAP_TICKS[i], Math.max(0, tag.m_128451_("FM_WaveEmpty" + i)));
        }
        // Forcing a rescan on the next tick replaces the loaded counts with what is actually
        // present.
        settled = false;
        scanCd = 1;
    }

    // ------------------------------------------------------------------
    // 静态查询
    // ------------------------------------------------------------------

    /** 实体是否属于指定尸母（lane<0 = 归属该母的任一支）。 */
    public static boolean isOwnedBy(Entity e, UUID maidenUuid, int lane) {
        if (e == null || maidenUuid == null) return false;
        CompoundTag d = e.getPersistentData();
        if (!d.m_128403_(OWNER_KEY) || !maidenUuid.equals(d.m_128342_(OWNER_KEY))) return false;
        // laneOf clamps the stored lane, so a stored 9 matches lane 3 here.
        return lane < 0 || laneOf(e) == lane;
    }

    /** 返回实体所属尸母UUID，无则 null。 */
    public static UUID ownerOf(Entity e) {
        CompoundTag d = e == null ? null : e.getPersistentData();
        return d != null && d.m_128403_(OWNER_KEY) ? d.m_128342_(OWNER_KEY) : null;
    }

    /** 读出召唤物的分支，未打标返回 -1。 */
    private static int laneOf(Entity e) {
        CompoundTag d = e == null ? null : e.getPersistentData();
        if (d != null && d.m_128403_(OWNER_KEY) && d.m_128441_(LANE_KEY)) {
            return clamp(d.m_128451_(LANE_KEY));
        }
        return -1;
    }

    private static int clamp(int lane) {
        // Out-of-range lanes fold to the nearest end: -1 becomes 0 and 7 becomes 3, so every array
        // index stays within 0..3.
        return lane < 0 ? 0 : Math.min(lane, LANES - 1);
    }

}
