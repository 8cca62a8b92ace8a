package cn.ixvemex.generated.modd4d33478.world;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;
import cn.ixvemex.generated.modd4d33478.config.FleshMaidenConfig;
import cn.ixvemex.generated.modd4d33478.config.FleshMaidenSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets flesh spread outward from infected cells.
 *
 * <p>Each infected cell is entered into a per-dimension ledger ({@code
 * mod_d4d33478_flesh_spread.dat}, a {@link SavedData}, so it survives a
 * restart) together with the earliest game tick at which it may try to
 * spread again. Once per round a bounded slice of the ledger is scanned: each
 * due cell tries to infect one of its horizontal neighbours or the block
 * above or below it.
 *
 * <p>Cells whose flesh is gone, or that have nothing left to spread onto,
 * are removed from the ledger, so an empty ledger costs a single
 * {@code isEmpty()} check per round.
 *
 * <p>Load is capped: at most 4096 cells per ledger (new seeds are dropped
 * past that) and at most 600 cells scanned per round. Failures are caught
 * and logged instead of breaking the tick.
 */
@Mod.EventBusSubscriber(modid = "mod_d4d33478")
public final class FleshSpread {
    private static final Logger LOGGER = LogManager.getLogger("FleshMaidenAddon");
    private static final String FILE_NAME = "mod_d4d33478_flesh_spread";

    private FleshSpread() {
    }

    /** Blocks the flesh may spread onto. */
    private static final TagKey<Block> SPREADABLE = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("mod_d4d33478", "flesh_spreadable"));

    private static final Set<Block> FALLBACK_GROUND = Set.of(
            Blocks.f_50493_, Blocks.f_50440_, Blocks.f_50546_, Blocks.f_152549_, Blocks.f_50599_,
            Blocks.f_50195_, Blocks.f_152544_, Blocks.f_220864_, Blocks.f_50069_, Blocks.f_50652_,
            Blocks.f_152550_, Blocks.f_50122_, Blocks.f_50228_, Blocks.f_50334_, Blocks.f_152496_,
            Blocks.f_152497_, Blocks.f_49992_, Blocks.f_49993_, Blocks.f_49994_, Blocks.f_50129_,
            Blocks.f_50134_, Blocks.f_50137_, Blocks.f_50730_, Blocks.f_50135_, Blocks.f_50136_,
            Blocks.f_50259_, Blocks.f_50127_, Blocks.f_50126_);

    /** Per-dimension cap on tracked cells. */
    private static final int MAX_CELLS = 4096;

    /** Ticks between ledger passes. */
    private static final long ROUND_TICKS = 20L;

    /** Upper bound on ledger entries checked per pass. */
    private static final int MAX_SCAN_PER_ROUND = 600;

    private static final long TICKS_PER_SECOND = 20L;

    private static boolean capWarned;
    private static boolean startedLogged;
    private static boolean tagWarned;

    /** Adds a flesh cell to this dimension's spread ledger. */
    public static void noteSeed(Level level, BlockPos pos) {
        try {
            if (level == null || pos == null || !(level instanceof ServerLevel server)) {
                return;
            }
            Ledger ledger = ledger(server);
            long key = pos.m_121878_();
            // A cell already in the ledger keeps its current due tick; re-seeding it never pushes
            // its next attempt back.
            if (ledger.due.containsKey(key)) {
                return; // already tracked
            }
            // Once the cap is hit, new seeds are dropped until cells leave the ledger. The warning
            // is logged only once per server run, not once per dimension.
            if (ledger.due.size() >= MAX_CELLS) {
                if (!capWarned) {
                    capWarned = true;
                    LOGGER.warn("血肉蔓延名单在本维度已到上限 {} 格，新伤口不再记名"
                            + "（想接着爬：/flesh spread purge 清一次名单）", MAX_CELLS);
                }
                return;
            }
            long interval = attemptInterval(FleshMaidenConfig.spreadSpeed());
            // First attempt lands between half and one full interval from now, jittered.
            long next = level.m_46467_() + interval / 2L + nextLongBounded(level.m_213780_(), interval / 2L + 1L);
            ledger.due.put(key, next);
            ledger.m_77762_();
            if (!startedLogged) {
                startedLogged = true;
                LOGGER.info("血肉开始从感染点向外啃：每格约 {} tick 动一次口，每秒至多 {} 格（关它：config/"
                        + "mod_d4d33478.toml 的 allow_flesh_spread=false，或 /flesh spread deny）",
                        interval, FleshMaidenConfig.spreadSpeed());
            }
        } catch (Throwable t) {
            LOGGER.warn("记入血肉蔓延名单失败（跳过这一格）：{}", t.toString());
        }
    }

    /** Number of cells tracked in this dimension's ledger. */
    public static int trackedCells(ServerLevel level) {
        try {
            return ledger(level).due.size();
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Forgets every tracked cell in this dimension. Returns how many were removed. */
    public static int purge(ServerLevel level) {
        try {
            Ledger ledger = ledger(level);
            int removed = ledger.due.size();
            if (removed > 0) {
                ledger.due.clear();
                ledger.m_77762_();
            }
            return removed;
        } catch (Throwable t) {
            LOGGER.warn("清空血肉蔓延名单失败：{}", t.toString());
            return 0;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            try {
                tickLevel(level);
            } catch (Throwable t) {
                LOGGER.warn("血肉蔓延这一轮算失败了（跳过，不影响游戏）：{}", t.toString());
            }
        }
    }

    /** One dimension, one round: bounded scan of a rotating slice of the ledger. */
    private static void tickLevel(ServerLevel level) {
        long now = level.m_46467_();
        // Rounds are tied to each dimension's own game time, so every dimension runs its round on
        // multiples of 20 ticks.
        if (now % ROUND_TICKS != 0L) {
            return;
        }
        Ledger ledger = ledger(level);
        if (ledger.due.isEmpty()) {
            return; // nothing tracked here
        }
        // The setting is checked after the empty test, so an empty ledger never reaches the
        // settings lookup. While spread is disallowed the cells stay tracked and resume once it is
        // allowed again.
        if (!FleshMaidenSettings.allowFleshSpread(level)) {
            return;
        }
        int speed = FleshMaidenConfig.spreadSpeed();
        long interval = attemptInterval(speed);
        int budget = speed;

        // Snapshot the keys and rotate the start index each round so the
        // entries late in the map are not starved by the scan limit.
        int size = ledger.due.size();
        // The keys are copied first because the loop below puts to and removes from the map, which
        // would break a live key-set iterator. The snapshot may hold keys already removed this
        // round; the null check on dueAt skips them.
        long[] snapshot = new long[size];
        int fill = 0;
        for (Long cell : ledger.due.keySet()) {
            snapshot[fill++] = cell;
        }
        // The multiplier 37 moves the scan start each round so that, when more than 600 cells are
        // tracked, the 600-cell window lands on a different part of the map. Example: size 1000,
        // round 5 gives offset 185, round 6 gives offset 222. floorMod keeps the offset in [0,
        // size) even if the product were negative.
        int offset = Math.floorMod((now / ROUND_TICKS) * 37L, size);

        int scanned = 0;
        boolean changed = false;
        for (int step = 0; step < size && scanned < MAX_SCAN_PER_ROUND; step++) {
            long key = snapshot[(step + offset) % size];
            scanned++;
            Long dueAt = ledger.due.get(key);
            if (dueAt == null || now < dueAt) {
                continue; // not due yet
            }
            BlockPos pos = BlockPos.m_122022_(key);
            if (!level.m_46749_(pos)) {
                // Chunk not loaded: keep the cell and retry after one interval.
                ledger.due.put(key, now + interval);
                continue;
            }
            // Cells whose chunk is loaded but whose flesh has been replaced are removed for good
            // and are not re-added unless they are seeded again.
            if (!isFleshHere(level.m_8055_(pos))) {
                // The flesh at this cell is gone; nothing to spread from.
                ledger.due.remove(key);
                changed = true;
                continue;
            }
            List<BlockPos> sides = new ArrayList<>(4);
            List<BlockPos> caps = new ArrayList<>(2);
            collectTargets(level, pos, sides, caps);
            if (sides.isEmpty() && caps.isEmpty()) {
                // Nothing left to spread onto: drop the cell.
                ledger.due.remove(key);
                changed = true;
                continue;
            }
            // Schedule the next attempt, with jitter.
            ledger.due.put(key, now + interval + nextLongBounded(level.m_213780_(), interval / 2L + 1L));

            BlockPos victim = pick(level, sides, caps);
            if (victim != null && FleshInfection.tryInfect(level, victim)) {
                changed = true;
                // The budget counts only successful infections, not scans, so a speed of 3 allows
                // at most three new flesh blocks per dimension per round, however many cells are
                // due.
                if (--budget <= 0) {
                    break;
                }
            }
        }
        if (changed) {
            ledger.m_77762_();
        }
    }

    /**
     * Splits the spreadable neighbours into horizontal sides and caps (the
     * blocks directly above and below).
     */
    private static void collectTargets(ServerLevel level, BlockPos pos, List<BlockPos> sides, List<BlockPos> caps) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.m_121945_(dir);
            if (spreadableAt(level, next)) {
                sides.add(next);
            }
        }
        BlockPos up = pos.m_7494_();
        if (spreadableAt(level, up)) {
            caps.add(up);
        }
        BlockPos down = pos.m_7495_();
        if (spreadableAt(level, down)) {
            caps.add(down);
        }
    }

    /** Prefers sides (80%) over caps; returns null when both are empty. */
    private static BlockPos pick(ServerLevel level, List<BlockPos> sides, List<BlockPos> caps) {
        // When caps is empty the sides list is taken without a roll; when sides is empty goSide is
        // false and caps is used, so the random roll matters only when both lists have entries.
        boolean goSide = !sides.isEmpty() && (caps.isEmpty() || level.m_213780_().m_188501_() < 0.80f);
        List<BlockPos> from = goSide ? sides : caps;
        // This only applies when goSide is false and caps is empty, meaning both lists are empty;
        // the next check then returns null.
        if (from.isEmpty()) {
            from = sides;
        }
        if (from.isEmpty()) {
            return null;
        }
        return from.get(level.m_213780_().m_188503_(from.size()));
    }

    /** Whether the cell holds the target flesh block or TFTH flesh territory. */
    private static boolean isFleshHere(BlockState state) {
        if (state == null || state.m_60795_()) {
            return false;
        }
        Block target = FleshInfection.targetFleshBlock();
        return state.m_60734_() == target || TfthCompat.isFleshTerritory(state);
    }

    /** Convertible per {@link FleshInfection#convertibleAt} and on spreadable ground. */
    private static boolean spreadableAt(ServerLevel level, BlockPos pos) {
        if (!FleshInfection.convertibleAt(level, pos)) {
            return false;
        }
        return canEat(level.m_8055_(pos));
    }

    private static boolean canEat(BlockState state) {
        Optional<HolderSet.Named<Block>> tag = BuiltInRegistries.f_256975_.m_203431_(SPREADABLE);
        // An empty tag is treated the same as a missing one, so a datapack that clears the tag
        // falls back to the built-in ground list instead of stopping all spread.
        if (tag.isPresent() && tag.get().m_203632_() > 0) {
            return state.m_204336_(SPREADABLE);
        }
        warnMissingTag();
        return FALLBACK_GROUND.contains(state.m_60734_());
    }

    private static void warnMissingTag() {
        if (tagWarned) {
            return;
        }
        tagWarned = true;
        LOGGER.warn("没读到 {} 方块标签（数据包可能被改动或缺文件）：血肉蔓延退回内置地皮清单",
                SPREADABLE.f_203868_());
    }

    /**
     * Attempt spacing for a speed of 1-10 (clamped): two seconds for every
     * step below 12, so higher speeds try more often.
     */
    private static long attemptInterval(int speed) {
        // Speeds outside 1-10 are clamped, so the interval stays between 40 ticks (speed 10) and
        // 440 ticks (speed 1). Example: speed 4 gives (12 - 4) * 2 * 20 = 320 ticks.
        int s = Math.max(1, Math.min(10, speed));
        long twoSecondSteps = 12 - s;
        return twoSecondSteps * 2L * TICKS_PER_SECOND;
    }

    /** Draw in [0, bound) from the raw long bits; 0 if bound is not positive. */
    private static long nextLongBounded(RandomSource random, long bound) {
        if (bound <= 0L) {
            return 0L;
        }
        // remainderUnsigned treats the raw bits as unsigned, so negative draws still yield a value
        // in [0, bound).
        return Long.remainderUnsigned(random.m_188505_(), bound);
    }

    /** Per-dimension ledger: cell-key to the next tick its crawl may resume. */
    private static final class Ledger extends SavedData {
        /**
         * Insertion order is kept, so the scan order and the order of the saved arrays follow the
         * order in which cells were seeded.
         */
        private final Map<Long, Long> due = new LinkedHashMap<>();

        static Ledger read(CompoundTag tag) {
            Ledger ledger = new Ledger();
            long[] cells = tag.m_128467_("cells");
            long[] times = tag.m_128467_("due_at");
            int n = Math.min(cells.length, times.length);
            // Loading stops at MAX_CELLS and at the shorter of the two arrays, so a file with
            // mismatched or oversized arrays loads without error.
            for (int i = 0; i < n && i < MAX_CELLS; i++) {
                ledger.due.put(cells[i], times[i]);
            }
            return ledger;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            long[] cells = new long[due.size()];
            long[] times = new long[due.size()];
            int i = 0;
            for (Map.Entry<Long, Long> entry : due.entrySet()) {
                cells[i] = entry.getKey();
                times[i] = entry.getValue();
                i++;
            }
            tag.m_128388_("cells", cells);
            tag.m_128388_("due_at", times);
            return tag;
        }
    }

    private static Ledger ledger(ServerLevel level) {
        // The ledger is looked up by file name in the dimension's data storage, so each dimension
        // keeps its own separate ledger.
        return level.m_8895_().m_164861_(Ledger::read, Ledger::new, FILE_NAME);
    }
}
