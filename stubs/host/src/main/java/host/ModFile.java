// Part of the stand-in host: one mod found on the class path through its descriptor (at url), with the
// classes that sit beside the descriptor, as the loaders scan a mod's file.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public record ModFile(String descriptor, List<String> modIds, List<String> classNames, String text, URL url) {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    /** Every mod on the class path whose descriptor has this name. */
    public static List<ModFile> find(String descriptor) {
        List<ModFile> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(descriptor))) {
                String text = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
                found.add(new ModFile(descriptor, modIds(descriptor, text), classesBeside(url, descriptor), text, url));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static List<String> modIds(String descriptor, String text) {
        List<String> ids = new ArrayList<>();
        if (descriptor.endsWith(".json")) {
            ids.add(com.google.gson.JsonParser.parseString(text).getAsJsonObject().get("id").getAsString());
        } else {
            // only the [[mods]] tables name the file's mods; [[dependencies...]] name others
            boolean inMods = false;
            for (String line : text.split("\\R")) {
                if (line.trim().startsWith("[")) {
                    inMods = line.trim().equals("[[mods]]");
                }
                Matcher m = MOD_ID.matcher(line);
                if (inMods && m.find()) {
                    ids.add(m.group(1));
                }
            }
        }
        return ids;
    }

    /** The display name that the descriptor's [[mods]] table of this mod gives, else the mod id. */
    public String displayName(String modId) {
        for (String table : text.split("\\[\\[")) {
            Matcher id = MOD_ID.matcher(table);
            Matcher name = Pattern.compile("(?m)^\\s*displayName\\s*=\\s*\"([^\"]*)\"").matcher(table);
            if (id.find() && id.group(1).equals(modId) && name.find()) {
                return name.group(1);
            }
        }
        return modId;
    }

    /** The version that the descriptor's [[mods]] table of this mod gives, else 0. */
    public String version(String modId) {
        for (String table : text.split("\\[\\[")) {
            Matcher id = MOD_ID.matcher(table);
            Matcher version = Pattern.compile("(?m)^\\s*version\\s*=\\s*\"([^\"]*)\"").matcher(table);
            if (id.find() && id.group(1).equals(modId) && version.find()) {
                return version.group(1);
            }
        }
        return "0";
    }

    private static List<String> classesBeside(URL url, String descriptor) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (url.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(n -> names.add(toClassName(n)));
            }
        } else {
            Path root = Path.of(url.toURI());
            for (int i = descriptor.split("/").length; i > 0; i--) {
                root = root.getParent();
            }
            Path base = root;
            try (Stream<Path> walk = Files.walk(base)) {
                walk.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(toClassName(base.relativize(p).toString())));
            } catch (UncheckedIOException e) {
                throw e.getCause();
            }
        }
        Collections.sort(names);
        return names;
    }

    private static String toClassName(String path) {
        return path.replace('\\', '/').replace('/', '.').substring(0, path.length() - ".class".length());
    }

    /** The mod's classes, loaded without running their static initialisers; those that can't load are passed over. */
    public List<Class<?>> classes() {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames) {
            try {
                classes.add(Class.forName(name, false, Thread.currentThread().getContextClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that needs what is not here is not the mod's entry
            }
        }
        return classes;
    }
}
