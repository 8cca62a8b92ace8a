package cn.ixvemex.generated.moda6681ff7;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The mod's start: puts the three deferred registers on the mod bus. */
@Mod("monster_gear")
public final class MonsterGear {
  public MonsterGear() {
    // Each deferred register must be attached to the mod bus here, during construction, so its
    // entries exist when registration runs.
    IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
    ModItems.ITEMS.register(bus);
    ModEffects.EFFECTS.register(bus);
    ModTabs.TABS.register(bus);
  }
}
