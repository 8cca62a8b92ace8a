// The name mapping step of the build: copies a part's sources into target/mapped with every
// production name (SRG m_N_/f_N_, intermediary class_N/method_N/field_N) replaced by its Mojang
// name from mappings/names.tsv, token for token, so every line stays where it was.
// Usage: java Remap.java <names.tsv>[,<part's own table>] <out dir> <source root>[!excluded/File.java,...] ...
// A part's own table (a later release's names whose Mojang forms clash with the common table's) wins.
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Both tables are filled by load before copy runs, and map consults only them.
 */
public class Remap {
    /**
     * The back-reference makes both separators the same, so it matches
     * "net/minecraft/class_12$class_3" (group 1 "/", group 3 "$class_3") but not
     * "net.minecraft/class_12".
     */
    private static final Pattern QUALIFIED = Pattern.compile("net([./])minecraft\\1(class_\\d+)((?:\\$class_\\d+)*)");
    /**
     * The word boundaries stop a token from matching inside a longer identifier such as
     * "myclass_12".
     */
    private static final Pattern TOKEN = Pattern.compile("\\b(class_\\d+|method_\\d+|field_\\d+|comp_\\d+|m_\\d+_|f_\\d+_)\\b");

    /**
     * Full production class name to full Mojang name; used only for qualified references.
     */
    private final Map<String, String> classes = new HashMap<>();
    /**
     * Bare class, method and field tokens to Mojang simple names, all in one map.
     */
    private final Map<String, String> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Remap remap = new Remap();
        // Tables load in argument order, and a later put overwrites an earlier key; that is how a
        // part's own table wins.
        for (String table : args[0].split(",")) {
            remap.load(Path.of(table));
        }
        Path out = Path.of(args[1]);
        if (Files.exists(out)) {
            try (Stream<Path> walk = Files.walk(out)) {
                // Reverse order deletes files before the directories holding them, because
                // File.delete cannot remove a non-empty directory.
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        for (String root : Arrays.copyOfRange(args, 2, args.length)) {
            if (root.isBlank()) {
                continue;
            }
            // With "src!a/B.java,c/D.java", the root is "src" and both paths are excluded. Set.of
            // throws if the same path is listed twice.
            String[] parts = root.split("!", 2);
            Set<String> excluded = parts.length > 1 ? Set.of(parts[1].split(",")) : Set.of();
            remap.copy(Path.of(parts[0]), out, excluded);
        }
    }

    void load(Path table) throws IOException {
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // Each non-comment row needs at least two tab-separated columns, or cols[1] throws.
            String[] cols = line.split("\t");
            if (cols[0].contains(".")) {
                classes.put(cols[0], cols[1]);
                // The simple name starts after the last '.' or '$' (index -1 + 1 = 0 when there is
                // neither), so "a.b.Outer$Inner" gives "Inner".
                String simple = cols[1].substring(Math.max(cols[1].lastIndexOf('.'), cols[1].lastIndexOf('$')) + 1);
                tokens.put(cols[0].substring(Math.max(cols[0].lastIndexOf('.'), cols[0].lastIndexOf('$')) + 1), simple);
            } else {
                tokens.put(cols[0], cols[1]);
            }
        }
    }

    void copy(Path root, Path out, Set<String> excluded) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            // Slashes are normalized so exclusion entries match on any platform.
            String relative = root.relativize(file).toString().replace('\\', '/');
            if (excluded.contains(relative)) {
                continue;
            }
            Path target = out.resolve(relative);
            Files.createDirectories(target.getParent());
            if (relative.endsWith(".java")) {
                Files.writeString(target, map(Files.readString(file, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            } else {
                // Files.copy throws if the target exists, so two roots that hold the same non-Java
                // file fail. writeString overwrites .java files instead.
                Files.copy(file, target);
            }
        }
    }

    String map(String text) {
        // A qualified class name becomes the Mojang class's full name; nested classes follow it.
        text = replace(QUALIFIED, text, m -> {
            String dot = m.group(1);
            String full = classes.get("net.minecraft." + m.group(2));
            if (full == null) {
                return m.group();
            }
            // The slash form keeps '$' for binary names; the dot form uses '.' for source. A
            // nested "$class_N" suffix is kept, and the token pass then maps each part of it to
            // its simple name.
            String mapped = dot.equals("/") ? full.replace('.', '/') : full.replace('$', '.');
            return mapped + m.group(3);
        });
        // Tokens not in any table stay as they are.
        return replace(TOKEN, text, m -> tokens.getOrDefault(m.group(1), m.group(1)));
    }

    private static String replace(Pattern pattern, String text, java.util.function.Function<Matcher, String> with) {
        Matcher m = pattern.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Quoting stops a '$' in a mapped name from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(with.apply(m)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
