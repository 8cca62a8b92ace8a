/*
 * Decides whether Chinese text is preferred by checking if the code string from the client call
 * chain starts with "zh".
 */
package cn.ixvemex.generated.minecraft1201f9444.client;

import net.minecraft.client.Minecraft;

/**
 * 客户端语言判定：读取当前生效的游戏语言代码。
 */
public final class ClientLang {
    private ClientLang() {}

    /** 当前生效的游戏语言是否为中文（zh_*）；非客户端/取不到时回退为中文。 */
    public static boolean preferChinese() {
        // Any thrown failure, such as having no client, falls back to true, as does a null code.
        try {
            String code = Minecraft.m_91087_().m_91102_().m_264236_();
            if (code == null) return true;
            return code.startsWith("zh");
        } catch (Throwable t) {
            return true;
        }
    }
}
