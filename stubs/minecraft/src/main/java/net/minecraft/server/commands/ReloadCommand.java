// Stand-in for Minecraft's ReloadCommand: /reload reloads the data packs. The stand-in reads its
// data once at the start, so a reload reads nothing anew; the loaders hear of it (standin.GameListener).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import standin.GameEvents;

public class ReloadCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("reload").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(context -> {
            context.getSource().sendSuccess(() -> Component.translatable("commands.reload.success"), true);
            GameEvents.fire(l -> l.dataPacksReloaded(context.getSource().getServer()));
            return 0;
        }));
    }
}
