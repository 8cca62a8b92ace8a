package cn.ixvemex.generated.modid2324worseexpe;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The single creative tab the mod puts its items in.
 */
public final class ModTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "worse_experience");

    /**
     * Builds the creative tab lazily: the item holders are read inside lambdas, so they are only
     * resolved after item registration, when the tab is built or shown.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.worse_experience.main"))
                    .icon(() -> new ItemStack(ModItems.MEDICAL_KIT.get()))
                    .displayItems((parameters, output) -> {
                        // Items appear in the order they are accepted, and an item left out of
                        // this list is not shown in the tab.
                        output.accept(new ItemStack(ModItems.VOMIT.get()));
                        output.accept(new ItemStack(ModItems.MEDICAL_KIT.get()));
                        output.accept(new ItemStack(ModItems.ENDER_TUNER.get()));
                    })
                    .build());

    private ModTabs() {
    }
}
