// Stand-in for Minecraft's LivingEntityRenderState (1.21.2): a living entity's extracted render state.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
}
