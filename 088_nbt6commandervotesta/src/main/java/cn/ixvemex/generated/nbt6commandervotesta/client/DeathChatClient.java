package cn.ixvemex.generated.nbt6commandervotesta.client;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Kill attribution in chat: a system chat message carrying the artillery death-screen key is
 * re-emitted with the killer chat key, keeping the original translation arguments.
 */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT)
public final class DeathChatClient {

    private DeathChatClient() {}

    private static final String SCREEN_KEY = "death.attack.commander_artillery.screen";
    private static final String CHAT_KEY = "death.attack.commander_artillery.killer";

    @SubscribeEvent
    public static void onSystemChat(ClientChatReceivedEvent.System event) {
        // Only translatable messages whose key exactly matches SCREEN_KEY are rewritten.
        // Everything else passes through unchanged.
        Component msg = event.getMessage();
        if (msg.m_214077_() instanceof TranslatableContents tc
                && SCREEN_KEY.equals(tc.m_237508_())) {
            // The original arguments are reused, so the killer chat key must accept the same
            // argument order.
            event.setMessage(Component.m_237110_(CHAT_KEY, tc.m_237523_()));
        }
    }
}
