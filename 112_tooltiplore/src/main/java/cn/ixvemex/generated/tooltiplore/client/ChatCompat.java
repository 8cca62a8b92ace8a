package cn.ixvemex.generated.tooltiplore.client;

import net.fabricmc.loader.api.FabricLoader;

/** Whether the Chat Plus mod is loaded. */
public final class ChatCompat {

    /** Chat Plus is checked under both of its mod ids. */
    private static final boolean CHAT_PLUS =
            FabricLoader.getInstance().isModLoaded("chatplus")
                    || FabricLoader.getInstance().isModLoaded("chat-plus");

    private ChatCompat() {
    }

    public static boolean chatPlus() {
        return CHAT_PLUS;
    }
}
