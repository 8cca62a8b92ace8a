/*
 * Registers the client command "qianqiu book instruction", which opens the preset screen in edit
 * mode while the local player holds the instruction book in either hand, and provides a static
 * entry point that opens the same screen in use mode. Both paths replace the current screen
 * through the client instance.
 */
package cn.ixvemex.generated.mod11fa3c14;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "qianqiu_book", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void registerClientCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The literal chain runs the handler only when all three words are given.
        dispatcher.register(Commands.m_82127_("qianqiu")
                .then(Commands.m_82127_("book")
                        .then(Commands.m_82127_("instruction")
                                .executes(context -> openEditMode()))));
    }

    /**
     * Opens the preset screen in use mode when the book is used on the client; it is here so that
     * the item class names no client-only class and loads on a dedicated server too.
     */
    static void openUseMode() {
        Minecraft.m_91087_().m_91152_(new BookScreen(false));
    }

    /**
     * Returns 0 without opening anything when there is no local player, or when the book is in
     * neither hand, in which case the player is told why; returns 1 after opening the edit screen.
     */
    private static int openEditMode() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return 0;
        }
        Item book = GeneratedMod.INSTRUCTION_BOOK.get();
        boolean holding = player.m_21205_().m_150930_(book) || player.m_21206_().m_150930_(book);
        if (!holding) {
            player.m_5661_(Component.m_237113_("需要手持“指令之书”才能进入编辑模式"), false);
            return 0;
        }
        minecraft.m_91152_(new BookScreen(true));
        return 1;
    }
}
