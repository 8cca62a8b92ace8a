/*
 * Adds the star_fall item to the vanilla ingredients creative tab when that tab's contents are
 * built; it matches the tab by its key and ignores all other tabs.
 */
package cn.ixvemex.generated.curiosapicuriosa08a2;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ModItems {

    private static final ResourceLocation INGREDIENTS_TAB =
            new ResourceLocation("minecraft", "ingredients");

    @SubscribeEvent
    public void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().m_135782_().equals(INGREDIENTS_TAB)) {
            event.accept(GeneratedMod.STAR_FALL);
        }
    }
}
