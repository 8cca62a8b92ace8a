// Stand-in for Minecraft's GameRenderer: its shader getters, as HUD code names them, and the client's camera (draws nothing).
package net.minecraft.client.renderer;

public class GameRenderer {
    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();
    private static final ShaderInstance SHADER = new ShaderInstance();

    public static ShaderInstance getPositionTexShader() {
        return SHADER;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return SHADER;
    }

    public net.minecraft.client.Camera getMainCamera() {
        return mainCamera;
    }
}
