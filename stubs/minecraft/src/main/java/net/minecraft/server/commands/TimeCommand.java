// Stand-in for Minecraft's TimeCommand: /time set day|noon|night|midnight|<ticks>, /time add <ticks>
// sets or moves on the time of day of every level.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class TimeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("time").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("set")
                .then(Commands.literal("day").executes(context -> setTime(context.getSource(), 1000)))
                .then(Commands.literal("noon").executes(context -> setTime(context.getSource(), 6000)))
                .then(Commands.literal("night").executes(context -> setTime(context.getSource(), 13000)))
                .then(Commands.literal("midnight").executes(context -> setTime(context.getSource(), 18000)))
                .then(Commands.argument("time", IntegerArgumentType.integer(0))
                .executes(context -> setTime(context.getSource(), IntegerArgumentType.getInteger(context, "time")))))
            .then(Commands.literal("add").then(Commands.argument("time", IntegerArgumentType.integer(0))
                .executes(context -> addTime(context.getSource(), IntegerArgumentType.getInteger(context, "time"))))));
    }

    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(time);
        }
        source.sendSuccess(() -> Component.translatable("commands.time.set", time), true);
        return time;
    }

    private static int addTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(level.getDayTime() + time);
        }
        // The whole day time is reported; the game reports it modulo 24000, so 25000 shows as
        // 1000.
        int day = (int) (source.getLevel().getDayTime() % 2147483647L);
        source.sendSuccess(() -> Component.translatable("commands.time.set", day), true);
        return day;
    }
}
