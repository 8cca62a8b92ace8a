package cn.ixvemex.generated.mod28dd4a60;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/** Registers the config (read on both sides, so COMMON: mod_28dd4a60-common.toml) and the network channel. */
@Mod("mod_28dd4a60")
public final class DualWieldMod {
    public DualWieldMod() {
        // COMMON is registered before the channel, so the config can be read on either side.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, DualWieldConfig.SPEC);
        // Runs from the mod constructor on both sides, so both sides register the same message
        // ids.
        DualWieldNetwork.register();
    }
}
