/*
 * Runs on each player tick and adds every active mob effect the player has no note for yet to
 * PotionNotesData, keyed by the player's UUID and the effect's registry id. Each new record sends
 * its own message. Any discovery in a pass also plays one sound, spawns one particle burst and
 * resyncs the notes to that player.
 */
package cn.ixvemex.generated.mod784b7127;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Records every mob effect a player has not been affected by before in their potion notes.
 */
public class GameEvents {

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase goes on, so a player is scanned at most once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The pattern match binds player as a ServerPlayer, which the later level, data and sync
        // calls need.
        if (event.player.m_9236_().m_5776_() || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Only counter values that are multiples of ten pass: 30 scans, 31 returns.
        if (player.f_19797_ % 10 != 0) {
            return;
        }

        PotionNotesData data = PotionNotesData.get(player.m_284548_());
        boolean discovered = false;
        for (MobEffectInstance instance : player.m_21220_()) {
            MobEffect effect = instance.m_19544_();
            ResourceLocation key = BuiltInRegistries.f_256974_.m_7981_(effect);
            // Effects with no registry id are skipped, since records are keyed by that id.
            if (key == null) {
                continue;
            }
            if (data.addRecord(player.m_20148_(), key.toString())) {
                discovered = true;
                player.m_5661_(
                    Component.m_237110_("message.mod_784b7127.discovered", effect.m_19482_()),
                    true);
            }
        }

        // The flag lets several discoveries in one pass share a single sound, particle burst and
        // sync.
        if (discovered) {
            player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.7F, 1.6F);
            player.m_284548_().m_8767_(ParticleTypes.f_123810_,
                player.m_20185_(), player.m_20186_() + 1.4D, player.m_20189_(), 18, 0.35D, 0.45D, 0.35D, 0.015D);
            NotesService.sync(player, false);
        }
    }
}
