/*
 * Registers the sword's additive glow core shader when shaders are registered on the client mod
 * bus, and hands the built instance to EaSwordItemRenderer.acceptGlowShader. Registration is
 * skipped when ShaderCompatRenderTypes.isOptiFineInstalled() returns true. Both the skip and any
 * failure are logged, with messages saying rendering falls back to the native emissive pipeline.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EaSwordShaders {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final ResourceLocation EA_GLOW =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ea_glow");

    private EaSwordShaders() {
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        if (ShaderCompatRenderTypes.isOptiFineInstalled()) {
            LOGGER.info("[FatePhantasms] 偵測到 OptiFine，跳過自訂核心著色器 ea_glow 註冊，改由原生自發光相容管線渲染。");
            return;
        }
        // Catching Throwable means that failing to load the shader resource or build the
        // ShaderInstance only logs a warning and does not stop client startup.
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(), EA_GLOW, DefaultVertexFormat.NEW_ENTITY),
                    EaSwordItemRenderer::acceptGlowShader);
        } catch (Throwable t) {
            LOGGER.warn("ea_glow 加法混合著色器註冊失敗，已自動切換為原版原生發光相容管線", t);
        }
    }
}
