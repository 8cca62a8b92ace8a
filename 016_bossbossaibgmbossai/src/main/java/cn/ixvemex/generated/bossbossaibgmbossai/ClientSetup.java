/*
 * Drives the client side of the boss fights. On each client tick it reloads visual settings when
 * the config revision changes, finds Empress bosses and golems around the player, and spends one
 * shared per-tick particle budget on burst, wing and shot particles. It then picks a single
 * looping boss track. The nearest Empress in range is kept in a static field that the screen-edge
 * veil layer and the fog tint read between ticks, and the tick counter drives their slow colour
 * cycle.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;

public final class ClientSetup {
    private static final System.Logger LOGGER = System.getLogger(ClientSetup.class.getName());
    /**
     * Effect level that is read as 2 for full effects (configured particle budget, edge glow, fog
     * tint), 1 for at most 16 particles per tick, and any other value for no particles.
     */
    public static int effects = 2;
    public static float wingOpacity = 0.36F;
    public static boolean customBossBar = true;
    private static boolean musicEnabled = true;
    private static boolean edgeGlow = true;
    private static boolean tintFog = true;
    private static float musicVolume = 0.62F;
    private static int particleBudget = 48;
    public static int trailSegments = 6;
    public static boolean afterimages = true;
    public static boolean distinctShots = true;
    public static int meteorTrailSegments = 10;
    public static double trailOpacity = 0.80D;
    /**
     * Nearest living Empress within music range, or null. It is reset on every unpaused tick and
     * read by the veil layer and the fog handler.
     */
    private static EmpressEntity current;
    /**
     * Looping sound instance that is playing now. Its volume is fixed when it is created, so
     * changing musicVolume only takes effect after the instance is rebuilt.
     */
    private static SimpleSoundInstance music;
    private static int track = -1;
    /**
     * Counts unpaused ticks that have a level and a player. It drives the colour step (ticks /
     * 100), the shot sampling rotation and the 100-tick music and bell checks.
     */
    private static int ticks;
    private static UUID musicBoss;
    /**
     * Holds -1 until the first refresh, which marks that no config revision has been applied yet.
     */
    private static int configRevision = -1;

    /**
     * Registers the config screen only when the "configured" mod is absent. Renderers and GUI
     * layers go on the mod bus, while the tick, fog and HUD handlers go on the game bus.
     */
    public static void init(IEventBus bus, ModContainer container) {
        AccessoryClient.init(bus);
        if (!ModList.get().isLoaded("configured"))
            container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        bus.addListener(ClientSetup::renderers);
        bus.addListener(ClientSetup::layers);
        NeoForge.EVENT_BUS.addListener(ClientSetup::tick);
        NeoForge.EVENT_BUS.addListener(ClientSetup::fog);
        NeoForge.EVENT_BUS.addListener(EmpressHud::render);
        NeoForge.EVENT_BUS.addListener(GolemHud::render);
    }
    /**
     * Copies the settings only when UnifiedConfig.revision has moved. It stops the music first so
     * that the next tick sees music == null and rebuilds the track with the new volume and music
     * flag.
     */
    private static void refreshConfig() {
        if (configRevision == UnifiedConfig.revision) return;
        configRevision = UnifiedConfig.revision;
        VisualConfig config = UnifiedConfig.visual;
        stopMusic(Minecraft.getInstance());
        effects = config.effects(); musicEnabled = config.musicEnabled();
        wingOpacity = (float) config.wingOpacity(); customBossBar = config.customBossBar();
        musicVolume = (float) config.musicVolume(); particleBudget = config.particleBudget();
        trailSegments = config.trailSegments(); afterimages = config.afterimages();
        edgeGlow = config.edgeGlow(); tintFog = config.tintFog();
        distinctShots = config.distinctShots();
        meteorTrailSegments = config.meteorTrailSegments();
        trailOpacity = config.trailOpacity();
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GeneratedMod.LIGHT_STEP.get(), AccessoryRenderers.Step::new);
        event.registerEntityRenderer(GeneratedMod.RELIC_ORBIT.get(), AccessoryRenderers.Orbit::new);
        event.registerEntityRenderer(GeneratedMod.ACCESSORY_BOLT.get(), AccessoryRenderers.Bolt::new);
        event.registerEntityRenderer(GeneratedMod.EMPRESS.get(), EmpressRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SHOT.get(), ShotRenderer::new);
        event.registerEntityRenderer(GeneratedMod.HAZARD.get(), InteractiveHazardRenderer::new);
        event.registerEntityRenderer(GeneratedMod.CRYSTAL.get(), CrystalRenderer::new);
        event.registerEntityRenderer(GeneratedMod.LACEWING.get(), LacewingRenderer::new);
        event.registerEntityRenderer(GeneratedMod.GOLEM.get(), GolemRenderers.Body::new);
        event.registerEntityRenderer(GeneratedMod.GOLEM_HEAD.get(), GolemRenderers.Part::new);
        event.registerEntityRenderer(GeneratedMod.GOLEM_FIST.get(), GolemRenderers.Part::new);
        event.registerEntityRenderer(GeneratedMod.GOLEM_HAZARD.get(), GolemRenderers.Hazard::new);
    }
    private static void layers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(GeneratedMod.id("accessory_guard"), (gui, delta) -> AccessoryHud.render(gui));
        // Drawn below all other layers, and only during phase 3 of the current Empress with full
        // effects and edge glow enabled.
        event.registerBelowAll(GeneratedMod.id("prismatic_veil"), (gui, delta) -> {
        	if (effects < 2 || !edgeGlow) return;
            int w = gui.guiWidth(), h = gui.guiHeight();
            if (current != null && current.phase() == 3) {
                int color = LightRender.color(ticks / 100);
                // The top band is min(40, h/6) tall, fading from alpha 0x11 to clear, and the
                // bottom band is min(30, h/6) tall. For example, h = 180 gives 30 and 30. The
                // bottom colour is three steps ahead of the top, and the steps change every 100
                // ticks.
                gui.fillGradient(0, 0, w, Math.min(40, h / 6), 0x11000000 | color, 0x00000000);
                gui.fillGradient(0, h - Math.min(30, h / 6), w, h, 0x00000000, 0x0E000000 | LightRender.color(ticks / 100 + 3));
            }
        });
    }
    private static void tick(ClientTickEvent.Post event) {
        refreshConfig();
        Minecraft mc = Minecraft.getInstance();
        // With no world or player, all boss state and both HUDs are cleared so that nothing
        // carries over into the next world.
        if (mc.level == null || mc.player == null) { stopMusic(mc); current = null; EmpressHud.clear(); GolemHud.clear(); return; }
        // While paused, nothing is spawned and the counter is frozen, so the colour cycles hold
        // still.
        if (mc.isPaused()) return; ++ticks;
        // Empresses are gathered out to 192 blocks for the HUD, but only those within musicRange
        // become current.
        List<EmpressEntity> bosses = mc.level.getEntitiesOfClass(EmpressEntity.class, mc.player.getBoundingBox().inflate(192));
        EmpressHud.tick(bosses); List<GolemBody> golems = mc.level.getEntitiesOfClass(GolemBody.class, mc.player.getBoundingBox().inflate(PresentationConfig.current.musicRange())); GolemHud.tick(golems);
        current = bosses.stream().filter(candidate -> candidate.isAlive() && candidate.distanceToSqr(mc.player) < Math.pow(PresentationConfig.current.musicRange(), 2)).min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(mc.player))).orElse(null);
        // The budget is shared for the whole tick, in order: bursts, then wing trails, then shot
        // trails. Whatever an earlier stage spends is gone for the later ones.
        int budget = effects == 2 ? particleBudget : effects == 1 ? Math.min(16, particleBudget) : 0;
        for (EmpressEntity e : bosses) {
            if (e.visualEvent != 0) {
                if (budget > 0) {
                	// An event of -102 asks for 48 particles and any other non-zero event asks for
                	// 24, both capped by the remaining budget. With the default budget of 48, one
                	// -102 burst uses all of it.
                	int count = Math.min(budget, e.visualEvent == -102 ? 48 : 24); budget -= count;
                    for (int i = 0; i < count; ++i) {
                        // The value u steps evenly from just above -1 to just below 1, r is the
                        // ring radius at that height, and the angle advances by a fixed step.
                        // Together they spread count unit directions over a sphere, scaled to 0.35
                        // outward speed from 1.5 blocks up.
                        double a = i * 2.399963D, u = ((i + .5D) / count) * 2 - 1, r = Math.sqrt(1 - u * u);
                        particle(mc, e.position().add(0, 1.5, 0), new Vec3(Math.cos(a) * r, u, Math.sin(a) * r).scale(.35), i, .85F);
                    }
                }
                // The event is cleared even when no particles were spent, so the burst is never
                // replayed on a later tick.
                e.visualEvent = 0;
            }
            if (budget > 0 && e.isAlive()) {
                // Dashing gives 8 wing particles, phase 3 gives 4, and otherwise there are 2. Each
                // one also uses up budget.
                int n = e.dashing() ? 8 : e.phase() == 3 ? 4 : 2; double yaw = Math.toRadians(e.getYRot());
                for (int i = 0; i < n && budget > 0; ++i, --budget) {
                    // Particles alternate between points 1.8 blocks to either side along the yaw
                    // direction and rise 0.12 per pair. For example, i = 0..3 gives heights 1.5,
                    // 1.5, 1.62, 1.62.
                    int side = i % 2 == 0 ? 1 : -1; Vec3 tip = e.position().add(Math.cos(yaw) * side * 1.8, 1.5 + (i / 2) * .12, Math.sin(yaw) * side * 1.8);
                    // Particles drift against the boss's motion, and the two sides use hues 4 and
                    // 6.
                    particle(mc, tip, e.visualMotion().scale(-.12), side < 0 ? 4 : 6, .65F);
                }
            }
        }
        if (current != null && budget > 0) {
            List<LightShotEntity> shots = mc.level.getEntitiesOfClass(LightShotEntity.class, mc.player.getBoundingBox().inflate(56));
            for (int i = 0; i < shots.size() && budget > 0; ++i) {
                // The start index shifts by 17 each tick, so when the budget runs out, different
                // shots get trails on later ticks.
                LightShotEntity shot = shots.get(Math.floorMod(i + ticks * 17, shots.size()));
                // Only shots of kind below 3 with no delay are used, and each shot gets a trail
                // only on ticks where (id + ticks) mod 4 is 0.
                if (shot.kind() >= 3 || shot.delay() != 0 || Math.floorMod(shot.getId() + ticks, 4) != 0) continue;
                int tint = distinctShots ? ShotAppearance.of(shot.style()).tint() : 0;
                boolean meteor = shot.style() == 21;
                // Style 21 is drawn as a meteor. Its particle is placed 1.5 motion steps behind
                // the shot, drifts backward at 0.08 of its speed and is smaller.
                particle(mc, shot.position().subtract(shot.getDeltaMovement().scale(meteor ? 1.5 : 0)), meteor ? shot.getDeltaMovement().scale(-0.08) : Vec3.ZERO, shot.hue() + tint, meteor ? 0.40F : 0.5F);
                --budget;
            }
        }
        GolemBody golem = golems.stream().filter(candidate -> candidate.isAlive() && candidate.engaged() && !candidate.isNoAi() && candidate.distanceToSqr(mc.player) < Math.pow(PresentationConfig.current.musicRange(), 2)).min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(mc.player))).orElse(null);
        LivingEntity musicTarget = current;
        // A golem takes the music only if no Empress is in range or it is notably closer. With the
        // Empress at squared distance 100, a golem at 70 wins (below 80) and one at 85 does not.
        if (golem != null && (musicTarget == null || golem.distanceToSqr(mc.player) < musicTarget.distanceToSqr(mc.player) * 0.8D)) musicTarget = golem;
        if (musicTarget == null || !musicEnabled || !mc.player.isAlive() || mc.player.isSpectator()) { stopMusic(mc); return; }
        // Tracks are numbered 0 for the Empress, 1 for Empress phase 3, 2 for a golem and 3 for
        // golem phase 2. In the Empress branch, musicTarget is current.
        int wanted = musicTarget instanceof GolemBody g ? (g.phase() == 2 ? 3 : 2) : (current.phase() == 3 ? 1 : 0);
        // The track is rebuilt when the track number or target changes, or when the sound manager
        // no longer reports the instance as active, for example after another system stopped it.
        if (track != wanted || !musicTarget.getUUID().equals(musicBoss) || music == null || !mc.getSoundManager().isActive(music)) {
            stopMusic(mc); track = wanted; musicBoss = musicTarget.getUUID();
            // The instance loops with no attenuation and is relative at 0,0,0, so it plays at the
            // same level wherever the player moves. Vanilla music is stopped first so the two do
            // not overlap.
            SoundEvent sound = wanted == 1 ? GeneratedMod.FINALE.get() : wanted == 2 ? GeneratedMod.GOLEM_MUSIC.get() : wanted == 3 ? GeneratedMod.GOLEM_FINALE.get() : GeneratedMod.MUSIC.get(); music = new SimpleSoundInstance(sound.getLocation(), SoundSource.MUSIC, musicVolume, 1F, RandomSource.create(), true, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true); mc.getMusicManager().stopPlaying(); mc.getSoundManager().play(music);
        }
        // Vanilla music is stopped again every 100 ticks so that it cannot start alongside the
        // boss track.
        if (ticks % 100 == 0) mc.getMusicManager().stopPlaying();
        if (PresentationConfig.current.finaleBell() && wanted == 1 && ticks % 100 == 0) mc.getSoundManager().play(SimpleSoundInstance.forLocalAmbience(SoundEvents.BELL_BLOCK, .3F, .8F));
    }
    /**
     * Resets track and musicBoss as well, so the next tick with a target always starts a fresh
     * instance.
     */
    private static void stopMusic(Minecraft mc) { if (music != null) mc.getSoundManager().stop(music); music = null; track = -1; musicBoss = null; }
    /**
     * Splits the 0xRRGGBB colour from LightRender into 0–1 floats for a dust particle. For
     * example, 0xFF8000 becomes (1, 0.502, 0).
     */
    private static void particle(Minecraft mc, Vec3 pos, Vec3 velocity, int hue, float size) { int c = LightRender.color(hue); Vector3f rgb = new Vector3f(((c >> 16) & 255) / 255F, ((c >> 8) & 255) / 255F, (c & 255) / 255F); mc.level.addParticle(new DustParticleOptions(rgb, size), pos.x, pos.y, pos.z, velocity.x, velocity.y, velocity.z); }
    /**
     * From phase 3 on, with full effects and fog tint enabled, fog is pulled 5% toward the cycle
     * colour. For example, red 0.6 with a colour red of 255 becomes 0.6 × 0.95 + 0.05 = 0.62.
     */
    private static void fog(ViewportEvent.ComputeFogColor event) { if (current == null || current.phase() < 3 || effects < 2 || !tintFog) return; int c = LightRender.color(ticks / 100); float mix = .05F; event.setRed(event.getRed() * (1 - mix) + ((c >> 16) & 255) / 255F * mix); event.setGreen(event.getGreen() * (1 - mix) + ((c >> 8) & 255) / 255F * mix); event.setBlue(event.getBlue() * (1 - mix) + (c & 255) / 255F * mix); }
}
