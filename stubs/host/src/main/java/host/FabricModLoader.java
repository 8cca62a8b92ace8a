// Part of the stand-in host: loads Fabric mods (fabric.mod.json) as Fabric Loader does: calls the
// "main" entry points, then "client" or "server" ones; a mod's "modmenu" one makes its config screen.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import standin.GameEvents;
import standin.fabric.FabricHooks;

/**
 * Stands in for Fabric Loader: reads each fabric.mod.json, registers the mod ids, runs main then
 * client or server entry points, and fires item, tab and server-start events.
 */
final class FabricModLoader implements Loader {
    private final Map<String, JsonObject> entrypoints = new LinkedHashMap<>();

    @Override
    public boolean load(boolean client) {
        List<ModFile> files = ModFile.find("fabric.mod.json");
        Set<String> ids = new HashSet<>();
        for (ModFile file : files) {
            JsonObject json = JsonParser.parseString(file.text()).getAsJsonObject();
            ids.add(json.get("id").getAsString());
            if (json.has("entrypoints")) {
                entrypoints.put(json.get("id").getAsString(), json.getAsJsonObject("entrypoints"));
            }
        }
        FabricLoader.getInstance().setUp(Host.gameDir(), client ? EnvType.CLIENT : EnvType.SERVER, ids);
        for (ModFile file : files) {
            // a mod in a folder (the part's classes): its files are beside its descriptor
            if (file.url().getProtocol().equals("file")) {
                // Only mods in a folder get a root here, while Fabric Loader gives every mod, jar
                // or folder, its root paths.
                FabricLoader.getInstance().setRoot(file.modIds().get(0), Path.of(java.net.URI.create(file.url().toString())).getParent());
            }
        }
        for (Object entry : instances("main")) {
            ((ModInitializer) entry).onInitialize();
        }
        for (Object entry : instances(client ? "client" : "server")) {
            if (client) {
                ((ClientModInitializer) entry).onInitializeClient();
            } else {
                ((DedicatedServerModInitializer) entry).onInitializeServer();
            }
        }
        if (!files.isEmpty()) {
            GameEvents.LISTENERS.add(new FabricHooks());
        }
        return !files.isEmpty();
    }

    /** The items' default components are changed (DefaultItemComponentEvents); each creative tab's contents are built from its generator, then its modifyEntriesEvent and modifyOutputEvent fire. */
    @Override
    public void setup(boolean client) {
        net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents.MODIFY.invoker().modify(new net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents.ModifyContext() { });
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            BuiltInRegistries.CREATIVE_MODE_TAB.get(id).buildContents(new net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters());
            ItemGroupEvents.modifyEntriesEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)).invoker()
                .modifyEntries(new FabricItemGroupEntries(BuiltInRegistries.CREATIVE_MODE_TAB.get(id)));
            net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)).invoker()
                .modifyOutput(new FabricItemGroupEntries(BuiltInRegistries.CREATIVE_MODE_TAB.get(id)));
        }
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        // Fabric API fires this when the server's Commands are made, before SERVER_STARTING and
        // again on /reload, with the real environment rather than ALL.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), new CommandBuildContext(), Commands.CommandSelection.ALL);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    /** The mod's config screen over the parent, as Mod Menu's Config button makes it; null when it has none. */
    Screen configScreen(String modId, Screen parent) {
        JsonObject points = entrypoints.get(modId);
        if (points == null || !points.has("modmenu")) {
            return null;
        }
        return ((ModMenuApi) instance(points.getAsJsonArray("modmenu").get(0))).getModConfigScreenFactory().create(parent);
    }

    private List<Object> instances(String kind) {
        List<Object> instances = new ArrayList<>();
        for (JsonObject points : entrypoints.values()) {
            if (!points.has(kind)) {
                continue;
            }
            for (JsonElement element : points.getAsJsonArray(kind)) {
                instances.add(instance(element));
            }
        }
        return instances;
    }

    private static Object instance(JsonElement element) {
        // Only a class name with a no-argument constructor works here; an object's adapter is
        // ignored, and Fabric's Class::member values would fail.
        String name = element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString();
        try {
            return Class.forName(name, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entry point " + name, e);
        }
    }
}
