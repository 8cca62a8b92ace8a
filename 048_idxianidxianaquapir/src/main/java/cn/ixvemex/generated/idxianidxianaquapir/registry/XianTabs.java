/*
 * Registers one creative-mode tab under "immortal_spells" whose icon and contents come from
 * XianItems; both are supplied as lambdas, so the items are looked up only when the tab is built
 * or shown, after item registration.
 */
package cn.ixvemex.generated.idxianidxianaquapir.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class XianTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "immortal_spells");

    public static final RegistryObject<CreativeModeTab> XIAN_TAB =
            TABS.register(
                    "xian",
                    () -> new CreativeModeTab.Builder(CreativeModeTab.Row.TOP, 0)
                            .m_257941_(net.minecraft.network.chat.Component.m_237115_("itemGroup.immortal_spells.main"))
                            .m_257737_(() -> new ItemStack(XianItems.XIAN_CRYSTAL.get()))
                            .m_257501_((CreativeModeTab.ItemDisplayParameters params, CreativeModeTab.Output output) -> {
                                // Lists the four items in this fixed order; an item added to
                                // XianItems appears in the tab only if it is also added here.
                                output.m_246326_(XianItems.XIAN_CRYSTAL.get());
                                output.m_246326_(XianItems.XIAN_SPELL_BOOK.get());
                                output.m_246326_(XianItems.XIAN_INGOT.get());
                                output.m_246326_(XianItems.XIAN_ORE_ITEM.get());
                            })
                            .m_257652_()
            );

}
