// Part of the stand-in for Iron's Spellbooks (NeoForge form): MagicData.setMana posts ChangeManaEvent
// for a player, as the mod does; a cancelled event leaves the mana as it was.
package standin.ironsspellbooks;

import io.redspace.ironsspellbooks.api.events.ChangeManaEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

public class ChangeManaPoster implements MagicData.ManaListener {
    @Override
    public Float change(LivingEntity entity, MagicData data, float oldMana, float newMana) {
        if (!(entity instanceof Player player)) {
            return newMana;
        }
        ChangeManaEvent event = NeoForge.EVENT_BUS.post(new ChangeManaEvent(player, data, oldMana, newMana));
        return event.isCanceled() ? null : event.getNewMana();
    }
}
