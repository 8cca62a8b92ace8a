/*
 * Finds the user's documents folder without creating it. On Windows it asks Swing's FileSystemView
 * for the default directory. On systems that are neither Windows nor macOS it reads the XDG
 * user-dirs.dirs file through configured and xdg. Otherwise, or when those give nothing, it takes
 * the first existing folder among three names under the home directory, and falls back to
 * home/Documents.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileSystemView;

final class DocumentDirectory {
    static Path documents() throws IOException {
        Path home = Path.of(System.getProperty("user.home")).toAbsolutePath().normalize();
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) {
            try {
                Path known = FileSystemView.getFileSystemView().getDefaultDirectory().toPath()
                        .toAbsolutePath().normalize();
                // A result equal to the home directory counts as no answer, so the search moves on
                // to the later checks.
                if (!known.equals(home)) return known;
            } catch (RuntimeException ignored) {
            }
        }
        if (!os.contains("win") && !os.contains("mac")) {
            Path configured = configured(home, "XDG_DOCUMENTS_DIR");
            if (configured != null) return configured;
        }
        for (String name : List.of("Documents", "文档", "My Documents")) {
            if (Files.isDirectory(home.resolve(name))) return home.resolve(name);
        }
        return home.resolve("Documents");
    }

    static Path configured(Path home, String key) throws IOException {
        Path base = home.resolve(".config");
        String config = System.getenv("XDG_CONFIG_HOME");
        try {
            // XDG_CONFIG_HOME is used only when it parses as an absolute path; relative or
            // unparsable values keep home/.config.
            if (config != null && Path.of(config).isAbsolute()) base = Path.of(config);
        } catch (InvalidPathException ignored) {
        }
        Path dirs = base.resolve("user-dirs.dirs");
        // A missing file, or one of 16,384 bytes or more, yields null without being read.
        return Files.isRegularFile(dirs) && Files.size(dirs) < 16_384
                ? xdg(home, Files.readAllLines(dirs, StandardCharsets.UTF_8), key) : null;
    }

    /**
     * Convenience overload fixed to the documents key.
     */
    static Path xdg(Path home, List<String> lines) {
        return xdg(home, lines, "XDG_DOCUMENTS_DIR");
    }

    static Path xdg(Path home, List<String> lines, String key) {
        for (String raw : lines) {
            String line = raw.trim();
            // The key must be followed directly by '=', so a line like "XDG_DOCUMENTS_DIR = x"
            // with spaces does not match.
            if (!line.startsWith(key + "=")) continue;
            String value = line.substring(line.indexOf('=') + 1).trim();
            // One pair of surrounding double quotes is stripped; an unquoted value is used as is.
            if (value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
            StringBuilder decoded = new StringBuilder();
            boolean valid = true;
            for (int i = 0; i < value.length();) {
                char ch = value.charAt(i);
                if (ch == '\\' && i + 1 < value.length()) {
                    char next = value.charAt(i + 1);
                    // A backslash escapes only \, ", $ or `. Before any other character it is
                    // kept, so \n stays as two characters.
                    if (next == '\\' || next == '"' || next == '$' || next == '`') {
                        decoded.append(next);
                        i += 2;
                    } else {
                        decoded.append(ch);
                        i++;
                    }
                } else if (ch == '$') {
                    if (value.startsWith("${HOME}", i)) {
                        decoded.append(home);
                        i += "${HOME}".length();
                    } else if (value.startsWith("$HOME", i) && (i + 5 == value.length() || value.charAt(i + 5) == '/')) {
                        decoded.append(home);
                        i += 5;
                    } else {
                        valid = false;
                        break;
                    }
                } else if (ch == '`') {
                    // An unescaped backtick marks the whole value invalid.
                    valid = false;
                    break;
                } else {
                    decoded.append(ch);
                    i++;
                }
            }
            // Unusable entries are skipped so a later line with the same key can still match
            if (!valid || decoded.isEmpty()) continue;
            try {
                Path path = Path.of(decoded.toString());
                // A relative result is skipped like an invalid one, so only absolute paths are
                // ever returned.
                if (path.isAbsolute()) return path.normalize();
            } catch (InvalidPathException ignored) {
            }
        }
        return null;
    }

    private DocumentDirectory() {
    }
}
