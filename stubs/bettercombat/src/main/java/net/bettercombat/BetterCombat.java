// Stand-in for Better Combat's mod class: its server config, and at start the weapon attributes that the
// data on the class path gives (data/<namespace>/weapon_attributes/<item>.json, as data packs give them)
// and on the client the attack animations (assets/<namespace>/player_animations/<name>.json, as resource
// packs give them).
package net.bettercombat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.bettercombat.client.animation.AnimationRegistry;
import net.bettercombat.config.ServerConfig;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("bettercombat")
public final class BetterCombat {
    public static ServerConfig config = new ServerConfig();

    public BetterCombat() {
        // Attributes are read once, here, from the class path; Better Combat itself loads them
        // from the server's data packs when the server starts and after each data pack reload.
        WeaponRegistry.load(read("data", "weapon_attributes"));
        if (FMLEnvironment.dist.isClient()) {
            AnimationRegistry.load(read("assets", "player_animations"));
            // the client's player starting an attack: the handlers other mods gave ATTACK_START are called
            standin.GameEvents.LISTENERS.add(new standin.GameListener() {
                @Override
                public void attackStart(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
                    net.bettercombat.api.client.BetterCombatClientEvents.ATTACK_START.handlers
                        .forEach(handler -> handler.onPlayerAttackStart((net.minecraft.client.player.LocalPlayer) player, hand));
                }
            });
        }
    }

    /** Each <root>/<namespace>/<folder>/<path>.json on the class path, by namespace:path. */
    static Map<ResourceLocation, JsonObject> read(String root, String folder) {
        Map<ResourceLocation, JsonObject> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(root))) {
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String[] parts = entry.getName().split("/", 4);
                            if (parts.length == 4 && parts[0].equals(root) && parts[2].equals(folder) && parts[3].endsWith(".json")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    found.put(new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5)), parse(in));
                                }
                            }
                        }
                    }
                } else {
                    Path dir = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                            Path relative = dir.relativize(file);
                            if (relative.getNameCount() > 2 && relative.getName(1).toString().equals(folder)) {
                                String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
                                try (InputStream in = Files.newInputStream(file)) {
                                    found.put(new ResourceLocation(relative.getName(0).toString(), path.substring(0, path.length() - 5)), parse(in));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static JsonObject parse(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
