/*
 * Adds a plague child under the existing gamerule command that takes the duration as a single
 * seconds argument. Without an argument the node queries the rule. With one, DurationArgument
 * parses it: '~' yields RESET and values below 1 fail, and set then writes the result to the rule.
 * Both paths report through describe and return the seconds as the command result.
 */
package cn.ixvemex.generated.mod99696844;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers {@link PlagueGameRules#PLAGUE} under vanilla {@code /gamerule} with a single duration in seconds.
 */
@Mod.EventBusSubscriber(modid = PlagueMod.MOD_ID)
public final class PlagueGameRuleCommand {

    /**
     * Returned by the parser for '~' and turned into DEFAULT_SECONDS by set; a typed -1 never
     * reaches it because parse rejects values below 1.
     */
    private static final int RESET = -1;
    private static final SimpleCommandExceptionType TOO_SMALL =
            new SimpleCommandExceptionType(Component.m_237113_(
                    "鼠疫时长至少要是 1 秒；" + PlagueGameRules.INFINITE_FROM + " 或更大表示永久"));

    private PlagueGameRuleCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandNode<CommandSourceStack> gameRoot = event.getDispatcher().getRoot().getChild("gamerule");
        // This returns if there is no vanilla gamerule node; otherwise the node below is merged
        // into any existing child with this rule's name.
        if (gameRoot == null) {
            return;
        }

        // The literal takes the rule key's m_46328_ value as its name, the same name shown in the
        // feedback messages.
        LiteralArgumentBuilder<CommandSourceStack> plague = Commands.m_82127_(PlagueGameRules.PLAGUE.m_46328_())
                .executes(PlagueGameRuleCommand::query)
                .then(Commands.m_82129_("seconds", new DurationArgument())
                        .executes(PlagueGameRuleCommand::set));

        gameRoot.addChild(plague.build());
    }

    /**
     * Feedback goes only to the caller (false). The current value is the result, so 999999 or more
     * comes back as that number, not as a special code.
     */
    private static int query(CommandContext<CommandSourceStack> ctx) {
        int seconds = ctx.getSource().m_81372_().m_46469_().m_46215_(PlagueGameRules.PLAGUE);
        ctx.getSource().m_288197_(
                () -> Component.m_237110_("commands.gamerule.query",
                        PlagueGameRules.PLAGUE.m_46328_(), describe(seconds)),
                false);
        return seconds;
    }

    private static int set(CommandContext<CommandSourceStack> ctx) {
        int seconds = ctx.getArgument("seconds", Integer.class);
        // Example: '/gamerule plague ~' parses to -1, becomes 3600, is stored, and is reported in
        // the minute form with 60.
        if (seconds == RESET) {
            seconds = PlagueGameRules.DEFAULT_SECONDS;
        }
        int finalSeconds = seconds;
        ctx.getSource()
                .m_81372_()
                .m_46469_()
                .m_46170_(PlagueGameRules.PLAGUE)
                .m_151489_(finalSeconds, ctx.getSource().m_81377_());
        // Unlike query, this passes true as the broadcast flag.
        ctx.getSource().m_288197_(
                () -> Component.m_237110_("commands.gamerule.set",
                        PlagueGameRules.PLAGUE.m_46328_(), describe(finalSeconds)),
                true);
        return finalSeconds;
    }

    /**
     * Examples: 999999 gets the permanent suffix; 180 gets the minute form with 3; 90 and 60 stay
     * plain seconds, 60 because the minute form starts at 120.
     */
    private static String describe(int seconds) {
        if (seconds >= PlagueGameRules.INFINITE_FROM) {
            return seconds + " 秒（永久）";
        }
        if (seconds >= 120 && seconds % 60 == 0) {
            return seconds + " 秒（" + (seconds / 60) + " 分钟）";
        }
        return seconds + " 秒";
    }

    private static final class DurationArgument implements ArgumentType<Integer> {
        @Override
        public Integer parse(StringReader reader) throws CommandSyntaxException {
            // A leading '~' is consumed and returns at once; any text after it is left for the
            // command parser.
            if (reader.canRead() && reader.peek() == '~') {
                reader.read();
                return RESET;
            }
            int start = reader.getCursor();
            int seconds = reader.readInt();
            if (seconds < 1) {
                // Rewinding to the number's start makes the error point at the number; both 0 and
                // -5 fail here.
                reader.setCursor(start);
                throw TOO_SMALL.create();
            }
            return seconds;
        }

        @Override
        public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
            // Offers the four fixed strings, which the suggestion builder filters against what has
            // already been typed.
            return SharedSuggestionProvider.m_82970_(
                    List.of("~",
                            String.valueOf(PlagueGameRules.INFINITE_FROM),
                            String.valueOf(PlagueGameRules.DEFAULT_SECONDS),
                            "600"),
                    builder);
        }
    }
}
