/*
 * Registers one creative tab in the monster_gear namespace under the title key
 * itemGroup.monster_gear. Its lambdas defer every ModItems lookup, and its contents are exactly
 * what ModItems.addToTab adds, in that order.
 */
package cn.ixvemex.generated.moda6681ff7;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@SuppressWarnings("null")
public final class ModTabs {
  public static final DeferredRegister<CreativeModeTab> TABS =
      DeferredRegister.create(Registries.f_279569_, "monster_gear");

  @SuppressWarnings("null")
  public static final RegistryObject<CreativeModeTab> MONSTER_GEAR_TAB =
    TABS.register("monster_gear_tab", () -> CreativeModeTab.builder()
      .m_257941_(Component.m_237115_("itemGroup.monster_gear"))
      .m_257737_(() -> new ItemStack(ModItems.MONSTER_ICHOR.get()))
      .m_257501_((parameters, output) -> {
        // The parameters argument is unused, and the listing lives entirely in ModItems.
        ModItems.addToTab(output);
      })
      .m_257652_());

  private ModTabs() {}
}
