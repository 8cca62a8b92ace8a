/*
 * Declares the Forge mod class, registered under MOD_ID via @Mod.
 */
package cn.ixvemex.generated.moddd8ecda9;

import net.minecraftforge.fml.common.Mod;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {

    public static final String MOD_ID = "mod_dd8ecda9";
}
