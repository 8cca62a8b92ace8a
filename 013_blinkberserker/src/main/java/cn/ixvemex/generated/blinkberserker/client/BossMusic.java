/*
 * Plays a looping theme on the client while a live BlinkBerserker is near the local player, and
 * picks the track from the boss's weapon. On each END client tick, onClientTick first drops an
 * instance the sound manager no longer plays. Then, once per CHECK_INTERVAL, it finds the nearest
 * boss and starts, swaps or stops the theme. The fields current and playingWeaponId are shared by
 * onClientTick, start and stop, and are cleared together. A swap must therefore call stop before
 * start, or start's guard returns early.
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
 * Boss music.
 *
 * <p>Plays a looping theme while a live boss is near the local player. The theme
 * is chosen by the boss's current weapon:
 *
 * <ul>
 *   <li>WOOD -> stage 1</li>
 *   <li>STONE -> stage 2</li>
 *   <li>IRON / DIAMOND / NETHERITE -> stage 3</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "blink_berserker",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class BossMusic {

    /**
     * A boss must come within 26 units to start the theme; once it plays, it keeps going until no
     * boss is within 48.
     */
    private static final double START_RADIUS = 26.0;
    private static final double KEEP_RADIUS = 48.0;
    private static final int CHECK_INTERVAL = 5;

    /**
     * The instance now playing, or null; while it is non-null, onClientTick searches the wider
     * KEEP_RADIUS.
     */
    private static BossThemeInstance current;
    /**
     * Ordinal of the weapon whose theme is playing, or -1 when none; onClientTick compares it with
     * the boss's weapon to notice a stage change.
     */
    private static int playingWeaponId = -1;

    private BossMusic() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (level == null || player == null) {
            stop(mc);
            return;
        }
        SoundManager soundManager = mc.m_91106_();
        // Drop the reference once the engine is no longer playing the instance.
        if (current != null && !soundManager.m_120403_(current)) {
            current = null;
            playingWeaponId = -1;
        }
        // Only the boss scan is throttled to counter values that are multiples of 5; the check
        // above runs every tick.
        if (level.m_46467_() % CHECK_INTERVAL != 0) return;

        if (player.m_21224_()) {
            stop(mc);
            return;
        }
        // Hysteresis band: the music can drift up to KEEP_RADIUS before it
        // stops, so hovering near the range edge can't rapid-toggle it.
        double radius = current != null ? KEEP_RADIUS : START_RADIUS;
        BlinkBerserker boss = nearestLiveBoss(level, player, radius);
        SoundEvent theme = boss == null ? null : themeFor(boss.weapon());
        // A missing boss and a weapon with no theme both end the music.
        if (theme == null) {
            stop(mc);
            return;
        }
        if (current == null) {
            start(mc, soundManager, theme, boss);
        } else if (playingWeaponId != boss.weapon().ordinal()) {
            stop(mc);
            start(mc, soundManager, theme, boss);
        }
    }

    private static void start(Minecraft mc, SoundManager soundManager, SoundEvent theme, BlinkBerserker boss) {
        // Never start while the game is paused.
        if (current != null || mc.m_91104_()) return;
        // When the guard above returns, current stays null and the next scan tries again.
        current = new BossThemeInstance(theme);
        playingWeaponId = boss.weapon().ordinal();
        soundManager.m_120367_(current);
        // Stop any vanilla music that is currently playing.
        soundManager.m_120386_(null, SoundSource.MUSIC);
    }

    /**
     * Maps a weapon to its stage theme; any other value gives null, and onClientTick then stops
     * the music.
     */
    private static SoundEvent themeFor(BlinkBerserker.Weapon weapon) {
        if (weapon == BlinkBerserker.Weapon.WOOD) {
            return GeneratedMod.BOSS_THEME_STAGE1.get();
        }
        if (weapon == BlinkBerserker.Weapon.STONE) {
            return GeneratedMod.BOSS_THEME_STAGE2.get();
        }
        if (weapon == BlinkBerserker.Weapon.IRON
                || weapon == BlinkBerserker.Weapon.DIAMOND
                || weapon == BlinkBerserker.Weapon.NETHERITE) {
            return GeneratedMod.BOSS_THEME_STAGE3.get();
        }
        return null;
    }

    private static BlinkBerserker nearestLiveBoss(Level level, Player player, double radius) {
        // The box query is a cube around the player's bounding box, and the squared test below
        // trims it to a sphere. With radius 26, a boss at offset (20, 0, 20) is inside the box but
        // is skipped, since 800 > 676.
        AABB box = player.m_20191_().m_82400_(radius);
        List<BlinkBerserker> nearby = level.m_6443_(BlinkBerserker.class, box,
                boss -> boss.m_6084_() && !boss.m_21224_() && !boss.isCoffinRitual());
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
        if (current != null) {
            mc.m_91106_().m_120399_(current);
            current = null;
        }
        playingWeaponId = -1;
    }

    /**
     * Filed under RECORDS rather than MUSIC, so the MUSIC stop in start does not cut it;
     * Attenuation NONE keeps its loudness from depending on a position.
     */
    private static final class BossThemeInstance extends AbstractSoundInstance {
        BossThemeInstance(SoundEvent theme) {
            super(theme, SoundSource.RECORDS, RandomSource.m_216327_());
            this.f_119573_ = 1.0F;
            this.f_119574_ = 1.0F;
            this.f_119575_ = 0.0;
            this.f_119576_ = 0.0;
            this.f_119577_ = 0.0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119578_ = true;
            this.f_119579_ = 0;
        }
    }
}
