// Stand-in for Forge's RenderNameTagEvent: an entity's name tag is about to be drawn with this content.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private Component content;

    /**
     * Forge has no two-argument form. Here the buffer source stays null, the light and partial
     * tick stay 0, and the pose stack is a fresh one.
     */
    public RenderNameTagEvent(Entity entity, Component content) {
        this.entity = entity;
        this.content = content;
    }

    public Entity getEntity() {
        return entity;
    }

    public Component getContent() {
        return content;
    }

    public void setContent(Component content) {
        this.content = content;
    }

    // ---- what the tag is drawn with (Forge's full constructor) ----
    private com.mojang.blaze3d.vertex.PoseStack poseStack = new com.mojang.blaze3d.vertex.PoseStack();
    private net.minecraft.client.renderer.MultiBufferSource multiBufferSource;
    private int packedLight;
    private float partialTick;

    /**
     * The renderer argument is dropped, whereas Forge's event keeps it and returns it from
     * getEntityRenderer.
     */
    public RenderNameTagEvent(Entity entity, Component content, net.minecraft.client.renderer.entity.EntityRenderer<?> renderer,
            com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource multiBufferSource,
            int packedLight, float partialTick) {
        this(entity, content);
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
        this.partialTick = partialTick;
    }

    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() {
        return poseStack;
    }

    public net.minecraft.client.renderer.MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public int getPackedLight() {
        return packedLight;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
