// Stand-in for Minecraft's WeatherCommand: /weather clear|rain|thunder sets the player's world's weather.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class WeatherCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("weather").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("clear").executes(context -> set(context.getSource(), "clear", false, false)))
            .then(Commands.literal("rain").executes(context -> set(context.getSource(), "rain", true, false)))
            .then(Commands.literal("thunder").executes(context -> set(context.getSource(), "thunder", true, true))));
    }

    private static int set(CommandSourceStack source, String weather, boolean raining, boolean thundering) {
        // No duration argument is taken; the game accepts an optional one.
        source.getLevel().setWeatherParameters(0, 6000, raining, thundering);
        source.sendSuccess(() -> Component.translatable("commands.weather.set." + weather), true);
        return 1;
    }
}
