/*
 * Shows a yes/no prompt naming the owner and the vehicle of a share offer. Accepting sends a share
 * request for the given id through VehicleClient, and either answer then closes the prompt by
 * setting the screen to null.
 */
package cn.ixvemex.generated.enterbackspacecapslock.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.network.chat.Component;

public final class VehicleSharePromptScreen {
    private VehicleSharePromptScreen() {
    }

    public static void open(UUID shareId, String ownerName, String vehicleName) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(new ConfirmScreen(accepted -> {
            if (accepted) {
                VehicleClient.requestShare(shareId);
            }
            minecraft.m_91152_(null);
        }, Component.m_237115_("vehicle.share.title"),
                Component.m_237110_("vehicle.share.prompt", ownerName, vehicleName),
                Component.m_237115_("vehicle.button.send_request"), Component.m_237115_("vehicle.button.cancel")));
    }
}
