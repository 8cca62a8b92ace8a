/*
 * Mod entry point run when the mod loads: it registers the title commands, the server-side packet
 * receivers and the chat decorator, in that order.
 */
package cn.ixvemex.generated.generatedmod;

import cn.ixvemex.generated.generatedmod.title.TitleChatDecorator;
import cn.ixvemex.generated.generatedmod.title.TitleCommands;
import cn.ixvemex.generated.generatedmod.title.TitleNetworking;

import net.fabricmc.api.ModInitializer;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "generated_mod";

    @Override
    public void onInitialize() {
        TitleCommands.register();
        TitleNetworking.registerServer();
        TitleChatDecorator.register();
    }
}
