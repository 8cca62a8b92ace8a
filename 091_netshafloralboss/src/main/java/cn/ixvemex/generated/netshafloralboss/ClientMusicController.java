/*
 * Chooses a boss track each client tick from nearby bosses, starts it as a looping sound with its
 * own fade, and stops it once a fade-out reaches silence. Only tick and reset change current,
 * ownsMusic and retryAt; blockVanillaMusic reads ownsMusic and current to cancel any other music
 * sound. A missing level or player, or a level change, stops the track and zeroes the counters.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays a looping boss track while an active, hostile boss is close to the
 * player, fading between tracks and keeping vanilla music silent meanwhile.
 */
@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT)
public final class ClientMusicController {
    private ClientMusicController() {}

    private static Music current;
    private static ClientLevel currentLevel;
    private static boolean ownsMusic;
    /**
     * clock counts unpaused ticks since the last reset. retryAt is the tick before which no new
     * track starts and a just-started track is not yet checked for playback.
     */
    private static int clock, retryAt;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            reset(minecraft);
            return;
        }
        if (currentLevel != minecraft.f_91073_) {
            reset(minecraft);
            currentLevel = minecraft.f_91073_;
        }
        if (minecraft.m_91104_()) return;
        clock++;
        // Checked only after retryAt, so a new track gets 40 ticks to begin before an inactive
        // sound counts as failed; after a failure the next attempt waits 100 ticks.
        if (current != null && clock > retryAt
                && !minecraft.m_91106_().m_120403_(current)) {
            // The track is no longer playing; drop it and retry later.
            current = null;
            ownsMusic = false;
            retryAt = clock + 100;
        }
        int desired = encounter(minecraft);
        if (current != null) {
            // Any change of the wanted track, including to none, fades the current one out instead
            // of cutting it off.
            current.fading = desired != current.track;
            if (current.fading && current.volumeNow() <= 0.001F) {
                minecraft.m_91106_().m_120399_(current);
                current = null;
                ownsMusic = false;
                // After a completed fade, the next track may start on this same tick.
                retryAt = clock;
            }
        }
        if (current == null && desired != 0 && clock >= retryAt) {
            current = new Music(desired);
            // Starting a track first stops any vanilla music, then plays this track from its
            // near-silent starting volume.
            ownsMusic = true; minecraft.m_91397_().m_120186_();
            minecraft.m_91106_().m_120367_(current);
            retryAt = clock + 40;
        }
    }

    /** Returns 0 for none, 1 for the main theme, 2 for the twisted theme. */
    private static int encounter(Minecraft minecraft) {
        // A dead or spectating player hears no boss music.
        if (!minecraft.f_91074_.m_6084_() || minecraft.f_91074_.m_5833_()) return 0;
        int desired = 0;
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            // A boss counts if it is alive, hostile, active, not removed and within 72 blocks
            // (squared distance 5184). Any twisted boss wins at once over main-theme bosses.
            if (entity instanceof NetshaEntity boss && boss.m_6084_()
                    && !boss.friendly() && boss.active() && !boss.m_213877_()
                    && boss.m_20280_(minecraft.f_91074_) < 72.0 * 72.0) {
                if (boss.twisted()) return 2;
                desired = 1;
            }
        }
        return desired;
    }

    private static void reset(Minecraft minecraft) {
        if (current != null) minecraft.m_91106_().m_120399_(current);
        current = null; currentLevel = null; ownsMusic = false;
        clock = 0; retryAt = 0;
    }

    /** While the boss track owns the music, every other music-category sound is dropped. */
    @SubscribeEvent
    public static void blockVanillaMusic(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (ownsMusic && sound != null && sound.m_8070_() == SoundSource.MUSIC
                && sound != current) {
            event.setSound(null);
        }
    }

    private static final class Music extends AbstractTickableSoundInstance {
        private boolean fading; private final int track;
        Music(int track) {
            super(track == 2 ? ModSounds.MUSIC_TWISTED_BOSS.get()
                    : ModSounds.MUSIC_BOSS_BATTLE.get(),
                    SoundSource.MUSIC, RandomSource.m_216327_());
            this.track = track;
            // Looping, relative to the listener and unattenuated, so it plays at the same level
            // wherever the player stands; volume starts at 0.001 and fades in.
            this.f_119578_ = true; f_119582_ = true;
            f_119580_ = Attenuation.NONE; f_119573_ = 0.001F; f_119574_ = 1F;
        }

        float volumeNow() { return f_119573_; }

        @Override public void m_7788_() {
            // Fades in by 0.008 per tick up to 0.60, about 75 ticks from the start, and fades out
            // by 0.025 per tick, 24 ticks from full to zero.
            f_119573_ = fading ? Math.max(0F, f_119573_ - 0.025F) : Math.min(0.60F, f_119573_ + 0.008F);
        }
    }
}
