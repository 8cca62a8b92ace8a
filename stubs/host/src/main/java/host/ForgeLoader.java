// Part of the stand-in host: loads Forge mods (META-INF/mods.toml) as FML does: constructs each
// @Mod class with its mod event bus, registers @Mod.EventBusSubscriber classes, posts the events.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;
import standin.GameEvents;
import standin.forge.ForgeHooks;

final class ForgeLoader implements Loader {
    private final List<IEventBus> modBuses = new ArrayList<>();
    private final List<String> modIds = new ArrayList<>();

    @Override
    public boolean load(boolean client) {
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        net.minecraftforge.fml.loading.FMLEnvironment.dist = dist;
        List<ModFile> files = ModFile.find("META-INF/mods.toml");
        FMLPaths.loadAbsolutePaths(Host.gameDir());
        net.minecraftforge.fml.loading.FMLEnvironment.dist = dist;
        // every mod is in the mod list before the first is constructed, as FML has them
        for (ModFile file : files) {
            for (String modId : file.modIds()) {
                ModList.get().add(new ModContainer(modId, file.displayName(modId)));
            }
        }
        for (ModFile file : files) {
            List<Class<?>> classes = file.classes();
            ModList.get().addScanData(new net.minecraftforge.forgespi.language.ModFileScanData(classes));
            for (String modId : file.modIds()) {
                IEventBus modBus = BusBuilder.builder().build();
                modBuses.add(modBus);
                modIds.add(modId);
                ModList.get().add(new ModContainer(modId, file.displayName(modId), file.version(modId)));
                FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, modBus);
                FMLJavaModLoadingContext.setCurrent(context);
                for (Class<?> type : classes) {
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) {
                        Host.construct(type, context, modBus, dist);
                    }
                }
                ModLoadingContext.get().takeLoaded().forEach(config -> modBus.post(new ModConfigEvent.Loading(config)));
                for (Class<?> type : classes) {
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                            && Arrays.asList(subscriber.value()).contains(dist)) {
                        // FML loads the class initialised (Class.forName(name, true, loader)): a static
                        // block runs now, while this mod's loading context is current (015)
                        try {
                            Class.forName(type.getName(), true, type.getClassLoader());
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                        (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                    }
                }
                FMLJavaModLoadingContext.setCurrent(null);
            }
        }
        if (!files.isEmpty()) {
            GameEvents.LISTENERS.add(new ForgeHooks());
        }
        return !files.isEmpty();
    }

    @Override
    public void setup(boolean client) {
        // Forge's own registries (ForgeRegistries.Keys) are made first, as FML does
        net.minecraftforge.registries.ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS.location();
        // a RegisterEvent for each registry, in the order they were made
        for (Registry<?> registry : MappedRegistry.all()) {
            postModBus(new RegisterEvent(registry.key(), registry));
        }
        postModBus(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        postModBus(new net.minecraftforge.event.entity.EntityAttributeModificationEvent(DefaultAttributes.SUPPLIERS));
        postModBus(new net.minecraftforge.event.entity.SpawnPlacementRegisterEvent());
        // then the tabs' contents are built from their generators
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
        }
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            // Forge posts this from within a tab's content build, each time the tabs rebuild, as
            // on joining a world; here it is posted once per tab at setup, after the generator
            // ran.
            postModBus(new BuildCreativeModeTabContentsEvent(BuiltInRegistries.CREATIVE_MODE_TAB.get(id),
                ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
        }
        // Posted on each bus in turn on this thread, while FML dispatches this parallel event to
        // the mods on worker threads.
        postModBus(new net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent());
        if (client) {
            postModBus(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
            postModBus(new EntityRenderersEvent.RegisterLayerDefinitions());
            postModBus(new EntityRenderersEvent.RegisterRenderers(Minecraft.getInstance().getEntityRenderDispatcher()));
            java.util.Map<String, net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?>> skins = new java.util.LinkedHashMap<>();
            Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap().forEach((model, renderer) ->
                skins.put(model == net.minecraft.client.resources.PlayerSkin.Model.SLIM ? "slim" : "default", (net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?>) renderer));
            postModBus(new EntityRenderersEvent.AddLayers(skins, Minecraft.getInstance().getEntityModels()));
            postModBus(new net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent());
            postModBus(new FMLClientSetupEvent());
            postModBus(new net.minecraftforge.client.event.RegisterKeyMappingsEvent());
            for (int i = 0; i < modBuses.size(); i++) {
                modBuses.get(i).post(new net.minecraftforge.client.event.RegisterGuiOverlaysEvent(modIds.get(i)));
            }
            postModBus(new net.minecraftforge.client.event.ModelEvent.RegisterAdditional());
            // the client loads its resources: each reload listener registered here runs once
            var reloadListeners = new net.minecraftforge.client.event.RegisterClientReloadListenersEvent();
            postModBus(reloadListeners);
            reloadListeners.getListeners().forEach(l -> l.onReload(Minecraft.getInstance().getResourceManager(), net.minecraft.util.profiling.ProfilerFiller.EMPTY));
            ClientCommandHandler.init();
        }
        postModBus(new net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent());
    }

    /** The mod's config screen over the parent, as the mods list's Config button opens it; null when it has none. */
    net.minecraft.client.gui.screens.Screen configScreen(String modId, net.minecraft.client.gui.screens.Screen parent) {
        return ModList.get().getModContainerById(modId).flatMap(c -> net.minecraftforge.client.ConfigScreenHandler.getScreenFactoryFor(c.getModInfo()))
            .map(factory -> factory.apply(Minecraft.getInstance(), parent)).orElse(null);
    }

    /** Posts the event on every mod's bus, as FML's ModLoader.postEvent does. */
    private void postModBus(Event event) {
        modBuses.forEach(bus -> bus.post(event));
    }

    /** Another mod's handler that cancels every BreakSpeed event, at high priority. */
    static void denyDigging() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, PlayerEvent.BreakSpeed.class, event -> event.setCanceled(true));
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        // the server's data (its tags among it) is loaded before the server starts
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TagsUpdatedEvent(net.minecraftforge.event.TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD, false));
        net.minecraftforge.server.ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        // Forge posts this when the server's Commands are made, before the server starts and again
        // on /reload, with the server's environment rather than ALL.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(),
            net.minecraft.commands.Commands.CommandSelection.ALL, new net.minecraft.commands.CommandBuildContext()));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStartingEvent(server));
        // the server's data packs load: each reload listener a mod adds reads them (part 063)
        net.minecraftforge.event.AddReloadListenerEvent reload = new net.minecraftforge.event.AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        reload.getListeners().forEach(listener -> listener.onReload(new net.minecraft.server.packs.resources.ResourceManager(),
            net.minecraft.util.profiling.ProfilerFiller.EMPTY));
        // part 091: the mods' 1.20 recipe files (data/<mod id>/recipes) whose type names a registered serializer;
        // one that does not parse is left out, as the game logs and skips it
        List<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes = new ArrayList<>();
        modIds.forEach(modId -> DataEnchantments.jsonFiles(modId, "recipes", (id, json) -> {
            var serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
            try {
                if (serializer != null) recipes.add(new net.minecraft.world.item.crafting.RecipeHolder<>(id, serializer.fromJson(id, json)));
            } catch (RuntimeException e) {
                System.err.println("Recipe " + id + " left out: " + e);
            }
        }));
        if (!recipes.isEmpty()) server.getRecipeManager().replaceRecipes(recipes);
    }
}
