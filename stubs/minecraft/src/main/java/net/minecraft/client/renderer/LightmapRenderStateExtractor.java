// Stand-in for Minecraft's LightmapRenderStateExtractor (later versions): takes what the light map of
// a frame needs from the game (the stand-in: the brightness setting).
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;

public class LightmapRenderStateExtractor {
    public void extract(LightmapRenderState state, float partialTicks) {
        state.brightness = Minecraft.getInstance().options.gamma().get().floatValue();
    }
}
