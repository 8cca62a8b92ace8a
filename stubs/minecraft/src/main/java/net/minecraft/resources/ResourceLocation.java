// Stand-in for Minecraft's ResourceLocation (net.minecraft.resources): a namespace and a path.
package net.minecraft.resources;

import java.util.Objects;

public class ResourceLocation implements Comparable<ResourceLocation> {
    /** An id, from its text. */
    public static final com.mojang.serialization.Codec<ResourceLocation> CODEC = com.mojang.serialization.Codec.STRING.xmap(ResourceLocation::new, ResourceLocation::toString);

    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace;
    private final String path;

    /**
     * No character of the namespace or path is checked here, unlike Minecraft, which throws a
     * ResourceLocationException for any character outside its allowed set, so "Foo:Bar" is kept as
     * it is.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        // A colon at index 0 gives the empty namespace here, so ":stone" becomes ":stone", where
        // Minecraft falls back to the default namespace.
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : DEFAULT_NAMESPACE, id.substring(id.indexOf(':') + 1));
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation parse(String id) {
        return new ResourceLocation(id);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    /** The id of that namespace and path, or null when either holds a character ids may not. */
    public static ResourceLocation tryBuild(String namespace, String path) {
        return namespace.matches("[a-z0-9_.-]*") && path.matches("[a-z0-9_./-]*") ? fromNamespaceAndPath(namespace, path) : null;
    }

    public static ResourceLocation tryParse(String id) {
        return id.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+") ? new ResourceLocation(id) : null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    /** The same namespace, with the text added to the path. */
    public ResourceLocation withSuffix(String suffix) {
        return new ResourceLocation(namespace, path + suffix);
    }

    public String toLanguageKey(String type) {
        return type + "." + namespace + "." + path.replace('/', '.');
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    /** Orders by namespace, then path. */
    public int compareNamespaced(ResourceLocation o) {
        int namespaces = getNamespace().compareTo(o.getNamespace());
        return namespaces != 0 ? namespaces : getPath().compareTo(o.getPath());
    }

    @Override
    public int compareTo(ResourceLocation o) {
        return toString().compareTo(o.toString());
    }
}
