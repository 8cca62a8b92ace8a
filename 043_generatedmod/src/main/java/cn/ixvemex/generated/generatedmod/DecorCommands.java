/*
 * Registers the server command tree under /decor, which only sources with permission level 2 may
 * run. Each executing branch needs a player source and hands its arguments to ResidenceService:
 * home creates a residence from two corners and a name, while the other branches look up a
 * residence the player owns and then change its points, protection flag or existence. Changes to a
 * stored residence are followed by ResidenceData.setDirty or remove so they persist, and point or
 * deletion changes also call DecoratiumService.updateLifetime for the player.
 */
package cn.ixvemex.generated.generatedmod;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "more_than_decoration")
public final class DecorCommands {
    private DecorCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // home takes two block positions and then a greedy string, so the name may contain spaces
        // and must come last.
        LiteralArgumentBuilder<CommandSourceStack> home = Commands
            .literal("home")
            .then(
                Commands.argument("first", BlockPosArgument.blockPos())
                    .then(
                        Commands.argument("second", BlockPosArgument.blockPos())
                            .then(
                                Commands.argument("name", StringArgumentType.greedyString())
                                    .executes(context -> {
                                        // getPlayerOrException throws a CommandSyntaxException
                                        // when the source is not a player, so console runs end
                                        // here with Brigadier's error.
                                        ServerPlayer player = context.getSource().getPlayerOrException();
                                        try {
                                            // getLoadedBlockPos throws if either corner is in an
                                            // unloaded chunk; an IllegalArgumentException from
                                            // create is turned into a failure message instead.
                                            Residence residence = ResidenceService.create(
                                                context.getSource().getServer(),
                                                player,
                                                BlockPosArgument.getLoadedBlockPos(context, "first"),
                                                BlockPosArgument.getLoadedBlockPos(context, "second"),
                                                StringArgumentType.getString(context, "name")
                                            );
                                            // The success text is built lazily by the supplier,
                                            // and false keeps it from being broadcast to other
                                            // operators.
                                            context.getSource().sendSuccess(() -> Component.literal("住宅已创建：" + residence.name()), false);
                                            return 1;
                                        } catch (IllegalArgumentException exception) {
                                            // The exception message goes straight to the player,
                                            // so any IllegalArgumentException thrown by create
                                            // needs a readable message.
                                            context.getSource().sendFailure(Component.literal(exception.getMessage()));
                                            return 0;
                                        }
                                    })
                            )
                    )
            );

        // Both add and set take a single-word name and a number of at least 0, and they differ
        // only in the flag passed to changePoints.
        LiteralArgumentBuilder<CommandSourceStack> decorPoint = Commands
            .literal("decorpoint")
            .then(
                Commands.literal("add")
                    .then(
                        Commands.argument("name", StringArgumentType.word())
                            .then(
                                Commands.argument("number", IntegerArgumentType.integer(0))
                                    .executes(context -> changePoints(context, true))
                            )
                    )
            )
            .then(
                Commands.literal("set")
                    .then(
                        Commands.argument("name", StringArgumentType.word())
                            .then(
                                Commands.argument("number", IntegerArgumentType.integer(0))
                                    .executes(context -> changePoints(context, false))
                            )
                    )
            );

        // The permission check sits on the root literal, so it guards every subcommand below it.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands
            .literal("decor")
            .requires(source -> source.hasPermission(2))
            .then(home)
            .then(decorPoint)
            .then(
                Commands.literal("undestroyable")
                    .then(
                        Commands.argument("name", StringArgumentType.word())
                            .executes(context -> setProtection(context, true))
                    )
            )
            .then(
                Commands.literal("destroyable")
                    .then(
                        Commands.argument("name", StringArgumentType.word())
                            .executes(context -> setProtection(context, false))
                    )
            )
            .then(
                Commands.literal("delete")
                    .then(
                        Commands.argument("name", StringArgumentType.word())
                            .executes(DecorCommands::deleteResidence)
                    )
            );

        event.getDispatcher().register(root);
    }

    /**
     * Looks up the named residence through requireOwned for the calling player, then either adds
     * the number to the current points or replaces them. For example, a current value of 120 with
     * add 30 gives 150, and set 30 gives 30.
     */
    private static int changePoints(CommandContext<CommandSourceStack> context, boolean add) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        Residence residence = ResidenceService.requireOwned(
            context.getSource().getServer(),
            player,
            StringArgumentType.getString(context, "name")
        );
        int number = IntegerArgumentType.getInteger(context, "number");
        // Adding uses plain int arithmetic on the stored value; the argument itself can never be
        // negative.
        residence.setCurrentDecorPoint(add ? residence.currentDecorPoint() + number : number);
        // The highest value is set to the new current value even when set lowers it, so the two
        // are equal after every call.
        residence.setHighestDecorPoint(residence.currentDecorPoint());
        // Marks the saved data dirty, because the residence was changed in place and would
        // otherwise not be written out.
        ResidenceData.get(context.getSource().getServer()).setDirty();
        // Recalculates lifetime data keyed by the player's UUID after the point change.
        DecoratiumService.updateLifetime(context.getSource().getServer(), player.getUUID());
        context.getSource().sendSuccess(() -> Component.literal("住宅 Decor Point 已更新为 " + residence.currentDecorPoint()), false);
        return 1;
    }

    /**
     * Removes the owned residence from the saved data and then refreshes the player's lifetime
     * data, since the removal changes what that player owns.
     */
    private static int deleteResidence(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        Residence residence = ResidenceService.requireOwned(
            context.getSource().getServer(),
            player,
            StringArgumentType.getString(context, "name")
        );
        ResidenceData.get(context.getSource().getServer()).remove(residence);
        DecoratiumService.updateLifetime(context.getSource().getServer(), player.getUUID());
        context.getSource().sendSuccess(() -> Component.literal("住宅已删除：" + residence.name()), false);
        return 1;
    }

    /**
     * Turns the residence's undestroyable flag on or off; true comes from the undestroyable
     * literal and false from destroyable.
     */
    private static int setProtection(CommandContext<CommandSourceStack> context, boolean value) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        Residence residence = ResidenceService.requireOwned(
            context.getSource().getServer(),
            player,
            StringArgumentType.getString(context, "name")
        );
        residence.setUndestroyable(value);
        // Only the flag changes here, so no lifetime update follows, but the data still has to be
        // marked dirty to be saved.
        ResidenceData.get(context.getSource().getServer()).setDirty();
        context.getSource().sendSuccess(() -> Component.literal(value ? "住宅已设为不可破坏" : "住宅已恢复可破坏状态"), false);
        return 1;
    }
}
