// Part of the stand-in host: what a mod loader's class loading does for Mixin. It is the JVM's
// system class loader (-Djava.system.class.loader=host.mixin.MixinClassLoader, set by ./run and by
// the tests' surefire argLine), so the host, the stand-ins, the mods and the tests all load through
// it: it defines them itself from the class path's bytes with the mixins applied. The JDK, Mixin and
// the libraries it runs on, the test runner and this package load from the class path as usual.
// Before the first class it defines, it starts Mixin with the mixin configs the mods' descriptors
// name, as each loader finds them: fabric.mod.json "mixins", META-INF/neoforge.mods.toml
// [[mixins]] config, the MixinConfigs attribute of a Forge mod's META-INF/MANIFEST.MF. The side is
// the client with -Dhost.client=true (the config's "client" list applies), else the server. With
// -Dhost.loader (forge, neoforge or fabric) only that loader's descriptors count.
package host.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;
import org.spongepowered.asm.service.MixinService;

public final class MixinClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "host.mixin.", "org.spongepowered.",
        "com.llamalad7.mixinextras.", "org.objectweb.asm.", "com.google.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
        "org.apache.maven.", "org.slf4j.", "org.apache.logging."};
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");

    static {
        registerAsParallelCapable();
    }

    private IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        URL url = startsWithAny(name) ? null : getParent().getResource(name.replace('.', '/') + ".class");
        if (url == null || url.getProtocol().equals("jrt")) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                type = define(name, url);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    /** A class that no file holds: one Mixin generates (argument bundles of @ModifyArgs and the like). */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = transformer().generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        try {
            bytes = transformer().transformClass(MixinEnvironment.getCurrentEnvironment(), name, bytes);
        } catch (IllegalClassLoadError e) {
            // a mixin class itself is no class of the game (a loader's scan passes over it)
            throw new ClassNotFoundException(name, e);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    private synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            boolean client = Boolean.getBoolean("host.client");
            MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            configs(client).forEach(Mixins::addConfiguration);
            HostMixinService service = (HostMixinService) MixinService.getService();
            service.enterDefaultPhase();
            transformer = service.transformer();
            com.llamalad7.mixinextras.MixinExtrasBootstrap.init();
        }
        return transformer;
    }

    /** The mixin configs that the mods on the class path name in their descriptors. */
    private List<String> configs(boolean client) {
        List<String> configs = new ArrayList<>();
        String only = System.getProperty("host.loader", "");
        for (String text : only.isEmpty() || only.equals("fabric") ? texts("fabric.mod.json") : List.<String>of()) {
            var json = JsonParser.parseString(text).getAsJsonObject();
            for (JsonElement entry : json.has("mixins") ? json.getAsJsonArray("mixins") : new com.google.gson.JsonArray()) {
                if (entry.isJsonPrimitive()) {
                    configs.add(entry.getAsString());
                } else {
                    String environment = entry.getAsJsonObject().has("environment") ? entry.getAsJsonObject().get("environment").getAsString() : "*";
                    if (environment.equals("*") || environment.equals(client ? "client" : "server")) {
                        configs.add(entry.getAsJsonObject().get("config").getAsString());
                    }
                }
            }
        }
        for (String text : only.isEmpty() || only.equals("neoforge") ? texts("META-INF/neoforge.mods.toml") : List.<String>of()) {
            boolean inMixins = false;
            for (String line : text.split("\\R")) {
                if (line.trim().startsWith("[")) {
                    inMixins = line.trim().equals("[[mixins]]");
                }
                // Only a double-quoted config = "..." on its own line counts. TOML's single-quoted
                // literal strings, which NeoForge's own TOML parser reads, are skipped here.
                Matcher m = CONFIG.matcher(line);
                if (inMixins && m.find()) {
                    configs.add(m.group(1));
                }
            }
        }
        for (String text : only.isEmpty() || only.equals("forge") ? texts("META-INF/MANIFEST.MF") : List.<String>of()) {
            try {
                String names = new Manifest(new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getMainAttributes().getValue("MixinConfigs");
                for (String name : names == null ? new String[0] : names.split(",")) {
                    configs.add(name.trim());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return configs;
    }

    private List<String> texts(String name) {
        List<String> texts = new ArrayList<>();
        try {
            for (URL url : Collections.list(getParent().getResources(name))) {
                try (InputStream in = url.openStream()) {
                    texts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    private static boolean startsWithAny(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
