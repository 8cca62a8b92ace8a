/*
 * Passes the navigation data from each PortalNavDataEvent, a death location and a player list, to
 * the coordinate screen if one is open; when no screen is open, the data is dropped.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client;

import cn.lanvovik.portal_gun_mod_1785071291.event.PortalNavDataEvent;
import cn.lanvovik.portal_gun_mod_1785071291.gui.CoordinateScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "generated_mod", value = Dist.CLIENT)
public class ClientCoordinateNavHandler {

    @SubscribeEvent
    public static void onPortalNavData(PortalNavDataEvent event) {
        CoordinateScreen screen = CoordinateScreen.getOpenInstance();
        if (screen != null) {
            screen.applyNavData(event.deathLocation(), event.players());
        }
    }
}
