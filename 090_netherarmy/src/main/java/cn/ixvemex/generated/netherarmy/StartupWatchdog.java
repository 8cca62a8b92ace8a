package cn.ixvemex.generated.netherarmy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Startup-hang diagnosis.
 *
 * <p>A watchdog running on a daemon thread. Checkpoints at 75/150/300 seconds:
 * if the game still has neither a world nor a UI, it writes a thread dump with stack traces to
 * {@code logs/netherarmy-stuck-<seconds>s.txt}.
 *
 * <p>It does not interrupt, kill the JVM, or retry: it only writes the dump and continues waiting.
 * Once {@code Minecraft.screen} or {@code Minecraft.level} is non-null, the watchdog exits (a title or world
 * appearing counts as reaching the UI).
 *
 * <p>Everything is wrapped in try/catch. Any failure inside the watchdog must not affect the game main thread.
 */
public final class StartupWatchdog {
    /** Checkpoints from watchdog startup (seconds). */
    private static final long[] CHECKPOINT_SECONDS = {75L, 150L, 300L};

    /**
     * Volatile only; two threads racing in start() could each launch a watchdog.
     */
    private static volatile boolean started;

    private StartupWatchdog() {
    }

    /** Starts the watchdog thread only once. */
    public static void start() {
        if (started) {
            return;
        }
        started = true;
        final Thread thread = new Thread(StartupWatchdog::watch, "netherarmy-startup-watchdog");
        // As a daemon thread, it never keeps the JVM alive at shutdown.
        thread.setDaemon(true);
        thread.start();
    }

    private static void watch() {
        final long beginMillis = System.currentTimeMillis();
        try {
            for (final long checkpoint : CHECKPOINT_SECONDS) {
                // Sleeps relative to the start time, so the time spent writing a dump does not
                // push back later checkpoints; 150 seconds is measured from the start, not from
                // the 75-second dump.
                final long sleepMillis = checkpoint * 1000L - (System.currentTimeMillis() - beginMillis);
                // If a dump ran past the next checkpoint, that check runs at once with no sleep.
                if (sleepMillis > 0) {
                    Thread.sleep(sleepMillis);
                }
                if (gameHasReachedUi()) {
                    return;
                }
                // Written at each checkpoint still without a UI, so up to three files are written,
                // one per checkpoint.
                writeDump(checkpoint);
            }
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so the thread's owner can still see it; the watchdog
            // then stops.
            Thread.currentThread().interrupt();
        } catch (final Throwable ignored) {
            // Watchdog failure does not affect the game.
        }
    }

    /** Whether the game has reached the title screen (screen non-null) or in a world (level non-null). */
    private static boolean gameHasReachedUi() {
        try {
            final var minecraft = Minecraft.getInstance();
            // A null instance counts as reached so that no dump is written when there is no client
            // to inspect.
            return minecraft == null || minecraft.screen != null || minecraft.level != null;
        } catch (final Throwable t) {
            // Any failure counts as not reached, so a dump is still attempted.
            return false;
        }
    }

    private static void writeDump(final long checkpointSeconds) {
        try {
            File logsDir = new File("logs");
            // Falls back to the working directory when logs cannot be created.
            if (!logsDir.isDirectory() && !logsDir.mkdirs()) {
                logsDir = new File(".");
            }
            final File out = new File(logsDir, "netherarmy-stuck-" + checkpointSeconds + "s.txt");

            final StringBuilder text = new StringBuilder();
            text.append("netherarmy startup watchdog: game still has no UI after ")
                    .append(checkpointSeconds).append("s\n");
            text.append("time: ").append(new Date()).append('\n');
            text.append("java: ").append(System.getProperty("java.vendor", "?"))
                    .append(' ').append(System.getProperty("java.version", "?")).append('\n');
            text.append("os:   ").append(System.getProperty("os.name", "?"))
                    .append(' ').append(System.getProperty("os.version", "?")).append('\n');
            text.append("mod:  ").append(GeneratedMod.LOGGER.getName())
                    .append(" (watchdog started at client setup)\n\n");
            appendUiState(text);
            text.append("\n=== thread dump ===\n");
            final List<Map.Entry<Thread, StackTraceElement[]>> entries =
                    new ArrayList<>(Thread.getAllStackTraces().entrySet());
            // Sorted by thread name so dumps from different checkpoints can be compared line by
            // line.
            entries.sort(Comparator.comparing(e -> e.getKey().getName()));
            for (final Map.Entry<Thread, StackTraceElement[]> entry : entries) {
                final Thread t = entry.getKey();
                text.append('\n').append('"').append(t.getName()).append("\" id=")
                        .append(t.getId()).append(" state=").append(t.getState())
                        .append(t.isDaemon() ? " daemon" : "").append('\n');
                for (final StackTraceElement frame : entry.getValue()) {
                    text.append("    at ").append(frame).append('\n');
                }
            }
            // Overwrites any earlier file with the same checkpoint name.
            Files.writeString(out.toPath(), text.toString(), StandardCharsets.UTF_8);
            GeneratedMod.LOGGER.warn("[netherarmy] still loading after {}s - thread dump written to {}",
                    checkpointSeconds, out.getPath());
        } catch (final Throwable ignored) {
            // Watchdog failure does not affect the game.
        }
    }

    /** Supplementary screen/level states, used to judge what the stuck game is doing. */
    private static void appendUiState(final StringBuilder text) {
        try {
            final var minecraft = Minecraft.getInstance();
            if (minecraft == null) {
                return;
            }
            text.append("\n=== game state ===\n")
                    .append("screen : ").append(nameOf(minecraft.screen)).append('\n')
                    .append("level  : ").append(minecraft.level == null ? "null" : "present").append('\n');
        } catch (final Throwable ignored) {
            // Watchdog failure does not affect the game.
        }
    }

    private static String nameOf(final Object object) {
        return object == null ? "null" : object.getClass().getName();
    }
}
