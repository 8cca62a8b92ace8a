// Stand-in for Minecraft's GameRuleCommand: /gamerule <rule> shows a rule of the player's world,
// /gamerule <rule> <value> sets it (any rule registered, mods' ones too).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
    private static final DynamicCommandExceptionType UNKNOWN_RULE =
        new DynamicCommandExceptionType(name -> new LiteralMessage("Unknown game rule: " + name));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        ArgumentType<GameRules.Key<?>> rule = reader -> {
            int start = reader.getCursor();
            String name = reader.readUnquotedString();
            GameRules.Key<?> key = GameRules.keysByName().get(name);
            if (key == null) {
                reader.setCursor(start);
                throw UNKNOWN_RULE.createWithContext(reader, name);
            }
            return key;
        };
        // Any unquoted word passes here and is checked only by setFromString; the game gives each
        // rule its own boolean or integer argument.
        ArgumentType<String> value = reader -> reader.readUnquotedString();
        dispatcher.register(Commands.literal("gamerule").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("rule", rule).executes(GameRuleCommand::query)
                .then(Commands.argument("value", value).executes(GameRuleCommand::set))));
    }

    private static int query(CommandContext<CommandSourceStack> context) {
        GameRules.Key<?> key = context.getArgument("rule", GameRules.Key.class);
        GameRules.Value<?> rule = context.getSource().getLevel().getGameRules().getRule(key);
        context.getSource().sendSuccess(() -> Component.translatable("commands.gamerule.query", key.getId(), rule.toString()), false);
        return 1;
    }

    private static int set(CommandContext<CommandSourceStack> context) {
        GameRules.Key<?> key = context.getArgument("rule", GameRules.Key.class);
        GameRules.Value<?> rule = context.getSource().getLevel().getGameRules().getRule(key);
        rule.setFromString(context.getArgument("value", String.class));
        context.getSource().sendSuccess(() -> Component.translatable("commands.gamerule.set", key.getId(), rule.toString()), true);
        // Always returns 1; the game returns the rule's command result, its integer or 1/0 for a
        // boolean.
        return 1;
    }
}
