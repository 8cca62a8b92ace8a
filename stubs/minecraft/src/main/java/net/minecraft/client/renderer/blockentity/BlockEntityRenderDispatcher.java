// Stand-in for Minecraft's BlockEntityRenderDispatcher: picks the renderer of a block entity (none here).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
