/*
 * Registers one creative tab through a deferred register that GeneratedMod attaches to the mod
 * bus. The tab's icon and its only listed item are both the king badge.
 */
package cn.ixvemex.generated.emeraldfinance.market;

import cn.ixvemex.generated.emeraldfinance.GeneratedMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, GeneratedMod.MOD_ID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.emerald_finance"))
                    .icon(() -> new ItemStack(ModItems.KING_BADGE.get()))
                    .displayItems((params, output) -> output.accept(ModItems.KING_BADGE.get()))
                    .build());

    private ModCreativeTabs() {}
}
