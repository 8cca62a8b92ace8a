/*
 * Declares four client-side key bindings under one shared category and registers them when the mod
 * event bus fires the key-mapping registration event. Each binding is wrapped in a Lazy, so its
 * KeyMapping is built on the first get() call, which here is the registration handler. Later reads
 * of the same field return that same registered instance.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.util.Lazy;

@EventBusSubscriber(modid = "generated_mod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ModKeyMappings {

    /**
     * Translation key for the group these bindings are listed under; every mapping below passes it
     * as its category.
     */
    public static final String KEY_CATEGORY = "key.categories.portal_gun_mod_1785071291";

    public static final Lazy<KeyMapping> OPEN_COORDINATE_GUI = Lazy.of(() -> new KeyMapping("key.portal_gun_mod_1785071291.open_coordinate_gui", InputConstants.Type.KEYSYM, 85, KEY_CATEGORY));
    public static final Lazy<KeyMapping> REFILL_FLUID = Lazy.of(() -> new KeyMapping("key.portal_gun_mod_1785071291.refill_fluid", InputConstants.Type.KEYSYM, 342, KEY_CATEGORY));
    public static final Lazy<KeyMapping> SET_LASER_DAMAGE = Lazy.of(() -> new KeyMapping("key.portal_gun_mod_1785071291.set_laser_damage", InputConstants.Type.KEYSYM, 73, KEY_CATEGORY));
    public static final Lazy<KeyMapping> SURGERY = Lazy.of(() -> new KeyMapping("key.portal_gun_mod_1785071291.surgery", InputConstants.Type.KEYSYM, 86, KEY_CATEGORY));

    /**
     * Runs on the client's mod event bus, and each get() both creates a mapping and hands it to
     * the event. A new field that is not passed in here is not registered by this handler.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_COORDINATE_GUI.get());
        event.register(REFILL_FLUID.get());
        event.register(SET_LASER_DAMAGE.get());
        event.register(SURGERY.get());
    }
}
