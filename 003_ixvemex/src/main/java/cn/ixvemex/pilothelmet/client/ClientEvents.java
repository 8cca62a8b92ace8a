package cn.ixvemex.pilothelmet.client;

import cn.ixvemex.pilothelmet.ItemTacticalHelmet;
import cn.ixvemex.pilothelmet.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side logic — visor toggle key, unequip shortcut and player rendering hooks.
 *
 * <ul>
 *   <li>{@link #onClientTick} — consume visor key clicks and send a packet</li>
 *   <li>{@link #onMouse} — shift-right-click with an empty main hand to unequip the helmet</li>
 *   <li>{@link #onRenderPlayerPre} / {@link #onRenderPlayerPost} — hide the player
 *       model's head and hat while the visor is closed, then restore them after rendering</li>
 * </ul>
 */
public final class ClientEvents {

    private ClientEvents() {
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        // Take the click first so presses made while a screen is open or without the helmet are
        // dropped, not queued.
        if (!ModKeyBindings.TOGGLE_VISOR.consumeClick()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;

        ItemStack head = mc.player.getItemBySlot(EquipmentSlot.HEAD);
        // This client check only saves a useless packet; the server repeats it before acting.
        if (head.isEmpty() || !(head.getItem() instanceof ItemTacticalHelmet)) return;

        PacketDistributor.sendToServer(new ModNetwork.ToggleVisorPayload());
    }

    /** Shift + right-click with an empty main hand unequips. */
    public static void onMouse(InputEvent.MouseButton.Pre event) {
        // GLFW button 2 is the right mouse button; only the press is handled, not the release.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_2 || event.getAction() != GLFW.GLFW_PRESS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;
        if (!mc.player.isShiftKeyDown()) return;
        // An empty main hand keeps this from overriding normal shift-right-click item use.
        if (!mc.player.getMainHandItem().isEmpty()) return;

        ItemStack head = mc.player.getItemBySlot(EquipmentSlot.HEAD);
        if (head.isEmpty() || !(head.getItem() instanceof ItemTacticalHelmet)) return;

        PacketDistributor.sendToServer(new ModNetwork.UnequipHelmetPayload());
    }

    /**
     * Hides the head and hat of the player model while a helmet with a closed
     * visor is worn, so the helmet model takes their place.
     */
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        PlayerModel<AbstractClientPlayer> model =
                event.getRenderer().getModel();
        ItemStack head = event.getEntity().getItemBySlot(EquipmentSlot.HEAD);
        if (!head.isEmpty() && head.getItem() instanceof ItemTacticalHelmet) {
            // An open visor leaves the head showing, so the face stays visible behind it.
            if (!ItemTacticalHelmet.isVisorClosed(head)) {
                return;
            }
            // The model is shared by every player drawn with this renderer, so the Post handler
            // must undo this.
            model.head.visible = false;
            model.hat.visible = false;
        }
    }

    /** Re-shows the head and hat so they do not stay hidden for other renders. */
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        var renderer = event.getRenderer();
        PlayerModel<AbstractClientPlayer> model =
                renderer.getModel();
        // Reset unconditionally, so a player rendered next never inherits hidden parts.
        model.head.visible = true;
        model.hat.visible = true;
    }
}
