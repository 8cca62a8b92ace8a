// Part of the stand-in host: loads NeoForge mods (META-INF/neoforge.mods.toml) as FML does:
// constructs each @Mod class with what its constructor takes, registers @EventBusSubscriber
// classes, posts the mod bus events.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import standin.GameEvents;
import standin.neoforge.NeoForgeHooks;

final class NeoForgeLoader implements Loader {
    private final List<ModContainer> containers = new ArrayList<>();

    @Override
    public boolean load(boolean client) {
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        FMLEnvironment.dist = dist;
        List<ModFile> files = ModFile.find("META-INF/neoforge.mods.toml");
        FMLPaths.loadAbsolutePaths(Host.gameDir());
        // FML lists every mod before it constructs any, so a mod may ask whether another is loaded
        for (ModFile file : files) {
            for (String modId : file.modIds()) {
                ModContainer container = new ModContainer(modId, file.displayName(modId), file.version(modId), BusBuilder.builder().build());
                containers.add(container);
                net.neoforged.fml.ModList.get().add(container);
            }
        }
        for (ModFile file : files) {
            List<Class<?>> classes = file.classes();
            net.neoforged.fml.ModList.get().addScanData(new net.neoforged.neoforgespi.language.ModFileScanData(classes));
            for (String modId : file.modIds()) {
                if (client) {
                    Language.loadMod(NeoForgeLoader.class.getClassLoader(), modId);
                }
                ModContainer container = containers.stream().filter(c -> c.getModId().equals(modId)).findFirst().orElseThrow();
                IEventBus modBus = container.getEventBus();
                for (Class<?> type : classes) {
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(dist)) {
                        net.neoforged.fml.ModLoadingContext.get().setActiveContainer(container);
                        Host.construct(type, container, modBus, dist);
                        net.neoforged.fml.ModLoadingContext.get().setActiveContainer(null);
                    }
                }
                for (Class<?> type : classes) {
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                            && Arrays.asList(subscriber.value()).contains(dist)) {
                        (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                        // later NeoForge routes by event: a game bus subscriber's mod bus events reach it too
                        if (subscriber.bus() == EventBusSubscriber.Bus.GAME) {
                            modBus.register(type);
                        }
                    }
                }
            }
        }
        // the mods' configs loaded, each mod's bus hears of its own (ModConfigEvent.Loading)
        for (ModContainer container : containers) {
            container.loadedConfigs.forEach(config -> container.getEventBus().post(new net.neoforged.fml.event.config.ModConfigEvent.Loading(config)));
            container.loadedConfigs.clear();
        }
        if (!files.isEmpty()) {
            GameEvents.LISTENERS.add(new NeoForgeHooks());
        }
        return !files.isEmpty();
    }

    @Override
    public void setup(boolean client) {
        // a RegisterEvent for each registry, in the order they were made
        for (Registry<?> registry : MappedRegistry.all()) {
            postModBus(new RegisterEvent(registry.key(), registry));
        }
        postModBus(new net.neoforged.neoforge.event.ModifyDefaultComponentsEvent());
        postModBus(new net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent(net.minecraft.world.entity.ai.attributes.DefaultAttributes.SUPPLIERS));
        postModBus(new EntityAttributeModificationEvent());
        postModBus(new net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent());
        postModBus(new RegisterPayloadHandlersEvent());
        postModBus(new net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent());
        postModBus(new net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent());
        if (client) {
            postModBus(new net.neoforged.neoforge.client.event.RegisterShadersEvent(Minecraft.getInstance().getResourceManager()::getResource));
            postModBus(new net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent());
            postModBus(new net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
            postModBus(new net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent());
            postModBus(new RegisterKeyMappingsEvent());
            postModBus(new EntityRenderersEvent.RegisterLayerDefinitions());
            postModBus(new EntityRenderersEvent.RegisterRenderers());
            postModBus(new EntityRenderersEvent.AddLayers(net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap()));
            postModBus(new net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent());
            postModBus(new net.neoforged.neoforge.client.event.ModelEvent.RegisterAdditional());
            postModBus(new net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Item(Minecraft.getInstance().getItemColors()));
            postModBus(new net.neoforged.fml.event.lifecycle.FMLClientSetupEvent());
            postModBus(new RegisterGuiLayersEvent());
            postModBus(new net.neoforged.neoforge.client.event.RegisterMenuScreensEvent());
            // the client loads its resources: each reload listener registered here runs once
            postModBus(new net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent()).getListeners()
                .forEach(l -> l.onReload(Minecraft.getInstance().getResourceManager(), net.minecraft.util.profiling.ProfilerFiller.EMPTY));
        }
        // 1.21's data-driven enchantments: each mod's files into the registry before the tabs read them (part 090)
        containers.forEach(c -> DataEnchantments.load(c.getModId()));
        // and each mod's entity type tags (data/<mod id>/tags/entity_type; part 090's faction)
        containers.forEach(c -> DataEnchantments.jsonFiles(c.getModId(), "tags/entity_type", (id, json) -> json.getAsJsonArray("values").forEach(v ->
            net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(net.minecraft.resources.ResourceLocation.parse(v.getAsString())).ifPresent(type ->
                type.bindTag(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE, id))))));
        // and structure tags (tags/worldgen/structure; part 090's fortress and garrison): a structure a tag names stands in the
        // registry (vanilla's, or the mod's data structure) as a plain one, which newchunk can place by its id
        var structures = (net.minecraft.core.MappedRegistry<net.minecraft.world.level.levelgen.structure.Structure>) net.minecraft.core.RegistryAccess.INSTANCE.registryOrThrow(Registries.STRUCTURE);
        containers.forEach(c -> DataEnchantments.jsonFiles(c.getModId(), "tags/worldgen/structure", (id, json) -> json.getAsJsonArray("values").forEach(v -> {
            ResourceLocation member = ResourceLocation.parse(v.getAsString());
            if (!structures.containsKey(member)) structures.register(member, new net.minecraft.world.level.levelgen.structure.Structure() { });
            structures.get(member).tags.add(net.minecraft.tags.TagKey.create(Registries.STRUCTURE, id));
        })));
        // then each creative tab's contents are built: its generator, then the event
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            BuiltInRegistries.CREATIVE_MODE_TAB.get(id).buildContents(new CreativeModeTab.ItemDisplayParameters());
            postModBus(new BuildCreativeModeTabContentsEvent(BuiltInRegistries.CREATIVE_MODE_TAB.get(id),
                ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
        }
        if (client) {
            postModBus(new RegisterKeyMappingsEvent());
            net.neoforged.neoforge.client.ClientCommandHandler.init();
        }
    }

    /** The mod's config screen over the parent, as the mods list's Config button opens it; null when it has none. */
    Screen configScreen(String modId, Screen parent) {
        return containers.stream().filter(c -> c.getModId().equals(modId)).findFirst()
            .flatMap(c -> c.getCustomExtension(IConfigScreenFactory.class).map(factory -> factory.createScreen(c, parent))).orElse(null);
    }

    /** Posts the event on every mod's bus, as FML's ModLoader.postEvent does. */
    private <E extends Event> E postModBus(E event) {
        containers.forEach(c -> c.getEventBus().post(event));
        return event;
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.RegisterCommandsEvent(server.getCommands().getDispatcher(),
            net.minecraft.commands.Commands.CommandSelection.ALL, new net.minecraft.commands.CommandBuildContext()));
        // the server's data packs load: each reload listener a mod adds reads them
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.AddReloadListenerEvent()).getListeners()
            .forEach(listener -> listener.onReload(new net.minecraft.server.packs.resources.ResourceManager(),
                net.minecraft.util.profiling.ProfilerFiller.EMPTY));
    }
}
