// Stand-in for Minecraft's ResourceManager: the client's resources (assets/<namespace>/<path> on the
// class path). No art ships, so a missing texture (.png) reads as a blank 1x1 image.
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;
import net.minecraft.resources.ResourceLocation;

/**
 * Finds files with the class loader: open, openAsReader and getResource read under assets/, while
 * listResources walks every data/ root, in folders or jars, and sorts what it finds by the id's
 * text.
 */
public class ResourceManager {
    public InputStream open(ResourceLocation id) throws IOException {
        InputStream stream = ResourceManager.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath());
        if (stream != null) {
            return stream;
        }
        if (!id.getPath().endsWith(".png")) {
            throw new FileNotFoundException(id.toString());
        }
        return new ByteArrayInputStream(BLANK);
    }

    /** The resource as text (UTF-8). */
    public java.io.BufferedReader openAsReader(ResourceLocation id) throws IOException {
        return new java.io.BufferedReader(new java.io.InputStreamReader(open(id), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The resource, when the class path holds it (no blank stands in for a missing texture here). */
    /** The resource, or a FileNotFoundException when there is none. */
    public Resource getResourceOrThrow(ResourceLocation id) throws java.io.FileNotFoundException {
        return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }

    public java.util.Optional<Resource> getResource(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        return ResourceManager.class.getClassLoader().getResource(path) == null ? java.util.Optional.empty()
            : java.util.Optional.of(new Resource(() -> ResourceManager.class.getClassLoader().getResourceAsStream(path)));
    }

    /**
     * The server's data files under data/<namespace>/<path>/ on the class path (folders and jars) whose
     * ids pass the filter, by id.
     */
    public java.util.Map<ResourceLocation, Resource> listResources(String path, java.util.function.Predicate<ResourceLocation> filter) {
        java.util.Map<ResourceLocation, Resource> found = new java.util.TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        try {
            // Unlike Minecraft, which lists the files of its loaded packs, this reads every data
            // root on the class path, and a later root's file replaces an earlier one with the
            // same id.
            for (java.net.URL root : java.util.Collections.list(ResourceManager.class.getClassLoader().getResources("data"))) {
                java.nio.file.Path dir;
                if (root.getProtocol().equals("jar")) {
                    java.nio.file.FileSystem jar;
                    try {
                        jar = java.nio.file.FileSystems.newFileSystem(root.toURI(), java.util.Map.of());
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        jar = java.nio.file.FileSystems.getFileSystem(root.toURI());
                    }
                    dir = jar.getPath("data");
                } else {
                    dir = java.nio.file.Path.of(root.toURI());
                }
                try (java.util.stream.Stream<java.nio.file.Path> namespaces = java.nio.file.Files.list(dir)) {
                    for (java.nio.file.Path namespace : namespaces.toList()) {
                        java.nio.file.Path base = namespace.resolve(path);
                        if (!java.nio.file.Files.isDirectory(base)) {
                            continue;
                        }
                        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(base)) {
                            for (java.nio.file.Path file : files.filter(java.nio.file.Files::isRegularFile).toList()) {
                                String ns = namespace.getFileName().toString().replace("/", "");
                                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, namespace.relativize(file).toString().replace('\\', '/'));
                                if (filter.test(id)) {
                                    found.put(id, new Resource(() -> java.nio.file.Files.newInputStream(file)));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new UncheckedIOException(new IOException(e));
        }
        return found;
    }

    private static final byte[] BLANK = blank();

    private static byte[] blank() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
