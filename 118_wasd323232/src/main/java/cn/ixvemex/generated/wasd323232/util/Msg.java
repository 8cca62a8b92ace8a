package cn.ixvemex.generated.wasd323232.util;

import net.minecraft.network.chat.Component;

public final class Msg
{
    public static final String PREFIX = "villager_vehicle.msg.";

    private Msg() {}

    /**
     * Builds a translatable message by adding PREFIX to the key: of("x", n) looks up
     * villager_vehicle.msg.x with n as its argument.
     */
    public static Component of(String key, Object... args)
    {
        return Component.translatable(PREFIX + key, args);
    }
}
