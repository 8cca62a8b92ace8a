/*
 * Turns each OpenSurgeryScreenEvent into a newly built surgery screen that carries the event's
 * energy, maximum energy and implanted values.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client;

import cn.lanvovik.portal_gun_mod_1785071291.event.OpenSurgeryScreenEvent;
import cn.lanvovik.portal_gun_mod_1785071291.gui.SurgeryScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/** Handles OpenSurgeryScreenEvent on the client and opens the SurgeryScreen. */
@EventBusSubscriber(modid = "generated_mod", value = Dist.CLIENT)
public class ClientSurgeryScreenHandler {

    @SubscribeEvent
    public static void onOpenSurgeryScreen(OpenSurgeryScreenEvent event) {
        // setScreen replaces whatever screen is open, so a second event discards the earlier
        // surgery screen.
        Minecraft.getInstance().setScreen(
                new SurgeryScreen(event.energy(), event.maxEnergy(), event.implanted()));
    }
}
