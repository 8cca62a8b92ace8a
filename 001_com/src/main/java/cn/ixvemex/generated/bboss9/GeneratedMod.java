/*
 * Registers one custom attribute, one monster entity type, a sigil item and a spawn egg through
 * three deferred registers, which the constructor attaches to the mod event bus. The constructor
 * also subscribes a handler that supplies the entity's attribute table when the attribute creation
 * event fires. That handler tries the entity's own attribute builder first and falls back to a
 * plain monster table if building it throws, so the entity type always receives a table.
 */
package cn.ixvemex.generated.bboss9;

import com.brisarel.DescribedSpawnEggItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.LoggerFactory;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "b_boss_9";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, MOD_ID);
    /**
     * The vanilla RangedAttribute arguments are the translation key, a default of 1200, and the
     * bounds 1 and 1,000,000 that any value is clamped to.
     */
    public static final RegistryObject<Attribute> COSMIC_HEALTH = ATTRIBUTES.register("cosmic_health", () -> new RangedAttribute("attribute." + MOD_ID + ".cosmic_health", 1200.0, 1.0, 1000000.0).m_22084_(true));
    public static final RegistryObject<EntityType<BlackSunEntity>> BLACK_SUN = ENTITIES.register("black_sun", () -> EntityType.Builder.m_20704_(BlackSunEntity::new, MobCategory.MONSTER).m_20699_(3.0F, 3.0F).m_20719_().m_20702_(96).m_20717_(1).m_20712_(MOD_ID + ":black_sun"));
    public static final RegistryObject<Item> SIGIL = ITEMS.register("eclipse_sigil", () -> new EclipseSigilItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> EGG = ITEMS.register("black_sun_spawn_egg", () -> new DescribedSpawnEggItem(BLACK_SUN, 0x080811, 0xaa66ff, new Item.Properties(), "item." + MOD_ID + ".black_sun_spawn_egg.desc"));
    public GeneratedMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Each deferred register adds its entries only once it is attached to the mod bus; an
        // unattached register's RegistryObjects would have no value to return.
        ATTRIBUTES.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        // Without this listener the entity type would have no attribute table.
        bus.addListener(this::attributes);
    }
    /**
     * Runs on the mod bus after registration, so BLACK_SUN.get() is already resolved here.
     */
    private void attributes(final EntityAttributeCreationEvent event) {
        try {
            event.put(BLACK_SUN.get(), BlackSunEntity.attributes().m_22265_());
        } catch (Throwable t) {
            // Fall back to a vanilla-only attribute set so the entity still loads
            LoggerFactory.getLogger(MOD_ID).error("[{}] 构造属性表时炸了 ✗ 退回【只有原版属性】的版本", MOD_ID, t);
            // Starts from the base monster builder and overrides a single attribute to 1200, the
            // same figure as the cosmic attribute's default.
            event.put(BLACK_SUN.get(), Monster.m_33035_().m_22268_(Attributes.f_22276_, 1200.0).m_22265_());
        }
    }
}
