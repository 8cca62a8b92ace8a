/*
 * Registers the Nailong beast's entity type, its spawn egg and four custom ranged attributes
 * through Forge deferred registers, and hooks the attribute-creation and creative-tab events.
 * register must be given the bus before registration runs, because the RegistryObject fields
 * resolve only afterwards. For that reason BEAST, EGG and the attributes are read lazily inside
 * suppliers and listeners.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class NailongContent {

  /**
   * Namespace for all three registers and part of every attribute translation key.
   */
  private static final String ID = "boss_boss_1_png_boss_bos";

  private static final DeferredRegister<EntityType<?>> ENTITIES =
      DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ID);
  private static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(ForgeRegistries.ITEMS, ID);
  private static final DeferredRegister<Attribute>
      ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, ID);

  public static final RegistryObject<Attribute> HEALTH =
      attribute("nailong_max_health", 2_000.0D, 1_000_000.0D);

  public static final RegistryObject<Attribute> ARMOR =
      attribute("nailong_armor", 111.0D, 10_000.0D);

  /**
   * For both knockback attributes the initial value equals the maximum.
   */
  public static final RegistryObject<Attribute> KNOCKBACK =
      attribute("nailong_knockback_resistance", 255.0D, 255.0D);

  public static final RegistryObject<Attribute>
      EXPLOSION_KNOCKBACK =
          attribute("nailong_explosion_knockback_resistance", 255.0D, 255.0D);

  /**
   * The supplier defers building the type until the entity registry fires, so BEAST.get() is valid
   * only after that.
   */
  public static final RegistryObject<EntityType<NailongBeast>> BEAST =
      ENTITIES.register(
          "nailong_huhushi",
          () ->
              EntityType.Builder.<NailongBeast>m_20704_(NailongBeast::new, MobCategory.CREATURE)
                  .m_20699_(9.2F, 10.2F)
                  .m_20719_()
                  .m_20702_(12)
                  .m_20717_(1)
                  .m_20712_("nailong_huhushi"));

  /**
   * The egg receives the BEAST RegistryObject rather than the type, so it can be built without
   * resolving the entity type first.
   */
  public static final RegistryObject<Item> EGG =
      ITEMS.register(
          "nailong_huhushi_spawn_egg",
          () ->
              new NailongSpawnEggItem(
                  BEAST, 0xFFE849, 0xFFF8DC, new Item.Properties()));

  /**
   * Builds a ranged attribute with minimum 0, the given initial value and maximum. For example,
   * "nailong_armor" gets the key "attribute.name.boss_boss_1_png_boss_bos.nailong_armor".
   */
  private static RegistryObject<Attribute> attribute(
      String name, double initial, double max) {
    return ATTRIBUTES.register(
        name,
        () ->
            new RangedAttribute(
                    "attribute.name." + ID + "." + name, initial, 0.0D, max)
                .m_22084_(true));
  }

  /**
   * Each deferred register attaches to the bus before the listeners are added.
   */
  public static void register(IEventBus bus) {
    ENTITIES.register(bus);
    ITEMS.register(bus);
    ATTRIBUTES.register(bus);
    bus.addListener(NailongContent::attributes);
    bus.addListener(NailongContent::creative);
  }

  private static void attributes(EntityAttributeCreationEvent event) {
    // Pairs the beast type with the attribute set built by NailongBeast.createAttributes.
    event.put(BEAST.get(), NailongBeast.createAttributes().m_22265_());
  }

  private static void creative(
      BuildCreativeModeTabContentsEvent event) {
    // The egg is added to one tab only; other tab events are ignored.
    if (event.getTabKey().equals(CreativeModeTabs.f_256731_)) {
      event.m_246326_(EGG.get());
    }
  }

  private NailongContent() {
  }
}
