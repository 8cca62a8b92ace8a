/*
 * Declares five client key bindings in one shared category, then creates and registers them when
 * the mod bus fires the key-mapping registration event on the client. The public static fields
 * stay null until that event has run, so code that polls them must run afterwards. Players can
 * rebind each key; the keys set here are only the defaults.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * 屠龙按键（客户端）：{@link #openRenderSettings}（默认 K，打开渲染设置）、
 * {@link #openHudEditor}（默认 J，进入 HUD 拖拽编辑器）等。
 * 在 {@link RegisterKeyMappingsEvent}（MOD 总线）注册，玩家可改键。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EschatonKeys {

    /** 键位分组。 */
    public static final String CATEGORY = "key.categories.eschaton_dragon";

    /** 打开渲染设置。 */
    public static KeyMapping openRenderSettings;
    /** 进入 HUD 拖拽编辑器。 */
    public static KeyMapping openHudEditor;
    /** 技能轮（默认 Y）。 */
    public static KeyMapping skillWheel;
    /** 施放技能（默认 T）。 */
    public static KeyMapping skillCast;
    /** 装备技能（默认 G）。 */
    public static KeyMapping gearSkill;

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        // Each name is a translation key shown in the controls list, and CATEGORY groups the five
        // bindings under one heading there.
        openRenderSettings = new KeyMapping("key.eschaton_dragon.render_settings",
                InputConstants.Type.KEYSYM, InputConstants.KEY_K, CATEGORY);
        // Each mapping is registered right after it is built, before the next one is created.
        event.register(openRenderSettings);

        openHudEditor = new KeyMapping("key.eschaton_dragon.hud_editor",
                InputConstants.Type.KEYSYM, InputConstants.KEY_J, CATEGORY);
        event.register(openHudEditor);

        skillWheel = new KeyMapping("key.eschaton_dragon.skill_wheel",
                InputConstants.Type.KEYSYM, InputConstants.KEY_Y, CATEGORY);
        event.register(skillWheel);

        skillCast = new KeyMapping("key.eschaton_dragon.skill_cast",
                InputConstants.Type.KEYSYM, InputConstants.KEY_T, CATEGORY);
        event.register(skillCast);

        gearSkill = new KeyMapping("key.eschaton_dragon.gear_skill",
                InputConstants.Type.KEYSYM, InputConstants.KEY_G, CATEGORY);
        event.register(gearSkill);
    }

    /**
     * No instances; the class holds only static fields and the event handler.
     */
    private EschatonKeys() {
    }
}
