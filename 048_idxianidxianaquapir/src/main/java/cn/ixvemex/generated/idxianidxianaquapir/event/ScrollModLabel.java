/*
 * Replaces the mod name shown on scrolls from immortal_spells with the
 * ui.immortal_spells.mod_label text coloured aqua, leaving null events and other mod ids
 * unchanged.
 */
package cn.ixvemex.generated.idxianidxianaquapir.event;

import io.redspace.ironsspellbooks.api.events.CustomizeScrollModNameEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "immortal_spells")
public final class ScrollModLabel {

    private ScrollModLabel() {
    }

    @SubscribeEvent
    public static void onScrollModName(CustomizeScrollModNameEvent event) {
        if (event == null || !"immortal_spells".equals(event.getModId())) {
            return;
        }
        event.setModName(Component.m_237115_("ui.immortal_spells.mod_label")
            .m_130940_(ChatFormatting.AQUA));
    }
}
