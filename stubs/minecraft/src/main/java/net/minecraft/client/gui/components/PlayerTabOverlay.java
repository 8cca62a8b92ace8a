// Stand-in for Minecraft's PlayerTabOverlay: the player list shown while Tab is held, a line per
// player with the name it shows for that player.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public class PlayerTabOverlay {
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The name of the player's entry (vanilla also applies the team's colours, which the stand-in has not). */
    public Component getNameForDisplay(PlayerInfo info) {
        return Component.literal(info.getProfile().getName());
    }

    public void render(GuiGraphics graphics) {
        int y = 10;
        // Unsorted single column, no ping or heads, unlike vanilla.
        for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
            graphics.drawString(minecraft.font, getNameForDisplay(info), 10, y, 0xFFFFFF);
            y += 9;
        }
    }
}
