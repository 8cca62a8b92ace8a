// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every data/<namespace>/<directory>/<path>.json
// of the class path, by id <namespace>:<path>, and hands them to apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.LoggerFactory;

/**
 * Gathers every .json file under this listener's directory in each data root's namespace folders,
 * parses it with Gson and hands the map of ids to apply within the same call.
 */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> values, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public void onReload(ResourceManager resourceManager, ProfilerFiller profiler) {
        apply(prepare(), resourceManager, profiler);
    }

    /** Each class path root's data folder (directories and jars) that holds this listener's directory. */
    private Map<ResourceLocation, JsonElement> prepare() {
        Map<ResourceLocation, JsonElement> values = new HashMap<>();
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                FileSystem jar = "jar".equals(uri.getScheme()) ? FileSystems.newFileSystem(uri, Map.of()) : null;
                try (Stream<Path> namespaces = Files.list(Path.of(uri))) {
                    for (Path namespace : namespaces.toList()) {
                        Path folder = namespace.resolve(directory);
                        if (!Files.isDirectory(folder)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(folder)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                                String path = folder.relativize(file).toString().replace('\\', '/');
                                try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                                    values.put(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                        path.substring(0, path.length() - 5)), gson.fromJson(reader, JsonElement.class));
                                }
                            }
                        }
                    }
                } finally {
                    if (jar != null) {
                        jar.close();
                    }
                }
            }
        } catch (IOException | RuntimeException | java.net.URISyntaxException e) {
            // Minecraft logs a file it can't parse and goes on, but here any failure ends the
            // whole scan, and apply gets only what was read before it.
            LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class).error("Could not read data/*/{}", directory, e);
        }
        return values;
    }
}
