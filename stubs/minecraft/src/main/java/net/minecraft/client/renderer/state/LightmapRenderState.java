// Stand-in for Minecraft's LightmapRenderState (later versions): what a frame's light map is made from.
package net.minecraft.client.renderer.state;

public class LightmapRenderState {
    /** The brightness setting the light map brightens dark places by (the options' gamma, 0..1). */
    public float brightness;
}
