// Stand-in for Minecraft's GameRenderer: its shader getters, as HUD code names them, the client's camera,
// and the frame (draws nothing).
package net.minecraft.client.renderer;

public class GameRenderer {
    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();
    private static final ShaderInstance SHADER = new ShaderInstance();
    /** The client's buffers, which a frame draws into. */
    private final RenderBuffers renderBuffers;
    /** The first-person hands (made with the client, before Minecraft.getInstance() is set: its own calls look the client up). */
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer(net.minecraft.client.Minecraft.getInstance());

    public GameRenderer(RenderBuffers renderBuffers) {
        this.renderBuffers = renderBuffers;
    }

    public static ShaderInstance getPositionTexShader() {
        // All these getters return one shared instance; the game's each return their own shader.
        return SHADER;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return SHADER;
    }

    public static ShaderInstance getPositionColorTexShader() {
        return SHADER;
    }

    public static ShaderInstance getPositionColorShader() {
        return SHADER;
    }

    private net.minecraft.client.gui.render.GuiRenderer guiRenderer;

    /** 1.21.6: what draws the GUI, made when first drawn. */
    public net.minecraft.client.gui.render.GuiRenderer getGuiRenderer() {
        if (guiRenderer == null) {
            guiRenderer = new net.minecraft.client.gui.render.GuiRenderer();
        }
        return guiRenderer;
    }

    public net.minecraft.client.Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * A frame of the game. The stand-in draws no level; the host draws the open screen's text itself
     * before the frame, and what mods draw at its end lands in the buffers (renderBuffers).
     */
    public void render(net.minecraft.client.DeltaTracker deltaTracker, boolean renderLevel) {
    }

    /** The item shown popping up over the screen (a used totem), the last one given. */
    public net.minecraft.world.item.ItemStack itemActivationItem;

    public void displayItemActivation(net.minecraft.world.item.ItemStack stack) {
        itemActivationItem = stack;
    }

    public static ShaderInstance getRendertypeEntityTranslucentShader() {
        return getPositionColorShader();
    }

    /** The perspective projection at that field of view, onto the window's shape, from 0.05 to the far plane (part 059). */
    public org.joml.Matrix4f getProjectionMatrix(double fov) {
        com.mojang.blaze3d.platform.Window window = net.minecraft.client.Minecraft.getInstance().getWindow();
        // The far plane is fixed here; the game's follows the render distance.
        return new org.joml.Matrix4f().perspective((float) Math.toRadians(fov), (float) window.getWidth() / Math.max(1, window.getHeight()), 0.05F, 1024.0F);
    }
}
