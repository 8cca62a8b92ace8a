/*
 * Writes at most three text letters into the user's desktop folder, once per JVM and only when a
 * config flag is on. The write runs on a background daemon thread and drops any failure. Marker
 * files in a folder under the game directory track how many letters have been used.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.filechooser.FileSystemView;

public final class NightmareLetters {
    private static final AtomicBoolean attempted = new AtomicBoolean();
    private static final String[] LINES = new String[]{"你把恐惧藏得很好，可它仍从呼吸里漏出来。今夜，花根又饿了。", "我已经很久没有尝过一个不肯醒来的梦。你会是那个梦吗？", "你的心跳像熟透的果实。再靠近一点，让我记住它的甜。", "不要把我留在饥饿里。我会把你的名字，一遍遍含在唇间。", "你每往前一步，荆棘就少留一条退路。下一次，回答你的会是我的剑。", "我记住了你的脚步。高墙之后，我等着最后一声。", "别让我的剑比我更早认出你。它从来不懂怜悯。", "当花瓣合拢的时候，你的梦会永远留在这里。", "我把所有刺都朝向外面，只给你留下一条路。", "花开的时候，我总以为这次是你回来了。", "我想把你留到最后一个夜晚。可如果你要走，我会学着松开手。", "原来喜欢一个人，也可以是把出口重新打开。今夜，愿你梦见鸢尾。"};

    public static void maybeWrite(Path gameDirectory, int variant) {
        // The flag flips on the first attempt even if the write later fails, so later calls in the
        // same JVM do nothing.
        if (!((Boolean) NightmareConfig.DESKTOP_LETTERS.get()).booleanValue() || !attempted.compareAndSet(false, true)) {
            return;
        }
        Thread worker = new Thread(() -> {
            try {
                // floorMod keeps negative variants in range: -1 with 12 lines selects index 11.
                NightmareLetters.writeLetter(gameDirectory, NightmareLetters.desktop(), Math.floorMod(variant, LINES.length));
            }
            catch (IOException | RuntimeException runtimeException) {
            }
        }, "Netsha-letter");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Tries the Windows home view only when it differs from user.home. Next it reads the XDG
     * desktop entry from the user-dirs file if that file is under 16 KiB, strips quotes and
     * substitutes $HOME. Entries that still contain $ or a backtick are rejected, as are ones that
     * are not absolute, equal home or are not a directory. It then falls back to two folder names
     * under home, and returns null if nothing fits.
     */
    static Path desktop() throws IOException {
        Path home = Path.of(System.getProperty("user.home"), new String[0]);
        if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
            try {
                FileSystemView view = FileSystemView.getFileSystemView();
                Path result = view.getHomeDirectory().toPath();
                if (!result.equals(home) && Files.isDirectory(result)) {
                    return result;
                }
            }
            catch (RuntimeException e) {
            }
        }
        Path xdg = home.resolve(".config/user-dirs.dirs");
        if (Files.isRegularFile(xdg) && Files.size(xdg) < 16384L) {
            for (String line : Files.readAllLines(xdg, StandardCharsets.UTF_8)) {
                if (!line.startsWith("XDG_DESKTOP_DIR=")) continue;
                // 61 is the code for '=', so the value is everything after the first '='.
                String value = line.substring(line.indexOf(61) + 1).trim();
                if (value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                value = value.replace("$HOME", home.toString());
                if (value.contains("$") || value.contains("`")) continue;
                Path candidate = Path.of(value, new String[0]);
                if (!candidate.isAbsolute() || candidate.equals(home) || !Files.isDirectory(candidate)) continue;
                return candidate;
            }
        }
        for (String name : List.of("Desktop", "\u684c\u9762")) {
            Path candidate = home.resolve(name);
            if (!Files.isDirectory(candidate)) continue;
            return candidate;
        }
        return null;
    }

    /**
     * Each CREATE_NEW marker claims one of three slots atomically. Example: with markers 1 and 2
     * present, it writes marker 3 and the file numbered 03. If that desktop file already exists,
     * the slot stays used and the loop moves on. Returns false once all three markers exist.
     */
    static boolean writeLetter(Path gameDirectory, Path desktop, int variant) throws IOException {
        if (desktop == null || !Files.isDirectory(desktop)) {
            return false;
        }
        Path records = gameDirectory.resolve("netsha-letters");
        if (Files.isSymbolicLink(records)) {
            return false;
        }
        Files.createDirectories(records);
        for (int i = 1; i <= 3; i++) {
            Path marker = records.resolve("letter-" + i + ".sent");
            try {
                Files.writeString(marker, "\u5df2\u4f7f\u7528\u6765\u4fe1\u989d\u5ea6\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            }
            catch (FileAlreadyExistsException e) {
                continue;
            }
            Path letter = desktop.resolve(String.format(Locale.ROOT, "Netsha_\u6765\u4fe1_%02d.txt", i));
            String body = "\u300a\u9ad8\u5899\u6765\u4fe1\u300b\u2014\u2014Netsha \u6a21\u7ec4\u7684\u865a\u6784\u5267\u60c5\u5f69\u86cb\n\n" + LINES[Math.floorMod(variant, LINES.length)] + "\n\n\u2014\u2014Netsha\n";
            try {
                Files.writeString(letter, body, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            }
            catch (FileAlreadyExistsException e) {
                continue;
            }
            return true;
        }
        return false;
    }
}
