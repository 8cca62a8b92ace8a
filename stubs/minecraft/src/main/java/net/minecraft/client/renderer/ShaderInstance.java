// Stand-in for Minecraft's ShaderInstance: a shader program; the stand-in draws nothing with it.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
