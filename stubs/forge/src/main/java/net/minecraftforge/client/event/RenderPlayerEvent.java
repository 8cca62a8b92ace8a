// Stand-in for Forge's RenderPlayerEvent: the client draws a player's model.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final float partialTick;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;

    /**
     * Unlike Forge's, this constructor takes no renderer, and the class extends Event rather than
     * PlayerEvent.
     */
    protected RenderPlayerEvent(Player player, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) {
        this.player = player;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
    }

    public Player getEntity() {
        return player;
    }

    /** The renderer drawing the player (the stand-in's client draws no players: null unless set). */
    public net.minecraft.client.renderer.entity.player.PlayerRenderer getRenderer() {
        return renderer;
    }

    private net.minecraft.client.renderer.entity.player.PlayerRenderer renderer;

    /**
     * Forge's event has no such setter; it takes the renderer in its constructor.
     */
    public void setRenderer(net.minecraft.client.renderer.entity.player.PlayerRenderer renderer) {
        this.renderer = renderer;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public int getPackedLight() {
        return packedLight;
    }

    /** Before the player's model is drawn; cancelled, it is not. */
    @net.minecraftforge.eventbus.api.Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) {
            super(player, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }

    /** After the player's model is drawn. */
    public static class Post extends RenderPlayerEvent {
        public Post(Player player, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) {
            super(player, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }
}
