// Stand-in for JujutsuCraft's JujutsucraftModKeyMappings: the technique keys (R changes the
// selected technique, Z starts it).
package net.mcreator.jujutsucraft.init;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

public class JujutsucraftModKeyMappings {
    public static final KeyMapping KEY_CHANGE_TECHNIQUE = new KeyMapping("key.jujutsucraft.key_change_technique", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.jujutsucraft");
    public static final KeyMapping KEY_START_TECHNIQUE = new KeyMapping("key.jujutsucraft.key_start_technique", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "key.categories.jujutsucraft");
}
