/*
 * Declares the flight-toggle key mapping, default V, with translation keys for its name and
 * category. It registers the mapping on the mod bus during key-mapping registration. ClientEvents
 * polls the same static TOGGLE_FLIGHT instance every tick, so both must refer to this one object.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap.client;

import cn.ixvemex.generated.modcuriosmodcuriosap.SwordCaseMod;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** 注册切换飞剑飞行模式的按键。 */
@Mod.EventBusSubscriber(modid = SwordCaseMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModKeyBindings {

    /** 切换飞行模式的翻译键。 */
    public static final String TOGGLE_FLIGHT_KEY = "key.mod_curios_mod_curios_ap.toggle_flight";

    /** 按键所属分类的翻译键。 */
    public static final String CATEGORY_KEY = "key.mod_curios_mod_curios_ap.group";

    /** 默认按键 V。 */
    public static final KeyMapping TOGGLE_FLIGHT =
            new KeyMapping(TOGGLE_FLIGHT_KEY, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY_KEY);

    private ModKeyBindings() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Without this registration the mapping never gets presses, and the toggle loop in
        // ClientEvents never runs its body.
        event.register(TOGGLE_FLIGHT);
    }
}
