// Stand-in for Minecraft's ItemStackRenderState (1.21.4): an item stack's resolved model layers, ready to
// draw (drawing is the engine's).
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private int activeLayerCount;
    private LayerRenderState[] layers = {new LayerRenderState()};
    private final List<Object> modelIdentity = new ArrayList<>();

    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            LayerRenderState[] grown = java.util.Arrays.copyOf(layers, layers.length * 2);
            for (int i = layers.length; i < grown.length; i++) {
                grown[i] = new LayerRenderState();
            }
            layers = grown;
        }
        return layers[activeLayerCount++];
    }

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        activeLayerCount = 0;
        modelIdentity.clear();
        for (LayerRenderState layer : layers) {
            layer.clear();
        }
    }

    public void appendModelIdentityElement(Object element) {
        modelIdentity.add(element);
    }

    public boolean isEmpty() {
        return activeLayerCount == 0;
    }

    /** Submits the layers to be drawn (the stand-in draws nothing). */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
    }

    public class LayerRenderState {
        private final List<BakedQuad> quads = new ArrayList<>();
        RenderType renderType;

        public void clear() {
            quads.clear();
            renderType = null;
        }

        public List<BakedQuad> prepareQuadList() {
            return quads;
        }

        public void setRenderType(RenderType renderType) {
            this.renderType = renderType;
        }
    }
}
