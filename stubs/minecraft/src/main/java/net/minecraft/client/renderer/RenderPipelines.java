// Stand-in for Minecraft's RenderPipelines (1.21.5+): the game's ways of drawing that mods name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    /** A texture drawn on the GUI. */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("minecraft:pipeline/gui_textured");

    private RenderPipelines() {
    }
}
