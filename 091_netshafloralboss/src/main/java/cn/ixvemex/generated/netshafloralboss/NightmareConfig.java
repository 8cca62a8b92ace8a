/*
 * Builds the client config spec with two options: whether NightmareLetters may write desktop
 * letter files, and which scare pictures NightmareClient picks from. The static block fills SPEC
 * and both value handles together.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client options for desktop letters and scare images. */
public final class NightmareConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue DESKTOP_LETTERS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SCARE_IMAGES;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        DESKTOP_LETTERS = b.comment("允许低概率在本机桌面留下虚构剧情 TXT；不覆盖文件，每次启动最多一封，每个客户端目录最多三封。设为 false 关闭。")
                .define("desktopLetters", true);
        // Only the six bundled names pass validation, so unknown entries are rejected; an empty
        // list is accepted and turns image scares off.
        SCARE_IMAGES = b.comment("惊吓图片池，可删除不喜欢的图片名；空列表关闭惊吓图片及对应尖叫声。")
                .defineListAllowEmpty("scareImages",
                        List.of("nightmare_face", "nightmare_bloom", "nightmare_thorns",
                                "nightmare_porcelain", "nightmare_hunger", "nightmare_watcher"),
                        value -> value instanceof String && List.of("nightmare_face", "nightmare_bloom",
                                "nightmare_thorns", "nightmare_porcelain", "nightmare_hunger",
                                "nightmare_watcher").contains(value));
        SPEC = b.build();
    }
}
