package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.BlastFxManager;
import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.upgrade.AmmoType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;

/**
 * Client-side handler for blast effects.
 * Spawns a particle puff of the ammo colour (non-explosive ammo) and, for blasts with
 * power, the fx model plus a distance-based camera shake. When custom FX are
 * disabled in config, blasts fall back to a simple vanilla smoke/flame puff.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientFxHook {

    /**
     * Blasts farther than this from the local player are dropped entirely, with no particles,
     * model or shake.
     */
    private static final double MAX_DIST = 128.0;
    /** Beyond this the explosion isn't visible/audible enough to shake. */
    private static final double SHAKE_DIST = 48.0;

    private ClientFxHook() {}

    public static void onBlast(double x, double y, double z, float power, float seed, int ammoId) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no local player the distance stays 0, so the blast still spawns but the shake step
        // is skipped.
        double distSq = 0.0;
        if (player != null) {
            distSq = player.m_20275_(x, y, z);
            // Compared squared to avoid a square root on every rejected blast; 128 squared is
            // 16384.
            if (distSq > MAX_DIST * MAX_DIST) {
                return;
            }
        }

        AmmoType ammo = ammoOf(ammoId);
        tintParticles(mc, x, y, z, ammo);

        if (power <= 0.0F) {
            return; // powerless hits: particles only, no blast model or shake
        }

        if (SwarmConfig.customFxEnabled()) {
            BlastFxManager.spawn(x, y, z, power, seed);
        } else {
            fallbackParticles(mc, x, y, z);
        }

        if (player != null) {
            applyBlastShake(player, x, y, z, power, Math.sqrt(distSq));
        }
    }

    /**
     * Camera kick that is intense up close and falls off sharply with distance, and is
     * directed by where the blast lies relative to the player's view.
     */
    private static void applyBlastShake(LocalPlayer player, double bx, double by, double bz,
                                        float power, double dist) {
        // Linear falloff that reaches zero at SHAKE_DIST: at 24 blocks this gives 0.5, and 0.5^1.6
        // is about 0.33.
        float fall = (float) Mth.m_14008_(1.0 - dist / SHAKE_DIST, 0.0, 1.0);
        fall = (float) Math.pow(fall, 1.6); // sharper drop-off: strong near, barely felt far
        // Zero at or beyond SHAKE_DIST, so no shake is queued for distant blasts.
        if (fall <= 0.0F) {
            return;
        }
        double dx = bx - player.m_20185_();
        // Measured from eye height, so a blast level with the view has no vertical component.
        double dy = by - (player.m_20186_() + player.m_20192_());
        double dz = bz - player.m_20189_();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        float dirRight = 0F;
        float dirUp = 0F;
        // A blast at the eye position has no direction, and dividing by a near-zero length would
        // blow up, so the kick stays undirected.
        if (len > 1.0e-4) {
            // Horizontal direction toward the blast, as a left(-1)/right(+1) amount.
            double yawRad = Math.toRadians(player.m_146908_());
            double rx = Math.cos(yawRad);
            double rz = Math.sin(yawRad);
            // Dot product with the yaw's right-hand axis, normalised by distance, so the value
            // stays in -1..1.
            dirRight = (float) ((dx * rx + dz * rz) / len);
            dirUp = (float) (dy / len);
        }
        // The right component is negated so the camera kicks away from the side the blast is on.
        CameraShake.add(1.05F * power * fall, -dirRight, dirUp); // impulse = trauma × power
    }

    /** Non-blast camera kick; trauma 0..1. */
    public static void onShake(float intensity) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // Clamped to the 0..1 trauma range whatever the caller sends.
        CameraShake.add(Mth.m_14036_(intensity, 0.0F, 1.0F));
    }

    private static AmmoType ammoOf(int id) {
        return AmmoType.byId(id);
    }

    /** A thin tinted burst so the blast "remembers" which ammo fired, even far away. */
    private static void tintParticles(Minecraft mc, double x, double y, double z, AmmoType ammo) {
        ClientLevel level = mc.f_91073_;
        if (level == null || ammo == AmmoType.EXPLOSIVE) {
            return; // explosive keeps its original smoke look
        }
        int rgb = ammo.tint();
        // Unpacks 0xRRGGBB into 0..1 floats; for example 0xFF8000 gives (1.0, 0.5, 0.0).
        Vector3f color = new Vector3f(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
        DustParticleOptions dust = new DustParticleOptions(color, 1.6F);
        // Incendiary gets a denser burst than the other coloured ammo.
        int tintCount = ammo == AmmoType.INCENDIARY ? 26 : 18;
        for (int i = 0; i < tintCount; i++) {
            double dx = (level.f_46441_.m_188500_() - 0.5) * 2.4;
            double dy = level.f_46441_.m_188500_() * 1.6;
            double dz = (level.f_46441_.m_188500_() - 0.5) * 2.4;
            // Spread outward from the point of the impact (a small dome, not a ground plane).
            level.m_7106_(dust, x + dx * 0.4, y + dy * 0.5, z + dz * 0.4, dx * 0.18, 0.08 + dy * 0.05, dz * 0.18);
        }
        if (ammo == AmmoType.THERMITE) {
            for (int i = 0; i < 10; i++) {
                level.m_7106_(ParticleTypes.f_123756_,
                        x + (level.f_46441_.m_188500_() - 0.5) * 1.2, y + level.f_46441_.m_188500_() * 0.8,
                        z + (level.f_46441_.m_188500_() - 0.5) * 1.2, 0, -0.25, 0);
            }
        } else if (ammo == AmmoType.INCENDIARY) {
            for (int i = 0; i < 14; i++) {
                level.m_7106_(ParticleTypes.f_123744_, x + (level.f_46441_.m_188500_() - 0.5) * 3.0, y + level.f_46441_.m_188500_() * 1.2,
                        z + (level.f_46441_.m_188500_() - 0.5) * 3.0, 0, 0.06, 0);
            }
        }
    }

    /** FX master switch off: a lighter vanilla smoke + flame puff so blasts aren't invisible. */
    private static void fallbackParticles(Minecraft mc, double x, double y, double z) {
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        // Flame puff spreading evenly in all directions.
        for (int i = 0; i < 6; i++) {
            double dx = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            double dy = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            double dz = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            level.m_7106_(ParticleTypes.f_123744_, x, y, z, dx, dy, dz);
        }
        // Smoke puff with a fixed upward drift and a small horizontal jitter.
        for (int i = 0; i < 8; i++) {
            double dx = (level.f_46441_.m_188500_() - 0.5) * 0.35;
            double dz = (level.f_46441_.m_188500_() - 0.5) * 0.35;
            level.m_7106_(ParticleTypes.f_123755_, x, y, z, dx, 0.08, dz);
        }
    }
}
