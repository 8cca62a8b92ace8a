/*
 * Draws a column of status panels at the left edge of the screen, starting near the vertical
 * middle, every time the chat overlay is drawn while the local player rides a
 * VillagerVehicleEntity. Each panel is a dark translucent box holding a coloured status line above
 * a key hint line. The hover, UFO beam and propeller panels appear only when the vehicle has that
 * feature, and a camera distance panel always comes last. A running y value moves down 30 pixels
 * after each drawn panel, so later panels stack under earlier ones without overlapping.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.VillagerVehicleClientConfig;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.util.Msg;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

@EventBusSubscriber(modid = "villager_vehicle", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class VehicleHudClientEvents {
    private VehicleHudClientEvents() {
    }

    @SubscribeEvent
    public static void renderHoverStatus(CustomizeGuiOverlayEvent.Chat event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Draws nothing when there is no player or world, when any screen is open, when the GUI is
        // hidden or the debug screen is showing, or when the player's vehicle is not a
        // VillagerVehicleEntity; the pattern binds vehicle only once every check has passed.
        if (minecraft.player == null
                || minecraft.level == null
                || minecraft.screen != null
                || minecraft.options.hideGui
                || minecraft.getDebugOverlay().showDebugScreen()
                || !(minecraft.player.getVehicle() instanceof VillagerVehicleEntity vehicle)) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.font;
        int x = 4;
        // The first panel's text starts 11 pixels above the vertical centre, e.g. a GUI height of
        // 240 gives y = 109.
        int y = graphics.guiHeight() / 2 - 11;

        if (vehicle.isFlying()) {
            boolean hovering = vehicle.isHovering();
            // copy() yields a mutable component that withStyle can colour: green when hovering,
            // gray otherwise.
            Component status = (hovering ? Msg.of("hud.hover_on") : Msg.of("hud.hover_off"))
                    .copy()
                    .withStyle(hovering ? ChatFormatting.GREEN : ChatFormatting.GRAY);
            Component hint = Msg.of("hud.hover_toggle_hint",
                    ModKeyMappings.TOGGLE_HOVER.getKey().getDisplayName());
            // The box is as wide as the wider of the two lines. It spans x-2 to x+width+3 and y-3
            // to y+26, covering both text rows at y and y+11, and 0xB0000000 is black with alpha
            // 0xB0.
            int textWidth = Math.max(font.width(status), font.width(hint));
            graphics.fill(x - 2, y - 3, x + textWidth + 3, y + 26, 0xB0000000);
            graphics.drawString(font, status, x, y, 0xFFFFFFFF);
            graphics.drawString(font, hint, x, y + 11, 0xFFFFFFFF);
            // Each box is 29 pixels tall (y-3 to y+26), so a step of 30 leaves a one-pixel gap
            // before the next box, which starts at the new y-3.
            y += 30;
        }

        if (vehicle.hasUfoCore()) {
            boolean beamOn = vehicle.isBeamActive();
            // The strength label comes from the client config rather than from the vehicle, and it
            // appears in both the on and off messages.
            Component strengthName = VillagerVehicleClientConfig.ufoBeamStrength().getTranslatedName();
            Component status = (beamOn
                    ? Msg.of("hud.ufo_beam_on", strengthName)
                    : Msg.of("hud.ufo_beam_off", strengthName))
                    .copy()
                    .withStyle(beamOn ? ChatFormatting.GREEN : ChatFormatting.GRAY);
            Component hint = Msg.of("hud.ufo_beam_hint",
                    ModKeyMappings.TOGGLE_UFO_BEAM.getKey().getDisplayName());
            int textWidth = Math.max(font.width(status), font.width(hint));
            graphics.fill(x - 2, y - 3, x + textWidth + 3, y + 26, 0xB0000000);
            graphics.drawString(font, status, x, y, 0xFFFFFFFF);
            graphics.drawString(font, hint, x, y + 11, 0xFFFFFFFF);
            y += 30;
        }

        // The propeller panel is left out while the vehicle has UFO flight, even if a propeller is
        // fitted.
        if (vehicle.hasPropeller() && !vehicle.hasUfoFlight()) {
            // Counts as stopped either when explicitly stopped, or when switched off and the
            // visual spin has fallen to 0.02 or below; switched off with more spin than that shows
            // the slowing state. All three states show the STOP_PROPELLER key in their hint.
            boolean fullyStopped = vehicle.isPropellerStopped()
                    || (vehicle.isPropellerOff() && vehicle.propellerVisualSpeed() <= 0.02f);
            Component status;
            Component hint;
            if (fullyStopped) {
                status = Msg.of("hud.propeller_stopped")
                        .copy()
                        .withStyle(ChatFormatting.RED);
                hint = Msg.of("hud.propeller_restart_hint",
                        ModKeyMappings.STOP_PROPELLER.getKey().getDisplayName());
            } else if (vehicle.isPropellerOff()) {
                status = Msg.of("hud.propeller_slowing")
                        .copy()
                        .withStyle(ChatFormatting.YELLOW);
                hint = Msg.of("hud.propeller_cancel_hint",
                        ModKeyMappings.STOP_PROPELLER.getKey().getDisplayName());
            } else {
                status = Msg.of("hud.propeller_running")
                        .copy()
                        .withStyle(ChatFormatting.GREEN);
                hint = Msg.of("hud.propeller_stop_hint",
                        ModKeyMappings.STOP_PROPELLER.getKey().getDisplayName());
            }
            int textWidth = Math.max(font.width(status), font.width(hint));
            graphics.fill(x - 2, y - 3, x + textWidth + 3, y + 26, 0xB0000000);
            graphics.drawString(font, status, x, y, 0xFFFFFFFF);
            graphics.drawString(font, hint, x, y + 11, 0xFFFFFFFF);
            y += 30;
        }

        float zoom = VehicleCameraZoom.distance();
        // The distance is rounded for display, e.g. 6.6 shows as 7. It turns yellow only above
        // 4.001, so a distance of 4 with float noise stays gray.
        Component zoomStatus = Msg.of("hud.camera_distance", Integer.toString(Math.round(zoom)))
                .copy()
                .withStyle(zoom > 4.001f ? ChatFormatting.YELLOW : ChatFormatting.GRAY);
        Component zoomHint = Msg.of("hud.camera_zoom_hint");
        int zoomWidth = Math.max(font.width(zoomStatus), font.width(zoomHint));
        graphics.fill(x - 2, y - 3, x + zoomWidth + 3, y + 26, 0xB0000000);
        graphics.drawString(font, zoomStatus, x, y, 0xFFFFFFFF);
        // The zoom panel is the last one drawn, so y is not advanced afterwards.
        graphics.drawString(font, zoomHint, x, y + 11, 0xFFFFFFFF);
    }
}
