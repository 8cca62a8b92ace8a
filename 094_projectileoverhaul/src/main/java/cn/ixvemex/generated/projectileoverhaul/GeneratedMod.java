/*
 * Holds the mod identifier, which also prefixes the handler's NBT key.
 */
package cn.ixvemex.generated.projectileoverhaul;

import net.minecraftforge.fml.common.Mod;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "projectile_overhaul";
}
