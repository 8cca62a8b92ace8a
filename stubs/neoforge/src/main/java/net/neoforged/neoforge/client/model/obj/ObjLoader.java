// Stand-in for NeoForge's ObjLoader: reads an OBJ model from the client's resources; its top-level
// groups are its "o"/"g" lines. A model that is not there is an error, as in NeoForge.
package net.neoforged.neoforge.client.model.obj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

public class ObjLoader {
    public static final ObjLoader INSTANCE = new ObjLoader();

    public ObjModel loadModel(ObjModel.ModelSettings settings) {
        String path = "assets/" + settings.modelLocation().getNamespace() + "/" + settings.modelLocation().getPath();
        // This stub reads the model from the classpath on every call, unlike NeoForge, which reads
        // resource packs.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("Could not find OBJ model " + settings.modelLocation());
        }
        Set<String> groups = new LinkedHashSet<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("o ") || line.startsWith("g ")) {
                    groups.add(line.substring(2).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ObjModel(groups);
    }
}
