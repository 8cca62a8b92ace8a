package cn.ixvemex.generated.modf9eb8b1b.mana;

import cn.ixvemex.generated.modf9eb8b1b.block.GrailZones;
import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Thin wrapper around the Iron's Spellbooks player MagicData, plus the Throne's
 * cost multiplier and drain-kill.
 */
public final class ManaBridge {
    private ManaBridge() {}

    /** True while {@link #setMana} is changing mana. */
    public static boolean silent = false;

    public static MagicData dataOf(ServerPlayer player) {
        return MagicData.getPlayerMagicData(player);
    }

    public static float getMana(ServerPlayer player) {
        return dataOf(player).getMana();
    }

    /** Sets mana with {@link #silent} raised for the duration of the call. */
    public static void setMana(ServerPlayer player, float value) {
        silent = true;
        // The finally block lowers the flag even if setMana throws, so it never stays raised.
        try { dataOf(player).setMana(value); }
        finally { silent = false; }
    }

    /**
     * Returns the cost multiplier.
     * Six Eyes (0.1×) and Grail proximity (1/50) stack.
     */
    public static double costMultiplier(Player player, Level checkLevel, BlockPos checkPos) {
        // The factors multiply. With both active the cost is 1 × 0.1 / 50 = 0.002, so a 100-mana
        // cost becomes 0.2.
        double m = 1.0;
        if (player.hasEffect(ModContent.SIX_EYES_EFFECT)) m *= 0.1;
        // The grail check uses the given level and position, not the player's, so callers choose
        // where proximity is measured.
        if (GrailZones.nearGrail(checkLevel, checkPos)) m /= 50.0;
        return m;
    }

    /** Sets mana to zero and kills the player with the custom drained damage type. */
    public static void drainKill(ServerPlayer player) {
        // Mana is zeroed through setMana, so the silent flag is raised during the change.
        setMana(player, 0);
        // lookupOrThrow and getOrThrow throw if the damage type is not registered, and then the
        // player is not killed.
        var holder = player.level().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(ModContent.DRAINED);
        // Float.MAX_VALUE damage is meant to exceed any health and armor reduction.
        player.hurt(new DamageSource(holder), Float.MAX_VALUE);
    }
}
