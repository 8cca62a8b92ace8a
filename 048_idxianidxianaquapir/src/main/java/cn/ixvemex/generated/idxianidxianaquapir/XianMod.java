/*
 * Bootstraps the mod. The constructor applies config migration, registers the common config file
 * and attaches each deferred registry to the mod event bus. It then initialises networking and
 * subscribes this instance to the mod bus, whose only handler adds the spell-power attribute to
 * entity types. Client-only setup is handed to DistExecutor so that it runs only on the client.
 */
package cn.ixvemex.generated.idxianidxianaquapir;

import cn.ixvemex.generated.idxianidxianaquapir.client.XianClient;
import cn.ixvemex.generated.idxianidxianaquapir.config.ConfigMigrator;
import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.network.XianNetwork;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianAttributes;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianBlocks;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEntities;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianItems;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSchools;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSounds;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSpells;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianTabs;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(XianMod.MODID)
public final class XianMod {
  public static final String MODID = "immortal_spells";

  /**
   * Builds a resource location in this mod's namespace; for example, id("barrier") gives
   * immortal_spells:barrier.
   */
  public static ResourceLocation id(String path) {
    return new ResourceLocation(MODID, path);
  }

  public XianMod() {
    // Called ahead of registerConfig, so whatever it changes is in place before the spec is bound
    // to the common file.
    ConfigMigrator.apply();
    ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, XianConfig.SPEC, MODID + "-common.toml");
    IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    XianSchools.SCHOOLS.register(modBus);
    XianSpells.SPELLS.register(modBus);
    XianItems.ITEMS.register(modBus);
    XianBlocks.BLOCKS.register(modBus);
    XianEntities.ENTITY_TYPES.register(modBus);
    XianEffects.EFFECTS.register(modBus);
    XianSounds.SOUNDS.register(modBus);
    XianAttributes.ATTRIBUTES.register(modBus);
    XianTabs.TABS.register(modBus);
    XianNetwork.init();
    // Without this call the @SubscribeEvent method below would never receive its event.
    modBus.register(this);
    // The method reference is resolved only on the client distribution, which keeps client classes
    // off a dedicated server.
    DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> XianClient::register);
  }

  @SubscribeEvent
  public void addEntityAttributes(EntityAttributeModificationEvent event) {
    // Every entity type listed in the event gets the spell-power attribute, not just players.
    event.getTypes().forEach(type -> event.add(type, XianAttributes.XIAN_SPELL_POWER.get()));
  }

}
