/*
 * Holds two replaceable client-side callbacks that start as no-ops, so open and openDisplay do
 * nothing until install or installDisplay supply the real openers.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

public final class PhoneClientHooks {
    private static Runnable opener = () -> {
    };
    private static Consumer<BlockPos> displayOpener = pos -> {
    };

    private PhoneClientHooks() {
    }

    public static void install(Runnable clientOpener) {
        opener = clientOpener;
    }

    public static void installDisplay(Consumer<BlockPos> clientOpener) {
        displayOpener = clientOpener;
    }

    public static void open() {
        opener.run();
    }

    public static void openDisplay(BlockPos pos) {
        displayOpener.accept(pos);
    }
}
