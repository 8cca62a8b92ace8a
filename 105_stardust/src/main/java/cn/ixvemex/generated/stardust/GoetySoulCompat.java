/*
 * Adds soul energy to a player through an optional mod's capability. The capability is reached
 * only by reflection, so this class links and runs when that mod is absent. The capability is
 * looked up once and cached in static fields, and later calls reuse it. Any missing piece or
 * thrown error makes the call return false.
 */
package cn.ixvemex.generated.stardust;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public final class GoetySoulCompat
{
    private static final String SE_PROVIDER_CLASS = "com.Polarice3.Goety.common.capabilities.soulenergy.SEProvider";

    private static boolean resolved;
    private static Capability<?> soulCapability;

    private GoetySoulCompat()
    {
    }

    public static boolean transferSoulEnergy(Player player, int amount)
    {
        if (amount <= 0)
        {
            return false;
        }
        try
        {
            if (!resolved)
            {
                // The flag is set before the lookup, so a missing mod or a failed lookup leaves
                // soulCapability null and is never retried.
                resolved = true;
                if (!GeneratedMod.goetyLoaded())
                {
                    return false;
                }
                Class<?> provider = Class.forName(SE_PROVIDER_CLASS);
                soulCapability = (Capability<?>) provider.getField("CAPABILITY").get(null);
            }
            if (soulCapability == null)
            {
                return false;
            }
            // A raw Capability lets the wildcard-typed field pass to getCapability.
            Capability raw = soulCapability;
            LazyOptional<?> optional = player.getCapability(raw, null);
            Object soulEnergy = optional.orElse(null);
            if (soulEnergy == null)
            {
                return false;
            }
            Method increase = soulEnergy.getClass().getMethod("increaseSE", int.class);
            // True only when increaseSE returns Boolean.TRUE; any other return value counts as
            // failure.
            return Boolean.TRUE.equals(increase.invoke(soulEnergy, amount));
        }
        catch (Throwable t)
        {
            return false;
        }
    }
}
