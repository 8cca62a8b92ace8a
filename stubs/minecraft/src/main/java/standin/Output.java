// Part of the stand-in for Minecraft: where what players are told goes (the console of the
// stand-in host, and the lines a test reads).
package standin;

import java.util.function.Consumer;

public final class Output {
    public static Consumer<String> sink = System.out::println;

    private Output() {
    }

    public static void line(String text) {
        sink.accept(text);
    }
}
