/*
 * Registers the mod's client-only pieces: the reload key mapping, filed under its own key
 * category, and the renderers for the bullet and shell entity types. Presses of the key are read
 * each tick by ClientInputHandler, not here.
 */
package cn.ixvemex.generated.ballisticarms.client;

import cn.ixvemex.generated.ballisticarms.BallisticArms;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * 客户端侧事件:注册按键、实体渲染器。
 * <ul>
 *   <li>弹丸使用 {@link ThrownItemRenderer}(缩放 0.6,全亮渲染)。</li>
 *   <li>抛壳使用标准 {@link ItemEntityRenderer}。</li>
 * </ul>
 * <p>换弹按键(默认 R)的处理见 {@link ClientInputHandler}。</p>
 */
@EventBusSubscriber(modid = "ballistic_arms", value = Dist.CLIENT)
public final class BallisticArmsClient {

    private BallisticArmsClient() {
    }

    /** 自定义按键分类,统一归入 Ballistic Arms 类目。 */
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(BallisticArms.rl("group"));

    /** 换弹按键(默认 R)。 */
    public static final KeyMapping RELOAD_KEY = new KeyMapping(
            "key.ballistic_arms.reload",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_R,
            CATEGORY);

    /**
     * Registering RELOAD_KEY through this event makes it a control the player can rebind.
     * ClientInputHandler only polls the same static instance.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(RELOAD_KEY);
    }

    /**
     * The entity types are fetched with get() inside the event, after their registration has run.
     * Each lambda builds one renderer from the context supplied by the event.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // 弹丸:ThrownItemRenderer,缩放 0.6,全亮渲染。
        event.registerEntityRenderer(BallisticArms.BULLET_ENTITY_TYPE.get(),
                context -> new ThrownItemRenderer<>(context, 0.6F, true));
        // 抛壳:标准 ItemEntityRenderer。
        event.registerEntityRenderer(BallisticArms.SHELL_ENTITY_TYPE.get(), ItemEntityRenderer::new);
    }
}
