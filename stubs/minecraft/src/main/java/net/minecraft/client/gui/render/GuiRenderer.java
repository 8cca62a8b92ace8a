// Stand-in for Minecraft's GuiRenderer (1.21.6): draws the frame's prepared GUI (the stand-in draws
// nothing) and keeps the item icons it drew, redrawn when the item atlas changes.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class GuiRenderer {
    /** How many times the item icons were dropped for the atlas changing. */
    public int itemAtlasChanges;
    /** How many frames were drawn. */
    public int frames;

    public void render(GpuBufferSlice fogBuffer) {
        frames++;
    }

    private void onItemAtlasChanged() {
        itemAtlasChanges++;
    }
}
