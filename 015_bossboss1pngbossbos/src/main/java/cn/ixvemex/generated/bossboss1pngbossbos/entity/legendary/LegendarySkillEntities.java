/*
 * Registers the six skill entity types with Forge through one deferred register bound to this
 * mod's id. Each entry pairs a registry name with the entity class constructor, all in the MISC
 * category. The static block hooks the register onto the mod event bus when the class initialises.
 * Because it comes after the field initializers, every entry is already queued by then. Code such
 * as VoidCrystalFieldEntity.spawn reads the types through RegistryObject.get(), which only works
 * once registration has run.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 传奇凋零技能自定义实体注册。
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LegendarySkillEntities {

    /**
     * This single register is shared by every entity type below and uses the same mod id string as
     * the annotation.
     */
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "boss_boss_1_png_boss_bos");

    private LegendarySkillEntities() {
    }

    /**
     * Unlike the other entries, the first builder call here gets 4.7 for both arguments instead of
     * 0.9 or 0.1.
     */
    public static final RegistryObject<EntityType<AnnihilationSkullEntity>> ANNIHILATION_SKULL =
            ENTITY_TYPES.register("annihilation_skull", () -> EntityType.Builder.<AnnihilationSkullEntity>m_20704_(
                            AnnihilationSkullEntity::new, MobCategory.MISC)
                    .m_20699_(4.7F, 4.7F)
                    .m_20702_(10).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("annihilation_skull"));

    public static final RegistryObject<EntityType<WitherVortexEntity>> WITHER_VORTEX =
            ENTITY_TYPES.register("wither_vortex", () -> EntityType.Builder.<WitherVortexEntity>m_20704_(
                            WitherVortexEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F).m_20702_(10).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("wither_vortex"));

    public static final RegistryObject<EntityType<BlackHoleEntity>> BLACK_HOLE =
            ENTITY_TYPES.register("collapse_black_hole", () -> EntityType.Builder.<BlackHoleEntity>m_20704_(
                            BlackHoleEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F).m_20702_(10).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("collapse_black_hole"));

    /**
     * Differs from its neighbours only in passing 5 instead of 1 to the third builder call.
     */
    public static final RegistryObject<EntityType<VoidCrystalFieldEntity>> CRYSTAL_FIELD =
            ENTITY_TYPES.register("void_crystal_field", () -> EntityType.Builder.<VoidCrystalFieldEntity>m_20704_(
                            VoidCrystalFieldEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F).m_20702_(10).m_20717_(5).m_20716_().m_20719_()
                    .m_20712_("void_crystal_field"));

    public static final RegistryObject<EntityType<VoidErosionEntity>> EROSION_FIELD =
            ENTITY_TYPES.register("void_erosion_field", () -> EntityType.Builder.<VoidErosionEntity>m_20704_(
                            VoidErosionEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F).m_20702_(10).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("void_erosion_field"));

    /**
     * Gets the smallest values in the first builder call, and 16 instead of 10 in the second.
     */
    public static final RegistryObject<EntityType<BombingBarrierEntity>> BOMBING_BARRIER =
            ENTITY_TYPES.register("bombing_barrier", () -> EntityType.Builder.<BombingBarrierEntity>m_20704_(
                            BombingBarrierEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20702_(16).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("bombing_barrier"));

    static {
        // Runs once, when the class is first initialised. It binds the register to the mod event
        // bus so the queued types are added during registry events.
        ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
    }
}
