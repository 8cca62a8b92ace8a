/*
 * Client-only wiring for the command panel. register() puts the key mapping on the mod bus and the
 * tick and logout listeners on the Forge bus, and it is called only from the mod constructor on
 * the client dist. On a key press at tick end, the panel opens when clientIsAdmin is set;
 * otherwise the no_admin message is shown instead. handleState is the only place that fills the
 * mirror from the server, and logout resets both the mirror and the admin flag.
 */
package cn.ixvemex.generated.modd36ffacb;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** 仅在客户端加载：按键、按键处理、GUI 打开以及接收服务端状态。 */
public final class ClientSetup {

    // 75 = K 键
    private static final KeyMapping OPEN_PANEL = new KeyMapping(
            "key.command_modification.open_panel",
            InputConstants.Type.KEYSYM,
            75,
            "key.categories.gameplay");

    private ClientSetup() {
    }

    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ClientSetup::onRegisterKeyMappings);
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onLogout);
    }

    /** 退出世界时清掉客户端镜像与管理员身份。 */
    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        CommandAccessConfig.clientIsAdmin = false;
        Arrays.fill(CommandAccessConfig.CLIENT_MIRROR, false);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_PANEL);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Because of the ||, m_90859_ is evaluated only in the END phase, so the key is checked
        // once per tick.
        if (event.phase != TickEvent.Phase.END || !OPEN_PANEL.m_90859_()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Nothing happens while f_91073_ or f_91074_ is null, or while a Screen is already held in
        // f_91080_.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        // clientIsAdmin is only what the server last reported, and the server checks isAdmin again
        // on every toggle packet.
        if (CommandAccessConfig.clientIsAdmin) {
            mc.m_91152_(new CommandPanelScreen());
        } else {
            // 非管理员在动作栏收到提示。
            mc.f_91074_.m_5661_(Component.m_237115_("command_modification.panel.no_admin"), true);
        }
    }

    /** 接收服务端推送的最新状态与管理员身份，并刷新已打开的面板。 */
    static void handleState(NetworkHandler.StateToClient message) {
        CommandAccessConfig.clientIsAdmin = message.admin;
        // This copies exactly COUNT entries; both StateToClient constructors used by the handlers
        // produce arrays of that length.
        System.arraycopy(message.states, 0, CommandAccessConfig.CLIENT_MIRROR, 0, CommandAccessConfig.COUNT);
        Screen screen = Minecraft.m_91087_().f_91080_;
        // Only an open panel needs a refresh here, because a panel opened later builds its labels
        // from the mirror in m_7856_.
        if (screen instanceof CommandPanelScreen panel) {
            panel.refreshLabels();
        }
    }
}
