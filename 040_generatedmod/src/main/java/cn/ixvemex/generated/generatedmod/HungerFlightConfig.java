/*
 * Declares the mod's common settings as a NeoForge config spec, built once in a static initializer
 * and registered by the mod constructor as hunger_flight.toml. The event handler reads each value
 * through get() on every player tick, so edits to the loaded file apply without restarting.
 */
package cn.ixvemex.generated.generatedmod;

public final class HungerFlightConfig {
    public static final net.neoforged.neoforge.common.ModConfigSpec SPEC;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue ENABLED;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue FEEDBACK;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue VANILLA_ONLY;
    public static final net.neoforged.neoforge.common.ModConfigSpec.DoubleValue FLIGHT_MULTIPLIER;
    public static final net.neoforged.neoforge.common.ModConfigSpec.DoubleValue WORLD_MULTIPLIER;
    static {
        net.neoforged.neoforge.common.ModConfigSpec.Builder builder = new net.neoforged.neoforge.common.ModConfigSpec.Builder();
        // Keys defined after push() are nested under the hunger_flight section; the pop() below
        // closes it before build().
        builder.comment("\u9798\u7fc5\u98de\u884c\u9965\u997f\u6d88\u8017\u8bbe\u7f6e").push("hunger_flight");
        ENABLED = builder.comment("\u603b\u5f00\u5173").define("enabled", true);
        FEEDBACK = builder.comment("\u542f\u7528\u6bcf\u79d2\u4e00\u6b21\u7684\u52a8\u4f5c\u680f\u6d88\u8017\u63d0\u793a").define("feedback", false);
        VANILLA_ONLY = builder.comment("\u5f00\u542f\u540e\u4ec5\u539f\u7248\u9798\u7fc5\u89e6\u53d1\uff1b\u5173\u95ed\u65f6\u517c\u5bb9\u6240\u6709\u9798\u7fc5\u6a21\u7ec4").define("vanilla_only", false);
        // With 0 the flight amount is zero, and the handler charges only amounts above zero, so
        // flight costs nothing.
        FLIGHT_MULTIPLIER = builder.comment("\u98de\u884c\u6d88\u8017\u500d\u7387\uff0c0 \u5230 10\uff1b\u57fa\u7840\u6d88\u8017\u4f7f\u7528\u4e0e\u75be\u8dd1\u76f8\u540c\u7684\u79fb\u52a8\u8ddd\u79bb\u89c4\u5219").defineInRange("flight_multiplier", 1.0, 0.0, 10.0);
        // At 2.0 the handler adds the tick's other exhaustion gain once more; below 1.0 the added
        // amount is negative.
        WORLD_MULTIPLIER = builder.comment("\u4e16\u754c\u4e2d\u5176\u4ed6\u9965\u997f\u6d88\u8017\u7684\u500d\u7387\uff0c0 \u5230 10").defineInRange("world_multiplier", 1.0, 0.0, 10.0);
        builder.pop();
        SPEC = builder.build();
    }
    private HungerFlightConfig() {}
}
