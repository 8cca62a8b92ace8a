/*
 * Runs at the end of every client tick and keeps at most one looping boss theme alive, held in the
 * static field current together with the ordinal of the weapon it was chosen for. Only on ticks
 * where m_46467_() is a multiple of five does it look for the closest living BlinkBerserker, map
 * its weapon to a theme and then start, swap or stop playback. start, stop and themeFor change
 * that state only from this handler.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;
import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays a weapon-tiered boss theme while the player is near a live Blink Berserker.
 * The theme changes with the boss's weapon and stops when the player dies;
 * vanilla music is stopped whenever a theme starts.
 */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BossMusic {

    /**
     * A theme starts only when a boss is within 26, but once playing it continues until the boss
     * is beyond 48.
     */
    private static final double START_RADIUS = 26.0;
    private static final double KEEP_RADIUS = 48.0;
    private static final int CHECK_INTERVAL = 5;

    /**
     * null means nothing is playing; playingWeaponId is -1 whenever current is null.
     */
    private static BossThemeInstance current = null;
    private static int playingWeaponId = -1;

    private BossMusic() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Filtering to END keeps the handler from running twice per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;

        if (level == null || player == null) {
            stop(mc);
            return;
        }

        SoundManager soundManager = mc.m_91106_();

        // When m_120403_ reports false for current, it is forgotten without a stop call, letting a
        // later check start a fresh instance; this runs every tick, ahead of the interval gate.
        if (current != null && !soundManager.m_120403_(current)) {
            current = null;
            playingWeaponId = -1;
        }

        // Everything below runs only on ticks such as 100, 105 and 110, where the remainder by 5
        // is zero.
        if (level.m_46467_() % CHECK_INTERVAL != 0L) {
            return;
        }

        if (player.m_21224_()) {
            stop(mc);
            return;
        }

        // Example: with nothing playing the radius is 26, so a boss at 30 is ignored; once a theme
        // plays, a boss at 45 keeps it going, while at 50 nothing is found and stop runs.
        double radius = current != null ? KEEP_RADIUS : START_RADIUS;
        BlinkBerserker boss = nearestLiveBoss(level, player, radius);
        // theme is null both when no boss is found and when its weapon is not WOOD, STONE or IRON,
        // and either case stops playback.
        SoundEvent theme = boss == null ? null : themeFor(boss.weapon());

        if (theme == null) {
            stop(mc);
        } else if (current == null) {
            start(mc, soundManager, theme, boss);
        } else if (playingWeaponId != boss.weapon().ordinal()) {
            stop(mc);
            start(mc, soundManager, theme, boss);
        }
    }

    private static void start(Minecraft mc, SoundManager soundManager, SoundEvent theme, BlinkBerserker boss) {
        // When m_91104_ is true nothing starts, and the next check tries again.
        if (current != null || mc.m_91104_()) {
            return;
        }
        current = new BossThemeInstance(theme);
        playingWeaponId = boss.weapon().ordinal();
        soundManager.m_120367_(current);
        soundManager.m_120386_(null, SoundSource.MUSIC);
    }

    private static SoundEvent themeFor(BlinkBerserker.Weapon weapon) {
        if (weapon == BlinkBerserker.Weapon.WOOD) {
            return GeneratedMod.BOSS_THEME_STAGE1.get();
        }
        if (weapon == BlinkBerserker.Weapon.STONE) {
            return GeneratedMod.BOSS_THEME_STAGE2.get();
        }
        if (weapon == BlinkBerserker.Weapon.IRON) {
            return GeneratedMod.BOSS_THEME_STAGE3.get();
        }
        return null;
    }

    /**
     * The AABB is a cube around the player, so each candidate's m_20280_ is compared against
     * radius squared (676 for 26) to keep only those inside the sphere; the smallest value wins
     * and ties keep the first found.
     */
    private static BlinkBerserker nearestLiveBoss(Level level, Player player, double radius) {
        AABB box = player.m_20191_().m_82400_(radius);
        List<BlinkBerserker> nearby = level.m_6443_(BlinkBerserker.class, box, boss -> boss.m_6084_() && !boss.m_21224_());
        double radiusSq = radius * radius;
        BlinkBerserker best = null;
        double bestDistSq = Double.MAX_VALUE;
        for (BlinkBerserker boss : nearby) {
            double d = boss.m_20280_(player);
            if (d <= radiusSq && d < bestDistSq) {
                bestDistSq = d;
                best = boss;
            }
        }
        return best;
    }

    private static void stop(Minecraft mc) {
        // With nothing playing only playingWeaponId is reset, so repeated calls change nothing
        // further.
        if (current != null) {
            mc.m_91106_().m_120399_(current);
            current = null;
        }
        playingWeaponId = -1;
    }

    private static final class BossThemeInstance extends AbstractSoundInstance {

        BossThemeInstance(SoundEvent theme) {
            // SoundSource.RECORDS keeps the theme out of the MUSIC call made in start; each
            // instance gets its own RandomSource.
            super(theme, SoundSource.RECORDS, RandomSource.m_216327_());
            this.f_119573_ = 1.0F;
            this.f_119574_ = 1.0F;
            this.f_119575_ = 0.0D;
            this.f_119576_ = 0.0D;
            this.f_119577_ = 0.0D;
            this.f_119582_ = true;
            // Attenuation.NONE makes loudness independent of distance from the listener.
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119578_ = true;
            this.f_119579_ = 0;
        }
    }
}
