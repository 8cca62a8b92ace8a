// Stand-in for Minecraft's GameRenderer: only its shader getters, as HUD code names them.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance SHADER = new ShaderInstance();

    public static ShaderInstance getPositionTexShader() {
        return SHADER;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return SHADER;
    }
}
