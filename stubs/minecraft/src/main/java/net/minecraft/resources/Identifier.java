// Stand-in for Minecraft's Identifier: the later name of ResourceLocation (a namespace and a path),
// one of them, so either serves where the other is asked for.
package net.minecraft.resources;

public class Identifier extends ResourceLocation {
    public Identifier(String namespace, String path) {
        super(namespace, path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }
}
