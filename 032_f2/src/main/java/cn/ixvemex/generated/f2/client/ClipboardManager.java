/*
 * Copies a screenshot PNG to the system clipboard away from the client thread and reports the
 * outcome. copyAsync records the path as the latest screenshot and queues the job on one daemon
 * thread, so copies run one at a time in submission order. Each job first waits for the file size
 * to settle. It then tries the platform's command-line clipboard tool: PowerShell on Windows,
 * osascript on macOS, and wl-copy then xclip elsewhere. Only after those fail does it fall back to
 * AWT, whose write runs on the client thread while the worker waits. The result is posted back to
 * the client thread for Feedback, and the file is deleted only after a successful copy when the
 * caller asks for it.
 */
package cn.ixvemex.generated.f2.client;

import cn.ixvemex.generated.f2.F2ClientMod;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.minecraft.class_310;

/**
 * 将截图读取与复制操作排入独立线程。
 * <p>优先使用系统命令写入剪贴板，全部失败后退回 AWT。
 */
public final class ClipboardManager {
    /**
     * One worker thread keeps copies in order; it is a daemon so it does not keep the JVM running
     * at exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "F2-Clipboard");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * volatile because it is written by whichever thread calls copyAsync (the watcher thread or
     * the client thread) and read by the copy key handler.
     */
    private static volatile Path latestScreenshot;

    private ClipboardManager() {
    }

    public static Path latestScreenshot() {
        return latestScreenshot;
    }

    /** 启动时在客户端线程上提前初始化 AWT Toolkit。 */
    public static void prewarm() {
        class_310.method_1551().execute(() -> {
            try {
                Toolkit.getDefaultToolkit();
            } catch (Throwable ignored) {
                // AWT 不可用时只影响 AWT 兜底方案，无需额外提示。
            }
        });
    }

    public static void copyAsync(Path image, boolean deleteAfterCopy) {
        // Recorded before the job runs, so the copy key can target this file even while its copy
        // is pending or after it failed.
        latestScreenshot = image;
        EXECUTOR.submit(() -> copy(image, deleteAfterCopy));
    }

    private static void copy(Path image, boolean deleteAfterCopy) {
        try {
            // If the file never became a stable, non-empty regular file, no clipboard method is
            // attempted.
            if (!waitUntilStable(image)) {
                notifyResult(false, image);
                return;
            }
            boolean success = copyToSystemClipboard(image);
            if (success && deleteAfterCopy) {
                // Deletion happens only after success, so a failed copy leaves the screenshot on
                // disk.
                Files.deleteIfExists(image);
            }
            notifyResult(success, image);
        } catch (Exception exception) {
            // Any exception, including one from deletion, is reported to the player as a copy
            // failure.
            F2ClientMod.LOGGER.error("复制截图到剪贴板失败: {}", image, exception);
            notifyResult(false, image);
        }
    }

    private static void notifyResult(boolean success, Path image) {
        // Feedback works with the player object, so it is posted to the client thread instead of
        // running on the worker.
        class_310.method_1551().execute(() -> {
            if (success) {
                Feedback.copied();
            } else {
                Feedback.error("message.f2.copy_failed");
            }
        });
    }

    private static boolean copyToSystemClipboard(Path image) {
        // A missing os.name becomes an empty string, which matches neither check and takes the
        // wl-copy/xclip route.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // 按平台依次尝试系统命令，每一步都记录结果，全部失败后退回 AWT。
        if (os.contains("win")) {
            if (setImageViaPowerShell(image)) {
                logSuccess("Windows PowerShell SetImage", image);
                return true;
            }
            logFailure("Windows PowerShell SetImage", image);
            return copyImageViaAwt(image);
        }
        if (os.contains("mac")) {
            if (pipeFileToProcess(image, "osascript", "-e", osascriptPngCommand(image))) {
                logSuccess("macOS osascript PNGf", image);
                return true;
            }
            logFailure("macOS osascript PNGf", image);
            return copyImageViaAwt(image);
        }
        // Any OS not matched above tries wl-copy first, then xclip, and only after both fail does
        // it use AWT.
        if (pipeFileToProcess(image, "wl-copy", "--type", "image/png")) {
            logSuccess("Linux wl-copy image/png", image);
            return true;
        }
        logFailure("Linux wl-copy image/png", image);
        if (pipeFileToProcess(image, "xclip", "-selection", "clipboard", "-t", "image/png")) {
            logSuccess("Linux xclip image/png", image);
            return true;
        }
        logFailure("Linux xclip image/png", image);
        return copyImageViaAwt(image);
    }

    private static void logSuccess(String method, Path image) {
        F2ClientMod.LOGGER.info("已通过 {} 把截图图片写入剪贴板: {}", method, image);
    }

    private static void logFailure(String method, Path image) {
        F2ClientMod.LOGGER.warn("{} 不可用或失败，改用下一方案: {}", method, image);
    }

    /**
     * Windows 首选：经 {@code System.Drawing} 从文件加载图片，再用 {@code Clipboard.SetImage} 写入剪贴板。
     * 脚本以 UTF-16LE Base64 编码通过 {@code -EncodedCommand} 传给 PowerShell，并以 STA 模式运行。
     */
    private static boolean setImageViaPowerShell(Path image) {
        // Doubling single quotes keeps a path such as C:\it's\a.png intact inside the
        // single-quoted PowerShell literal.
        String escapedPath = image.toAbsolutePath().toString().replace("'", "''");
        // The script exits with 2 when the file is missing, 3 when the clipboard reports no image
        // afterwards, and 1 on an exception; only exit code 0 counts as success in awaitSuccess.
        String script = ""
                + "Add-Type -AssemblyName System.Drawing\n"
                + "Add-Type -AssemblyName System.Windows.Forms\n"
                + "$p = '" + escapedPath + "'\n"
                + "if (-not (Test-Path -LiteralPath $p)) { exit 2 }\n"
                + "$img = $null\n"
                + "try {\n"
                + "    $img = [System.Drawing.Image]::FromFile($p)\n"
                + "    [System.Windows.Forms.Clipboard]::SetImage($img)\n"
                + "    if (-not [System.Windows.Forms.Clipboard]::ContainsImage()) { exit 3 }\n"
                + "    exit 0\n"
                + "} catch {\n"
                + "    exit 1\n"
                + "} finally {\n"
                + "    if ($null -ne $img) { $img.Dispose() }\n"
                + "}\n";
        // Passing the script encoded avoids quoting its newlines, quotes and dollar signs on the
        // command line.
        String encoded = Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
        return runProcess("powershell.exe",
                "-NoProfile",
                "-WindowStyle", "Hidden",
                "-STA",
                "-EncodedCommand", encoded);
    }

    /** macOS：构造 AppleScript，从 POSIX 路径读取文件并以 {@code «class PNGf»} 写入剪贴板。 */
    private static String osascriptPngCommand(Path image) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: /a\b"c becomes /a\\b"c and then /a\\b\"c.
        String escapedPath = image.toAbsolutePath()
                .toString()
                .replace("\\", "\\\\")
                .replace("\"", "\\\"");
        return "set the clipboard to (read (POSIX file \"" + escapedPath + "\") as «class PNGf»)";
    }

    /**
     * AWT 兜底路径：从文件读取 PNG，内存中解码，经 {@link ImageSelection} 以 {@code imageFlavor} 从客户端线程写入。
     * 仅在 {@code Toolkit.getDefaultToolkit()} 可用时才可使用。
     */
    private static boolean copyImageViaAwt(Path image) {
        // ImageIO returns null when it cannot decode the file, and readImage returns null on I/O
        // errors; both end the fallback as a failure.
        BufferedImage bufferedImage = readImage(image);
        if (bufferedImage == null) {
            return false;
        }
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the client-thread lambda hand its result back; countDown
        // followed by a returning await makes that write visible to this thread.
        boolean[] success = new boolean[1];
        class_310.method_1551().execute(() -> {
            try {
                Toolkit.getDefaultToolkit()
                        .getSystemClipboard()
                        .setContents(new ImageSelection(bufferedImage), null);
                success[0] = true;
            } catch (Throwable throwable) {
                F2ClientMod.LOGGER.error("AWT 剪贴板写入失败: {}", image, throwable);
            } finally {
                done.countDown();
            }
        });
        try {
            // After 10 seconds the worker stops waiting and returns whatever success[0] holds,
            // whether or not the write finished.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        return success[0];
    }

    private static BufferedImage readImage(Path image) {
        try (InputStream input = Files.newInputStream(image)) {
            return ImageIO.read(input);
        } catch (IOException exception) {
            F2ClientMod.LOGGER.warn("无法读取截图图片: {}", image, exception);
            return null;
        }
    }

    /**
     * Polls up to 40 times, 100 ms apart (about 4 s), and succeeds once two consecutive polls see
     * the same positive size. For example, sizes 0, 5120, 5120 return true on the third poll.
     * After the last attempt, or on interrupt, any regular file is accepted whatever its size.
     */
    private static boolean waitUntilStable(Path image) {
        long previousSize = -1L;
        for (int attempts = 0; attempts < 40; attempts++) {
            try {
                if (Files.isRegularFile(image)) {
                    long size = Files.size(image);
                    if (size > 0L && size == previousSize) {
                        return true;
                    }
                    previousSize = size;
                }
            } catch (IOException ignored) {
                // 截图线程仍在写入；稍后重试。
            }
            // The sleep also runs when the file does not exist yet, giving a writer time to create
            // it.
            try {
                Thread.sleep(100L);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return Files.isRegularFile(image);
            }
        }
        return Files.isRegularFile(image);
    }

    /**
     * If the file cannot be opened, that method is logged as failed and the next one is tried.
     */
    private static boolean pipeFileToProcess(Path image, String... command) {
        try (InputStream input = Files.newInputStream(image)) {
            return pipeToProcess(input, command);
        } catch (IOException exception) {
            return false;
        }
    }

    private static boolean pipeToProcess(InputStream input, String... command) {
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // Closing the child's standard input signals end of data, so the tool can finish and
            // exit.
            try (OutputStream output = process.getOutputStream()) {
                input.transferTo(output);
            }
            // Output is discarded at the OS level, so neither the child nor a background helper it
            // leaves behind can block on a full pipe, and there is nothing to drain.
            return awaitSuccess(process);
        } catch (IOException exception) {
            return false;
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static boolean runProcess(String... command) {
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .start();
            // Reads the merged output until the process closes it, so PowerShell cannot stall on a
            // full pipe before waitFor is reached.
            process.getInputStream().transferTo(OutputStream.nullOutputStream());
            return awaitSuccess(process);
        } catch (IOException exception) {
            return false;
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static boolean awaitSuccess(Process process) throws InterruptedException {
        // A process still running after 20 seconds is killed and counted as a failure; otherwise
        // only exit code 0 is success.
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            return false;
        }
        return process.exitValue() == 0;
    }

    /**
     * Offers exactly one flavor, imageFlavor, and returns the decoded image for it; any other
     * flavor is refused with UnsupportedFlavorException.
     */
    private static final class ImageSelection implements Transferable {
        private final BufferedImage image;

        private ImageSelection(BufferedImage image) {
            this.image = image;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{DataFlavor.imageFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (DataFlavor.imageFlavor.equals(flavor)) {
                return image;
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
