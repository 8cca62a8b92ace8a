/*
 * Registers /royalcourt for sources with permission level 2, with king and queen branches that
 * differ only in the queen flag. Each branch uses 3 guards, or takes an optional guards count from
 * 0 to 10. spawn places the court at the source's block position through
 * RoyalVillageEvents.spawnCourtAt and reports the count it returns.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /royalcourt king|queen [侍卫数]：在执行位置刷出一个王室。 */
public final class RoyalCommands {

    /**
     * Only static members, so no instance is made.
     */
    private RoyalCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("royalcourt")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("king")
                        .executes(ctx -> spawn(ctx, false, 3))
                        .then(Commands.argument("guards", IntegerArgumentType.integer(0, 10))
                                .executes(ctx -> spawn(ctx, false, IntegerArgumentType.getInteger(ctx, "guards")))))
                .then(Commands.literal("queen")
                        .executes(ctx -> spawn(ctx, true, 3))
                        .then(Commands.argument("guards", IntegerArgumentType.integer(0, 10))
                                .executes(ctx -> spawn(ctx, true, IntegerArgumentType.getInteger(ctx, "guards"))))));
    }

    private static int spawn(CommandContext<CommandSourceStack> ctx, boolean queen, int guards) {
        CommandSourceStack source = ctx.getSource();
        // BlockPos.containing floors each coordinate, so a source at (10.7, 64.0, -3.2) spawns at
        // (10, 64, -4).
        int count = RoyalVillageEvents.spawnCourtAt(source.getLevel(), BlockPos.containing(source.getPosition()), queen, guards);
        source.sendSuccess(() -> Component.literal("Royal court: " + count + " maids"), true);
        // The maid count becomes the command's result, so 0 means nothing was spawned.
        return count;
    }
}
