// Stand-in for Minecraft's EntityRenderState (1.21.2): what an entity renderer extracted from an entity
// to draw it.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public int lightCoords;
}
