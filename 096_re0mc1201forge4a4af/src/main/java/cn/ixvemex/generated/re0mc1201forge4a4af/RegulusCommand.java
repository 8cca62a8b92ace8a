/*
 * Registers /regulus with two branches: code, and select with an optional integer from 0 to 999.
 * Without a number, select only prints like code does. With a number, only 48 selects the
 * technique for the executing player.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** /regulus 命令：显示雷古勒斯术式码，或以术式码 48 选择该术式。 */
@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RegulusCommand {
    private RegulusCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The select literal has its own executes, so /regulus select alone prints the code
        // instead of failing.
        event.getDispatcher().register(Commands.m_82127_("regulus")
                .then(Commands.m_82127_("code")
                .executes(context -> showCode(context.getSource())))
                .then(Commands.m_82127_("select")
                .executes(context -> showCode(context.getSource()))
                .then(Commands.m_82129_("code", IntegerArgumentType.integer(0, 999))
                .executes(context -> select(context.getSource(), IntegerArgumentType.getInteger(context, "code")))))
        );
    }

    private static int showCode(CommandSourceStack source) {
        // The player can be null here, as the checks show. A non-player source still gets the code
        // line but not the selection status.
        ServerPlayer player = source.m_230896_();
        boolean selected = player != null && RegulusTechnique.isSelected(player);
        source.m_288197_(() -> Component.m_237113_("§6雷古勒斯术式码：§e48§7（skill 4800~4899）"), false);
        if (player != null) {
            source.m_288197_(() -> Component.m_237113_(selected
                    ? "§a你当前选中的就是雷古勒斯术式。"
                    : "§7你现在没选雷古勒斯术式；用 §e/regulus select 48§7 或者术式书里的按钮都能选上。"), false);
        }
        return 1;
    }

    /**
     * Any code other than 48 sends an error and returns 0, so 0, 47 or 999 fail, while 48 returns
     * 1.
     */
    private static int select(CommandSourceStack source, int code) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        if (code != 48) {
            source.m_81352_(Component.m_237113_("§c术式码 " + code + " 不存在。雷古勒斯术式码是 §e48§c。"));
            return 0;
        }
        RegulusTechnique.select(player);
        return 1;
    }
}
