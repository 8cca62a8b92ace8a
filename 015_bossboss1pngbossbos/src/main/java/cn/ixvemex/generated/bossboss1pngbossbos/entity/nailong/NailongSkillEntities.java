/*
 * Registers the boss's seven skill entity types with Forge under the mod id, through one deferred
 * register. Each type is a MISC entity built with its own box size and tracking range. The
 * register is hooked to the mod event bus when the class first initializes, and that has to happen
 * before any spawn method calls get on these entries.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NailongSkillEntities {

    /**
     * Holds the entries until the mod event bus fires the registry event.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "boss_boss_1_png_boss_bos");

    /**
     * The box is 0.9 wide and high, with client tracking range 12 and an update every tick, plus
     * two flags set on every entry here; the other entries differ only in box (breath 1.4, orb
     * 0.8, golden dragon 2.4) and in range, which is 16 for all but breath.
     */
    public static final RegistryObject<EntityType<NailongShieldEntity>> SHIELD = ENTITIES.register("nailong_shield", () -> EntityType.Builder.<NailongShieldEntity>m_20704_(NailongShieldEntity::new, MobCategory.MISC).m_20699_(0.9F, 0.9F).m_20702_(12).m_20717_(1).m_20716_().m_20719_().m_20712_("nailong_shield"));

    public static final RegistryObject<EntityType<NailongBreathEntity>> BREATH = ENTITIES.register("nailong_breath", () -> EntityType.Builder.<NailongBreathEntity>m_20704_(NailongBreathEntity::new, MobCategory.MISC).m_20699_(1.4F, 1.4F).m_20702_(12).m_20717_(1).m_20716_().m_20719_().m_20712_("nailong_breath"));

    public static final RegistryObject<EntityType<NailongQuakeEntity>> QUAKE = ENTITIES.register("nailong_quake", () -> EntityType.Builder.<NailongQuakeEntity>m_20704_(NailongQuakeEntity::new, MobCategory.MISC).m_20699_(0.9F, 0.9F).m_20702_(16).m_20717_(1).m_20716_().m_20719_().m_20712_("nailong_quake"));

    public static final RegistryObject<EntityType<NailongPalmEntity>> PALM = ENTITIES.register("nailong_palm", () -> EntityType.Builder.<NailongPalmEntity>m_20704_(NailongPalmEntity::new, MobCategory.MISC).m_20699_(0.9F, 0.9F).m_20702_(16).m_20717_(1).m_20716_().m_20719_().m_20712_("nailong_palm"));

    public static final RegistryObject<EntityType<NailongRoarEntity>> ROAR = ENTITIES.register("nailong_roar", () -> EntityType.Builder.<NailongRoarEntity>m_20704_(NailongRoarEntity::new, MobCategory.MISC).m_20699_(0.9F, 0.9F).m_20702_(16).m_20717_(1).m_20716_().m_20719_().m_20712_("nailong_roar"));

    public static final RegistryObject<EntityType<NailongOrbEntity>> ORB = ENTITIES.register("nailong_orb", () -> EntityType.Builder.<NailongOrbEntity>m_20704_(NailongOrbEntity::new, MobCategory.MISC).m_20699_(0.8F, 0.8F).m_20702_(16).m_20717_(1).m_20716_().m_20719_().m_20712_("nailong_orb"));

    public static final RegistryObject<EntityType<GoldenDragonEntity>> GOLDEN_DRAGON = ENTITIES.register("golden_dragon", () -> EntityType.Builder.<GoldenDragonEntity>m_20704_(GoldenDragonEntity::new, MobCategory.MISC).m_20699_(2.4F, 2.4F).m_20702_(16).m_20717_(1).m_20716_().m_20719_().m_20712_("golden_dragon"));

    static {
        // Runs once at class initialization and attaches the register to the mod event bus, so the
        // types above get registered.
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    private NailongSkillEntities() {
    }

    /**
     * Empty handler; no common setup work is done here.
     */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
    }
}
