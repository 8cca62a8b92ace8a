// Stand-in for Minecraft's Resource: one file of a resource pack, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(IoSupplier<InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public java.io.BufferedReader openAsReader() throws IOException {
        return new java.io.BufferedReader(new java.io.InputStreamReader(open(), java.nio.charset.StandardCharsets.UTF_8));
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }

    /** What opens the file. */
    public interface IoSupplier<T> {
        T get() throws IOException;
    }
}
