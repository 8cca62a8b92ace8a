package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Per-thread time budget for structure presence queries on this mod's structures, so that repeated expensive
 * lookups within one batch stop doing work once the budget is used up.
 */
public final class StructureLocateGuard {
    /** Time budget per batch (nanoseconds); once spent time reaches 1.2 seconds, further work is declined. */
    private static final long WORK_BUDGET_NANOS = 1_200_000_000L;
    /** After this many nanoseconds without activity the batch state is reset. */
    private static final long IDLE_RESET_NANOS = 3_000_000_000L;
    /** Minimum batch renewal time: calls within 250 milliseconds count as the same batch. */
    private static final long MIN_BATCH_INTERVAL_NANOS = 250_000_000L;

    /**
     * Each thread keeps its own budget, so a query on one thread never charges time to another.
     */
    private static final ThreadLocal<Batch> BATCH = ThreadLocal.withInitial(Batch::new);

    private StructureLocateGuard() {
    }

    /** Per-thread batch state. */
    private static final class Batch {
        /** Nesting depth of all presence queries; zero means no query is running. */
        int queryDepth;
        /** Nesting depth of budgeted queries; only the outermost one is timed. */
        int timedDepth;
        /** nanoTime when entering the outermost budgeted query. */
        long timedStartNanos;
        /** Nanoseconds spent in budgeted queries in the current batch, added when the outermost one exits. */
        long spentNanos;
        /** Most recent nanoTime of any activity; a long idle period resets the state. */
        long lastActivityNanos;
        /** nanoTime when the current batch started. */
        long batchStartedNanos;

        /**
         * Leaves batchStartedNanos and lastActivityNanos alone; callers set those themselves.
         */
        void clear() {
            queryDepth = 0;
            timedDepth = 0;
            timedStartNanos = 0L;
            spentNanos = 0L;
        }
    }

    /** Whether this structure takes part in the budget: only this mod's nether surface jigsaw structures do. */
    public static boolean budgeted(final Structure structure) {
        return structure instanceof NetherSurfaceJigsawStructure;
    }

    /** Starts a new batch (renewing the budget) unless the current one began less than 250 milliseconds ago. */
    public static void beginNewBatch() {
        final Batch batch = BATCH.get();
        final long now = System.nanoTime();
        // A call within 250 ms of the batch start keeps the spent time, so rapid repeated begins
        // cannot renew the budget.
        if (now - batch.batchStartedNanos >= MIN_BATCH_INTERVAL_NANOS) {
            batch.clear();
            batch.batchStartedNanos = now;
        }
        batch.lastActivityNanos = now;
    }

    /** Records entry into a presence query; the outermost budgeted query starts the timer. */
    public static void enterQuery(final Structure structure) {
        final Batch batch = BATCH.get();
        final long now = System.nanoTime();
        // After a long idle period, drop any stale state so leaked query depth does not persist.
        if (now - batch.lastActivityNanos > IDLE_RESET_NANOS) {
            batch.clear();
            batch.batchStartedNanos = now;
        }
        batch.queryDepth++;
        if (budgeted(structure)) {
            // Only the outermost budgeted query records the start time; nested ones only count depth.
            if (batch.timedDepth++ == 0) {
                batch.timedStartNanos = now;
            }
        }
        batch.lastActivityNanos = now;
    }

    /** Records exit from a presence query; adds the elapsed time when the outermost budgeted query ends. */
    public static void exitQuery(final Structure structure) {
        final Batch batch = BATCH.get();
        final long now = System.nanoTime();
        // The depth guard keeps an exit without a matching enter from driving the counter
        // negative.
        if (budgeted(structure) && batch.timedDepth > 0) {
            batch.timedDepth--;
            if (batch.timedDepth == 0) {
                // Clamped at zero so a timedStartNanos left at 0 by clear(), or an odd clock
                // reading, never reduces the total.
                batch.spentNanos += Math.max(0L, now - batch.timedStartNanos);
            }
        }
        if (batch.queryDepth > 0) {
            batch.queryDepth--;
        }
        batch.lastActivityNanos = now;
    }

    /** Whether the time budget of the current batch is used up; a long idle period resets the spent time. */
    public static boolean budgetExhausted() {
        final Batch batch = BATCH.get();
        final long now = System.nanoTime();
        final boolean idle = now - batch.lastActivityNanos > IDLE_RESET_NANOS;
        // Checking the budget counts as activity, so frequent polling alone prevents the idle
        // reset.
        batch.lastActivityNanos = now;
        if (idle) {
            // It has been a while since the last activity: reset the spent time.
            batch.spentNanos = 0L;
            return false;
        }
        // For example, three outermost queries of 0.5 s each give 1.5 s, at or above the 1.2 s
        // budget, so the budget is used up.
        return batch.spentNanos >= WORK_BUDGET_NANOS;
    }

    /** Whether a presence query is currently running on this thread. */
    public static boolean inPresenceCheck() {
        return BATCH.get().queryDepth > 0;
    }

    /**
     * Call right before doing expensive work (return value: whether work may start). Outside a presence query
     * work is always allowed; inside one only while the budget remains.
     */
    public static boolean tryBeginWork() {
        // Work outside any presence query is never budgeted.
        if (!inPresenceCheck()) {
            return true;
        }
        return !budgetExhausted();
    }
}
