/*
 * Hides the player model's own head and hat just before a player wearing the villager module
 * helmet is rendered, and makes the head visible again once that player's render finishes.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.item.ModItems;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "villager_vehicle", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class VillagerHelmetClientEvents {
    private VillagerHelmetClientEvents() {
    }

    @SubscribeEvent
    public static void hidePlayerHead(RenderPlayerEvent.Pre event) {
        if (!event.getEntity().getItemBySlot(EquipmentSlot.HEAD).is(ModItems.VILLAGER_MODULE_HELMET.get())) {
            return;
        }
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        model.head.visible = false;
        model.hat.visible = false;
    }

    @SubscribeEvent
    public static void restorePlayerHead(RenderPlayerEvent.Post event) {
        // Runs after every player render, helmet or not, so a head hidden for one player is not
        // still hidden when the same renderer's model draws the next player.
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        model.head.visible = true;
    }
}
