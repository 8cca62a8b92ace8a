/*
 * Registers one creative tab for the mod's namespace through a deferred register. The tab's title
 * comes from a translation key, and both its icon and its contents are the potion notes item.
 */
package cn.ixvemex.generated.mod784b7127;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.f_279569_, "mod_784b7127");

    public static final RegistryObject<CreativeModeTab> POTION_NOTES_TAB =
        TABS.register("potion_notes_tab", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.mod_784b7127"))
            .m_257737_(() -> new ItemStack((ItemLike) ModItems.POTION_NOTES.get()))
            .m_257501_((params, output) -> output.m_246326_((ItemLike) ModItems.POTION_NOTES.get()))
            .m_257652_());

    private ModCreativeTabs() {
    }
}
