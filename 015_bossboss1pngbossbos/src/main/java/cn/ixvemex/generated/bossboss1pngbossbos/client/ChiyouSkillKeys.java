/*
 * Declares four client key mappings in one category, with default keys left control, right shift,
 * C and X. ChiyouExterminationClient checks EXTERMINATION_KEY and DIMENSION_SLASH_KEY as
 * alternatives to raw shift and control.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

public final class ChiyouSkillKeys {

    /**
     * Translation key used as the category for every mapping declared here.
     */
    public static final String CATEGORY = "key.category.boss_boss_1_png_boss_bos";

    public static final KeyMapping DIMENSION_SLASH_KEY = new KeyMapping(
            "key.boss_boss_1_png_boss_bos.dimension_slash", GLFW.GLFW_KEY_LEFT_CONTROL, CATEGORY);

    public static final KeyMapping EXTERMINATION_KEY = new KeyMapping(
            "key.boss_boss_1_png_boss_bos.extermination", GLFW.GLFW_KEY_RIGHT_SHIFT, CATEGORY);

    public static final KeyMapping SHADOWLESS_KEY = new KeyMapping(
            "key.boss_boss_1_png_boss_bos.shadowless", GLFW.GLFW_KEY_C, CATEGORY);

    public static final KeyMapping PALM_KEY = new KeyMapping(
            "key.boss_boss_1_png_boss_bos.palm", GLFW.GLFW_KEY_X, CATEGORY);

    private ChiyouSkillKeys() {
    }
}
