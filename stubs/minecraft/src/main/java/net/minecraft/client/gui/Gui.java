// Stand-in for Minecraft's Gui: the in-game HUD, whose drawing is the loaders' HUD hooks here.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.Screen;
import standin.GameEvents;

public class Gui {
    private final Minecraft minecraft;
    /** Client ticks since the game started (the HUD's animations count by it). */
    private int tickCount;
    private final PlayerTabOverlay tabList;
    private final net.minecraft.client.gui.components.ChatComponent chat;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.tabList = new PlayerTabOverlay(minecraft);
        this.chat = new net.minecraft.client.gui.components.ChatComponent(minecraft);
    }

    /** The chat (the stand-in's HUD does not draw it: the chat screen does). */
    public net.minecraft.client.gui.components.ChatComponent getChat() {
        return chat;
    }

    /** The screen open now (later versions ask the Gui); null while playing. */
    public Screen screen() {
        return minecraft.screen;
    }

    /** A client tick of the HUD. */
    public void tick() {
        tickCount++;
    }

    /** The action bar's text (animated: the stand-in prints it as the client player's action bar). */
    public void setOverlayMessage(net.minecraft.network.chat.Component message, boolean animateColor) {
        if (minecraft.player == null) {
            // out of a world the message is set all the same
            standin.Output.line("[client actionbar] " + message.getString());
        } else {
            minecraft.player.displayClientMessage(message, true);
        }
    }

    public void render(GuiGraphics graphics, float partialTick) {
        // the boss bars the server shows the client's player, 12 px down and 19 apart (the loaders may draw them; the stand-in draws none itself)
        int y = 12;
        for (var bar : minecraft.player == null ? java.util.List.<net.minecraft.server.level.ServerBossEvent>of()
                : net.minecraft.server.level.ServerBossEvent.shownTo(minecraft.player.getUUID())) {
            var lerping = new net.minecraft.client.gui.components.LerpingBossEvent(bar.getId(), bar.getName(), bar.getProgress(), bar.getColor(),
                bar.getOverlay(), bar.darkenScreen, false, false);
            int x = graphics.guiWidth() / 2 - 91, top = y;
            y += GameEvents.LISTENERS.stream().reduce(19, (step, l) -> l.bossBar(graphics, partialTick, lerping, x, top, step), (a, b) -> b);
        }
        GameEvents.fire(l -> l.renderHud(graphics, partialTick));
        minecraft.gameRenderer.getGuiRenderer().render(new com.mojang.blaze3d.buffers.GpuBufferSlice());
        // the player list, while its key (Tab) is held
        if (minecraft.options.keyPlayerList.isDown() && minecraft.getConnection() != null) {
            tabList.render(graphics);
        }
    }
}
