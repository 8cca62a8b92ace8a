/*
 * Tracks each caster's Gate of Babylon session on the client and the local screen feedback it
 * triggers. apply() takes a caster's phase, seed, count and tier, then creates, updates or drops
 * that caster's Session. Each Session rebuilds its portal layout and per-portal fire ticks from
 * the seed through GateOfBabylonData. tick() advances the shared pulse counters, the session ages
 * and the renderer's impacts once per client tick. cameraShakeDegrees and screenRimGlow turn those
 * counters into per-frame values.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GateOfBabylonData;
import cn.ixvemex.generated.mod47ef859b.client.vfx.integration.GilgameshVfxDirector;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class GateOfBabylonClientState {

    /**
     * Built entirely from seed, count and volley, so every client given the same three values gets
     * the same portals and fire schedule.
     */
    public static final class Session {
        public final UUID casterId;
        public final long seed;
        public final int count;
        public final GateOfBabylonData.Volley volley;
        public final List<GateOfBabylonData.Portal> portals;
        /** portal slot → 射出 tick；−1 = 本轮不射。 */
        public final int[] portalFireTick;
        /** 1=展开 2=齐射。 */
        public int phase;
        /** 本 session 已存在 tick。 */
        public int age;
        /** 齐射阶段经过 tick（phase=2 起累计）。 */
        public int fireAge;

        private Session(UUID casterId, int phase, long seed, int count, GateOfBabylonData.Volley volley) {
            this.casterId = casterId;
            this.phase = phase;
            this.seed = seed;
            this.count = count;
            this.volley = volley;
            this.portals = GateOfBabylonData.portals(seed, count);
            // The array is sized to the portal list and starts at −1, so a portal with no shot
            // never fires. A shot whose portal index is out of range is skipped. If two shots name
            // the same portal, the later one in the schedule wins.
            this.portalFireTick = new int[portals.size()];
            Arrays.fill(portalFireTick, -1);
            for (GateOfBabylonData.Shot shot : GateOfBabylonData.schedule(seed, count, volley)) {
                if (shot.portal() >= 0 && shot.portal() < portalFireTick.length) {
                    portalFireTick[shot.portal()] = shot.tick();
                }
            }
        }

        /** 该门是否已射出（齐射已到达）。 */
        public boolean hasFired(int portalIndex, float partialTick) {
            // Adds partialTick so a gate fires partway through a tick. With fireTick 5 and fireAge
            // 4, partialTick 0.6 gives 4.6 < 5, so it has not fired; at fireAge 5 it has.
            return phase == 2 && portalFireTick[portalIndex] >= 0
                && fireAge + partialTick >= (float) portalFireTick[portalIndex];
        }

        /** 距该门射出的 tick；未开火 −1。 */
        public float firedAgo(int portalIndex, float partialTick) {
            if (!hasFired(portalIndex, partialTick)) {
                return -1F;
            }
            // With fireAge 7, partialTick 0.5 and fireTick 5, this returns 2.5.
            return fireAge + partialTick - portalFireTick[portalIndex];
        }
    }

    /**
     * One session per caster; a new apply with a new seed or count for the same caster replaces
     * the old session.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /** 本地 HUD 选中的档位（默认中等）。 */
    private static GateOfBabylonData.Volley localTier = GateOfBabylonData.Volley.MEDIUM;

    /** 开放脉冲（强度按档）。 */
    private static int openPulseTicks;
    private static int openPulseTotal;
    private static float openPulseStrength;

    /** 齐射脉冲（强度按档）。 */
    private static int firePulseTicks;
    private static int firePulseTotal;
    private static float firePulseStrength;

    private GateOfBabylonClientState() {
    }

    /**
     * The local tier is updated from every packet for the local player, including the one that
     * ends the session.
     */
    public static void apply(UUID casterId, byte phase, long seed, int count, byte tier) {
        GateOfBabylonData.Volley volley = GateOfBabylonData.Volley.byOrdinal(tier);
        boolean local = isLocalPlayer(casterId);
        if (local) {
            localTier = volley;
        }
        // A phase of zero or below ends the session without any feedback.
        if (phase <= 0) {
            SESSIONS.remove(casterId);
            return;
        }
        Session existing = SESSIONS.get(casterId);
        // Only a new seed or count rebuilds the session; a tier change alone with the same seed
        // and count keeps the existing session and its volley.
        if (existing == null || existing.seed != seed || existing.count != count) {
            SESSIONS.put(casterId, new Session(casterId, phase, seed, count, volley));
            // 新 session：按当前相位触发本地反馈。
            if (local && phase == 1) {
                triggerOpenFeedback(volley);
            } else if (local && phase == 2) {
                triggerFireFeedback(volley);
            }
        } else if (existing.phase != phase) {
            existing.phase = phase;
            if (phase == 2) {
                existing.fireAge = 0;
                if (local) {
                    triggerFireFeedback(volley);
                }
            }
        }
    }

    /**
     * Maps each tier to a 0–1 weight that scales pulse length and strength; ULTRA and DOMINION
     * share the top weight.
     */
    private static float tierWeight(GateOfBabylonData.Volley volley) {
        return switch (volley) {
            case SMALL -> 0.28F;
            case MEDIUM -> 0.5F;
            case LARGE -> 0.76F;
            case ULTRA, DOMINION -> 1F;
        };
    }

    private static void triggerOpenFeedback(GateOfBabylonData.Volley volley) {
        float w = tierWeight(volley);
        // For MEDIUM (w 0.5) the open pulse lasts 14 + 6 = 20 ticks.
        openPulseTotal = 14 + (int) (w * 12F);
        openPulseTicks = openPulseTotal;
        openPulseStrength = w;
        GilgameshVfxDirector.onGateOfBabylonOpen(volley);
    }

    private static void triggerFireFeedback(GateOfBabylonData.Volley volley) {
        float w = tierWeight(volley);
        // For LARGE (w 0.76) the fire pulse lasts 18 + 13 = 31 ticks, because the cast truncates
        // 13.68.
        firePulseTotal = 18 + (int) (w * 18F);
        firePulseTicks = firePulseTotal;
        firePulseStrength = w;
        GilgameshVfxDirector.onGateOfBabylonFire(volley);
    }

    /** 相机震颤幅度（度）。 */
    public static float cameraShakeDegrees(float partialTick) {
        float deg = 0F;
        if (openPulseTicks > 0 && openPulseTotal > 0) {
            // Remaining fraction squared gives a fast falloff. At the start of a LARGE fire pulse,
            // rem is 1, so the shake is 0.78 × 0.76 ≈ 0.59°. The larger of the two pulses wins.
            float rem = Math.max(0F, (openPulseTicks - partialTick) / openPulseTotal);
            deg = Math.max(deg, 0.52F * openPulseStrength * rem * rem);
        }
        if (firePulseTicks > 0 && firePulseTotal > 0) {
            float rem = Math.max(0F, (firePulseTicks - partialTick) / firePulseTotal);
            deg = Math.max(deg, 0.78F * firePulseStrength * rem * rem);
        }
        // 本地玩家大规模齐射期间保持轻微持续震颤。
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            Session own = SESSIONS.get(mc.player.getUUID());
            // A steady floor of 0.08°, or 0.14° at 120 or more gates, lasts only while the own
            // volley is within its window.
            if (own != null && own.phase == 2 && own.count >= 40 && own.fireAge < own.volley.window()) {
                deg = Math.max(deg, own.count >= 120 ? 0.14F : 0.08F);
            }
        }
        return deg;
    }

    /** HUD 屏幕金边发光强度 0~1。 */
    public static float screenRimGlow(float partialTick) {
        float glow = 0F;
        if (openPulseTicks > 0 && openPulseTotal > 0) {
            // Both envelopes rise linearly and then fall to zero, and the result is squared. For
            // the open pulse, 3 of 12 ticks in gives p = 0.25 and env = 1, so glow = 0.45 + 0.55 ×
            // strength.
            float elapsed = (openPulseTotal - openPulseTicks) + partialTick;
            if (elapsed < 12F) {
                float p = elapsed / 12F;
                float env = p < 0.25F ? p / 0.25F : 1F - (p - 0.25F) / 0.75F;
                glow = Math.max(glow, env * env * (0.45F + 0.55F * openPulseStrength));
            }
        }
        if (firePulseTicks > 0 && firePulseTotal > 0) {
            float elapsed = (firePulseTotal - firePulseTicks) + partialTick;
            if (elapsed < 14F) {
                float p = elapsed / 14F;
                float env = p < 0.2F ? p / 0.2F : 1F - (p - 0.2F) / 0.8F;
                glow = Math.max(glow, env * env * (0.55F + 0.45F * firePulseStrength));
            }
        }
        return glow;
    }

    /**
     * Reads a counter that tick() increments forever; clear() does not reset it.
     */
    public static float feedbackPhase(float partialTick) {
        return feedbackAge + partialTick;
    }

    private static boolean isLocalPlayer(UUID casterId) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.getUUID().equals(casterId);
    }

    /**
     * Pulse counters stop at zero; fireAge grows only while a session is in phase 2.
     */
    public static void tick() {
        feedbackAge++;
        if (openPulseTicks > 0) {
            openPulseTicks--;
        }
        if (firePulseTicks > 0) {
            firePulseTicks--;
        }
        for (Session session : SESSIONS.values()) {
            session.age++;
            if (session.phase == 2) {
                session.fireAge++;
            }
        }
        GateOfBabylonRenderer.tickImpacts();
    }

    private static int feedbackAge;

    public static Session get(UUID casterId) {
        return SESSIONS.get(casterId);
    }

    public static Collection<Session> sessions() {
        return SESSIONS.values();
    }

    public static boolean isEmpty() {
        return SESSIONS.isEmpty();
    }

    public static GateOfBabylonData.Volley localTier() {
        return localTier;
    }

    public static void cycleLocal(int delta) {
        localTier = localTier.shift(delta);
    }

    /**
     * Zeroing the tick counters is enough to silence both pulses, since every reader checks ticks
     * > 0. The local tier is kept.
     */
    public static void clear() {
        SESSIONS.clear();
        openPulseTicks = 0;
        firePulseTicks = 0;
        GateOfBabylonRenderer.clearImpacts();
    }
}
