/*
 * Replaces the server's tp, time, weather and kill commands with Brigadier trees that only players
 * may run. registerCommands first strips each existing root node by reflection and then registers
 * the new literal, with every executes branch routed to a small static handler. The handlers read
 * their arguments from the CommandContext, act on the source's level or on the chosen players and
 * entities, and report back through chat messages. Each strip must run before its register call,
 * because Brigadier merges a newly registered node into an existing child of the same name, which
 * would keep the old branches and requirements.
 */
package cn.ixvemex.generated.generatedmod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class CommandHandler {

    /**
     * Passed as the second argument of setWeatherParameters for clear, rain and thunder alike, so
     * every mode gets the same duration.
     */
    private static final int WEATHER_DURATION = 6000;

    private CommandHandler() {
    }

    /**
     * Runs the four removals first and then the four registrations, so each name is free before
     * its new tree is added.
     */
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        removeVanillaRoot(dispatcher, "tp");
        removeVanillaRoot(dispatcher, "time");
        removeVanillaRoot(dispatcher, "weather");
        removeVanillaRoot(dispatcher, "kill");

        // The requires check applies to the whole tree, so even the branch that moves another
        // player needs a player as the sender. The tree accepts one position, one destination
        // player, or a target player followed by a position.
        dispatcher.register(Commands.literal("tp")
            .requires(CommandSourceStack::isPlayer)
            .then(Commands.argument("position", Vec3Argument.vec3())
                .executes(CommandHandler::teleportSelf))
            .then(Commands.argument("destination", EntityArgument.player())
                .executes(CommandHandler::teleportToPlayer))
            .then(Commands.argument("target", EntityArgument.player())
                .then(Commands.argument("position", Vec3Argument.vec3())
                    .executes(CommandHandler::teleportTarget))));

        // The named presets are fixed day-time tick values. The numeric set branch rejects values
        // below zero, while add accepts negative values and so can move the clock backwards.
        dispatcher.register(Commands.literal("time")
            .requires(CommandSourceStack::isPlayer)
            .then(Commands.literal("set")
                .then(Commands.literal("day").executes(context -> setTime(context, 1000L)))
                .then(Commands.literal("noon").executes(context -> setTime(context, 6000L)))
                .then(Commands.literal("night").executes(context -> setTime(context, 13000L)))
                .then(Commands.literal("midnight").executes(context -> setTime(context, 18000L)))
                .then(Commands.argument("value", IntegerArgumentType.integer(0))
                    .executes(CommandHandler::setNumericTime)))
            .then(Commands.literal("add")
                .then(Commands.argument("value", IntegerArgumentType.integer())
                    .executes(CommandHandler::addTime)))
            .then(Commands.literal("query").executes(CommandHandler::queryTime)));

        dispatcher.register(Commands.literal("weather")
            .requires(CommandSourceStack::isPlayer)
            .then(Commands.literal("clear").executes(context -> setWeather(context, false, false)))
            .then(Commands.literal("rain").executes(context -> setWeather(context, true, false)))
            .then(Commands.literal("thunder").executes(context -> setWeather(context, true, true))));

        // With no argument the sender dies. With a selector, every matched entity dies and the
        // sender gets a count.
        dispatcher.register(Commands.literal("kill")
            .requires(CommandSourceStack::isPlayer)
            .executes(CommandHandler::killSelf)
            .then(Commands.argument("targets", EntityArgument.entities())
                .executes(CommandHandler::killTargets)));
    }

    // Drops the existing root node by reflection so a replacement can be registered under the same name.
    private static void removeVanillaRoot(CommandDispatcher<CommandSourceStack> dispatcher, String name) {
        try {
            // Reads the private children map of the dispatcher's root node, which holds the
            // top-level commands by name.
            Field childrenField = CommandNode.class.getDeclaredField("children");
            childrenField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, CommandNode<CommandSourceStack>> children =
                (Map<String, CommandNode<CommandSourceStack>>) childrenField.get(dispatcher.getRoot());
            // A name that is not registered makes remove return null, so nothing changes and no
            // error is raised.
            children.remove(name);
        } catch (ReflectiveOperationException exception) {
            // Any reflection failure stops command registration instead of leaving both trees
            // merged under one name.
            throw new IllegalStateException("无法替换原版命令：" + name, exception);
        }
    }

    private static int teleportSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // getPlayerOrException fails with a CommandSyntaxException if the sender is not a player,
        // even though requires already filtered for players.
        return teleport(player, Vec3Argument.getVec3(context, "position"));
    }

    private static int teleportToPlayer(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ServerPlayer destination = EntityArgument.getPlayer(context, "destination");
        Vec3 position = new Vec3(destination.getX(), destination.getY(), destination.getZ());
        // Into the destination's own level, which teleport(player, position) would not change.
        player.teleportTo(destination.serverLevel(), position.x, position.y, position.z, player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.literal("已传送到 " + format(position)));
        return 1;
    }

    private static int teleportTarget(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The sender's own position is not used here; only the named target moves.
        ServerPlayer target = EntityArgument.getPlayer(context, "target");
        return teleport(target, Vec3Argument.getVec3(context, "position"));
    }

    /**
     * This overload of teleportTo keeps the player in its current level, and the confirmation goes
     * to the player who moved, not to the sender.
     */
    private static int teleport(ServerPlayer player, Vec3 position) {
        player.teleportTo(position.x, position.y, position.z);
        player.sendSystemMessage(Component.literal("已传送到 " + format(position)));
        return 1;
    }

    private static int setTime(CommandContext<CommandSourceStack> context, long value) {
        ServerLevel level = context.getSource().getLevel();
        // Sets the absolute day time on the sender's level only. The true flag on sendSuccess also
        // broadcasts the message to operators.
        level.setDayTime(value);
        context.getSource().sendSuccess(() -> Component.literal("时间已设置为 " + value), true);
        return 1;
    }

    private static int setNumericTime(CommandContext<CommandSourceStack> context) {
        // The int argument widens to long, so values from zero up to Integer.MAX_VALUE pass
        // through unchanged.
        return setTime(context, IntegerArgumentType.getInteger(context, "value"));
    }

    private static int addTime(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        long amount = IntegerArgumentType.getInteger(context, "value");
        // The sum is done in long, so adding to a large day time cannot overflow int arithmetic.
        level.setDayTime(level.getDayTime() + amount);
        context.getSource().sendSuccess(() -> Component.literal("时间已增加 " + amount), true);
        return 1;
    }

    private static int queryTime(CommandContext<CommandSourceStack> context) {
        // floorMod folds the running day time into a single day, so 30500 gives 6500 and -2000
        // gives 22000.
        long time = Math.floorMod(context.getSource().getLevel().getDayTime(), 24000L);
        context.getSource().sendSuccess(() -> Component.literal("当前时间：" + time), false);
        // The result always lies in 0 to 23999, so the int cast is lossless and the command's
        // return value reports the time of day.
        return (int) time;
    }

    private static int setWeather(CommandContext<CommandSourceStack> context, boolean raining, boolean thundering) {
        context.getSource().getLevel().setWeatherParameters(0, WEATHER_DURATION, raining, thundering);
        // Thunder is tested first because the thunder branch passes raining as true as well;
        // otherwise it would be reported as rain.
        String weather = thundering ? "雷暴" : raining ? "降雨" : "晴朗";
        context.getSource().sendSuccess(() -> Component.literal("天气已设置为 " + weather), true);
        return 1;
    }

    private static int killSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Kills only the sender and sends no message.
        context.getSource().getPlayerOrException().kill();
        return 1;
    }

    private static int killTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The returned entity collection is used for both the kill loop and the count, so the size
        // shown matches the entities killed.
        Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
        for (Entity target : targets) {
            target.kill();
        }
        context.getSource().sendSuccess(() -> Component.literal("已消灭 " + targets.size() + " 个目标"), true);
        return targets.size();
    }

    private static String format(Vec3 position) {
        // Rounds each axis to two decimals, so (1.0, 64.5, -3.125) becomes "1.00, 64.50, -3.13".
        return String.format("%.2f, %.2f, %.2f", position.x, position.y, position.z);
    }
}
