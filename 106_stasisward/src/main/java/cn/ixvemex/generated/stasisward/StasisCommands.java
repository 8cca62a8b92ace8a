package cn.ixvemex.generated.stasisward;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

/** The mod's commands. None is named anywhere in the mod, so the register hook adds nothing yet. */
public final class StasisCommands {
    private StasisCommands() {}

    /**
     * Adds nothing; calling it leaves the dispatcher as it was.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
    }
}
