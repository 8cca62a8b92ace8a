// Stand-in for Iron's Spellbooks' CancelCastPacket: cancels the cast a player is making.
package io.redspace.ironsspellbooks.network.casting;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import net.minecraft.server.level.ServerPlayer;

public class CancelCastPacket {
    /** The server ends the player's cast, cancelled (the spell's cast-complete hears so). */
    public static void cancelCast(ServerPlayer player, boolean triggerCooldown) {
        MagicData data = MagicData.getPlayerMagicData(player);
        if (data.isCasting()) {
            data.setCastTriggersCooldown(triggerCooldown);
            MagicManager.finishCast(player, data, true);
        }
    }
}
