// Stand-in for Modular Golems' mod class: registers the humanoid, metal and dog golem entity types with
// their attributes, the equipment menu, and on the client the humanoid golem's renderer and the menu's screen.
package dev.xkmc.modulargolems.init;

import dev.xkmc.modulargolems.content.entity.dog.DogGolemEntity;
import dev.xkmc.modulargolems.content.entity.humanoid.HumanoidGolemEntity;
import dev.xkmc.modulargolems.content.entity.humanoid.HumanoidGolemRenderer;
import dev.xkmc.modulargolems.content.entity.metalgolem.MetalGolemEntity;
import dev.xkmc.modulargolems.content.menu.equipment.EquipmentsMenu;
import dev.xkmc.modulargolems.content.menu.equipment.EquipmentsScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("modulargolems")
public final class ModularGolems {
    public static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "modulargolems");
    public static final RegistryObject<EntityType<HumanoidGolemEntity>> HUMANOID = TYPES.register("humanoid_golem",
            () -> EntityType.Builder.of(HumanoidGolemEntity::new, MobCategory.MISC).sized(0.6F, 1.95F).build("humanoid_golem"));
    public static final RegistryObject<EntityType<MetalGolemEntity>> METAL = TYPES.register("metal_golem",
            () -> EntityType.Builder.of(MetalGolemEntity::new, MobCategory.MISC).sized(1.4F, 2.7F).build("metal_golem"));
    public static final RegistryObject<EntityType<DogGolemEntity>> DOG = TYPES.register("dog_golem",
            () -> EntityType.Builder.of(DogGolemEntity::new, MobCategory.MISC).sized(0.85F, 0.85F).build("dog_golem"));
    public static final MenuType<EquipmentsMenu> EQUIPMENTS = IForgeMenuType.create(EquipmentsMenu::fromNetwork);

    public ModularGolems(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        TYPES.register(bus);
        bus.addListener(ModularGolems::attributes);
        if (FMLEnvironment.dist.isClient()) {
            bus.addListener(ModularGolems::renderers);
            MenuScreens.register(EQUIPMENTS, EquipmentsScreen::new);
        }
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        for (RegistryObject<? extends EntityType<? extends Mob>> type : java.util.List.of(HUMANOID, METAL, DOG)) {
            event.put(type.get(), Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 100.0D).add(Attributes.ATTACK_DAMAGE, 6.0D)
                    .add(Attributes.ATTACK_SPEED).build());
        }
    }

    /**
     * Gives a renderer only to the humanoid golem; the Modular Golems mod also registers renderers
     * for its metal and dog golems.
     */
    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(HUMANOID.get(), HumanoidGolemRenderer::new);
    }
}
