// Stand-in for Mojang's RenderSystem (blaze3d): the render state the mods set and read back; it
// draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * No method checks which thread calls it, unlike the game's RenderSystem, many of whose methods
 * assert that they run on the render thread.
 */
public final class RenderSystem {
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();

    /** Late 1.21: the samplers textures are drawn with. */
    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f savedProjectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static float fogStart;
    private static float fogEnd = 1.0F;
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};

    private RenderSystem() {
    }

    public static void disableDepthTest() {
    }

    public static void disableScissor() {
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    /** How translucent vertices are ordered, as last set with the projection. */
    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    /**
     * Only the matrix is saved here, while the game's also saves the vertex sorting, which
     * restoreProjectionMatrix in this stub leaves as last set.
     */
    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    /**
     * The supplier is ignored, so getShader stays null, unlike the game's, which keeps the
     * supplied shader.
     */
    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> shader) {
    }

    /**
     * Records nothing, so getShaderTexture does not see this texture, unlike the game's, which
     * stores its id for the unit.
     */
    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) {
    }

    public static void texParameter(int target, int name, int value) {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFuncSeparate(com.mojang.blaze3d.platform.GlStateManager.SourceFactor srcColor, com.mojang.blaze3d.platform.GlStateManager.DestFactor dstColor,
            com.mojang.blaze3d.platform.GlStateManager.SourceFactor srcAlpha, com.mojang.blaze3d.platform.GlStateManager.DestFactor dstAlpha) {
    }

    public static void disableBlend() {
    }

    public static void enableDepthTest() {
    }

    public static void depthMask(boolean flag) {
    }

    public static void blendFunc(com.mojang.blaze3d.platform.GlStateManager.SourceFactor source, com.mojang.blaze3d.platform.GlStateManager.DestFactor dest) {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    public static void disableCull() {
    }

    public static void enableCull() {
    }

    private static final GpuDevice DEVICE = new GpuDevice();

    /** 1.21.5: the graphics device. */
    public static GpuDevice getDevice() {
        return DEVICE;
    }

    /** The depth comparison (GL_LEQUAL 515, GL_ALWAYS 519; the stand-in draws nothing). */
    public static void depthFunc(int func) {
    }

    private static net.minecraft.client.renderer.ShaderInstance shader;
    private static final int[] SHADER_TEXTURES = new int[12];
    private static Matrix4f textureMatrix = new Matrix4f();
    private static final com.mojang.blaze3d.vertex.PoseStack MODEL_VIEW_POSE_STACK = new com.mojang.blaze3d.vertex.PoseStack();

    public static net.minecraft.client.renderer.ShaderInstance getShader() {
        return shader;
    }

    public static int getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    public static Matrix4f getModelViewMatrix() {
        return new Matrix4f(MODEL_VIEW_STACK);
    }

    public static void setTextureMatrix(Matrix4f matrix) {
        textureMatrix = new Matrix4f(matrix);
    }

    public static void resetTextureMatrix() {
        textureMatrix = new Matrix4f();
    }

    /** 1.20's model-view stack, a PoseStack (1.21's is a Matrix4fStack). */
    public static com.mojang.blaze3d.vertex.PoseStack getModelViewStack$1_20() {
        return MODEL_VIEW_POSE_STACK;
    }

    /** Binds a texture by its GL id to the unit. */
    public static void setShaderTexture(int unit, int textureId) {
        SHADER_TEXTURES[unit] = textureId;
    }

    /** The texture unit that bindTexture binds on (no GL here: kept). */
    private static int activeTexture;

    public static void activeTexture(int texture) {
        activeTexture = texture;
    }

    public static void bindTexture(int texture) {
        com.mojang.blaze3d.platform.GlStateManager._bindTexture(texture);
    }

    private static com.mojang.blaze3d.platform.GlStateManager.LogicOp logicOp;
    private static boolean colorLogicOp;

    public static void enableColorLogicOp() {
        colorLogicOp = true;
    }

    public static void disableColorLogicOp() {
        colorLogicOp = false;
    }

    public static void logicOp(com.mojang.blaze3d.platform.GlStateManager.LogicOp op) {
        logicOp = op;
    }
}
