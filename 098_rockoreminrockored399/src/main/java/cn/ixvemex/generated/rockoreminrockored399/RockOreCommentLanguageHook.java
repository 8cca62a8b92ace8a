/*
 * Rewrites the config file's comments in the game's current language each time the title screen
 * finishes initialising or the client player logs in. Both handlers are static, and the class is
 * registered on the Forge bus as a class. rewriteWithCurrentLanguage collects the language code
 * and the config folder under the directory in mc.f_91069_, then passes them to
 * RockOreCommentRewriter.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * 在客户端玩家进入世界(或打开主标题界面)时按当前游戏语言重写配置文件注释,
 * 实际工作交给 {@link RockOreCommentRewriter#rewrite}。
 */
public final class RockOreCommentLanguageHook {
    private RockOreCommentLanguageHook() {}

    @SubscribeEvent
    public static void onTitleScreen(ScreenEvent.Init.Post event) {
        // Init.Post fires for every screen, so any screen other than the title screen is ignored.
        if (!(event.getScreen() instanceof TitleScreen)) return;
        rewriteWithCurrentLanguage();
    }

    @SubscribeEvent
    public static void onClientLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        rewriteWithCurrentLanguage();
    }

    private static void rewriteWithCurrentLanguage() {
        // A missing client piece at any step ends the attempt quietly, and errors are swallowed,
        // including classes that cannot be loaded.
        if (!FMLEnvironment.dist.isClient()) return;
        try {
            var mc = Minecraft.m_91087_();
            if (mc == null) return;
            var lm = mc.m_91102_();
            if (lm == null) return;
            String code = lm.m_264236_();
            if (code == null) return;
            Path conf = mc.f_91069_.toPath().resolve("config");
            rewrite(conf, code);
        } catch (RuntimeException | NoClassDefFoundError swallowed) {
            // 注释重写失败不影响游戏。
        }
    }

    private static void rewrite(Path configDir, String mcLang) {
        RockOreCommentRewriter.rewrite(configDir, mcLang);
    }
}
