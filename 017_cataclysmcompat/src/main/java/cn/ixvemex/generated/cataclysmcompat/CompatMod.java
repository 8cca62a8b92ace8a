package cn.ixvemex.generated.cataclysmcompat;

import cn.ixvemex.generated.cataclysmcompat.compat.CompatTypes;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Mod entry point; registers the compat particle types on the mod event bus.
 */
@Mod(CompatMod.MOD_ID)
public final class CompatMod {
    /**
     * Namespace for the registered particle types and the log category; changing it renames every
     * compat particle id.
     */
    public static final String MOD_ID = "cataclysm_magic_compat";

    public CompatMod() {
        // Must run in the constructor so the deferred register is attached before registry events
        // fire.
        CompatTypes.init(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
