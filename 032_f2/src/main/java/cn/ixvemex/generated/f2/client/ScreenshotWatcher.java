/*
 * Runs a daemon thread that watches the game's screenshots directory for new or modified PNG
 * files. Each one is handed to ClipboardManager.copyAsync, with deletion after copying requested
 * when keepOriginalFile is false. Writing one file can raise a create event followed by modify
 * events, so handle drops repeats. A repeat is a file name seen within the last five seconds, or
 * the same path with an unchanged modification time. The four volatile fields hold this
 * last-handled state and are written only from the watcher thread.
 */
package cn.ixvemex.generated.f2.client;

import cn.ixvemex.generated.f2.F2ClientMod;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Locale;

import net.minecraft.class_310;

/**
 * 监视游戏根目录下的 {@code screenshots} 文件夹。
 * <p>快捷键复制与这条自动链路共用同一实现，两者不会产生分歧。
 */
public final class ScreenshotWatcher {
    private static volatile Path lastHandled;
    private static volatile long lastHandledStamp;
    private static volatile String lastHandledName;
    private static volatile long lastHandledAt;
    private static final long DEDUP_WINDOW_MS = 5_000;

    private ScreenshotWatcher() {
    }

    public static void start() {
        Thread thread = new Thread(ScreenshotWatcher::run, "F2-ScreenshotWatcher");
        thread.setDaemon(true);
        thread.start();
    }

    private static void run() {
        // The directory is created up front so that registering the watch does not fail before the
        // first screenshot exists.
        Path directory = class_310.method_1551().field_1697.toPath().resolve("screenshots");
        try {
            Files.createDirectories(directory);
        } catch (IOException exception) {
            F2ClientMod.LOGGER.error("无法创建截图目录: {}", directory, exception);
            return;
        }

        try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
            directory.register(
                    watchService,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_MODIFY);

            while (!Thread.currentThread().isInterrupted()) {
                WatchKey key = watchService.take();
                for (WatchEvent<?> event : key.pollEvents()) {
                    // OVERFLOW events carry no file name, so screenshots lost in an overflow are
                    // not copied.
                    if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                        continue;
                    }
                    // The event context is a name relative to the watched directory, so it is
                    // resolved against that directory.
                    Path candidate = directory.resolve((Path) event.context());
                    // The suffix check ignores case, so .PNG also qualifies; directories and
                    // already-deleted entries fail isRegularFile.
                    if (Files.isRegularFile(candidate)
                            && candidate.getFileName()
                            .toString()
                            .toLowerCase(Locale.ROOT)
                            .endsWith(".png")) {
                        handle(candidate);
                    }
                }
                // Resetting puts the key back in the queue; without it, take would never return
                // this directory's later events.
                key.reset();
            }
        } catch (Exception exception) {
            // Interruption or any other exception ends the thread, and watching stays off for the
            // rest of the session.
            F2ClientMod.LOGGER.error("截图监视器已停止", exception);
        }
    }

    private static void handle(Path screenshot) {
        // The setting is read on each event rather than cached when the watcher starts.
        if (!F2ClientMod.config().copyToClipboard) {
            return;
        }

        String name = screenshot.getFileName().toString();
        long now = System.currentTimeMillis();
        // For example, screenshot.png handled at t=0 is skipped again at t=3000 ms, but at t=5000
        // it passes, because 5000 < 5000 is false.
        if (name.equals(lastHandledName) && now - lastHandledAt < DEDUP_WINDOW_MS) {
            return;
        }

        try {
            long stamp = Files.getLastModifiedTime(screenshot).toMillis();
            // Once the time window has passed, the same path with the same modification time still
            // counts as a duplicate.
            if (screenshot.equals(lastHandled) && stamp == lastHandledStamp) {
                return;
            }
            lastHandled = screenshot;
            lastHandledStamp = stamp;
        } catch (IOException ignored) {
            // 无法读取修改时间不影响正常复制；按名称去重已经生效。
        }
        // The name and time are recorded even when the modification time could not be read.
        lastHandledName = name;
        lastHandledAt = now;

        boolean keepOriginal = F2ClientMod.config().keepOriginalFile;
        // Deletion is requested only when keeping the original is turned off, and ClipboardManager
        // performs it only after a successful copy.
        ClipboardManager.copyAsync(screenshot, !keepOriginal);
    }
}
