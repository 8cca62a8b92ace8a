// Stand-in for Minecraft's RenderType: a named way of drawing; it draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    /** The swirling glint of charged creepers and wither armour over a texture, scrolled by u and v. */
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return new RenderType("energy_swirl " + texture);
    }

    @Override
    public String toString() {
        return name;
    }
}
