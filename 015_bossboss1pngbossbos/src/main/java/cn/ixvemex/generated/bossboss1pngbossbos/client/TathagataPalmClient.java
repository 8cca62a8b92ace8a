package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.item.PalmTrinketWear;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of 如来神掌 (Tathagata Palm).
 *
 * Receives the server's palm phase broadcast, applies the local caster's
 * no-physics / no-gravity flags and third-person camera, plays the cast
 * sound, poses players in phase 4 and draws the cooldown readout.
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TathagataPalmClient {
    private TathagataPalmClient() {}

    private static int phase;
    private static int ticksLeft;
    private static int cooldownTicks;
    private static String owner = "";
    private static boolean ownsFlags;
    private static ClientLevel lastLevel;
    /** Last palm phase received per player (any caster). Players absent = 0.
     *  Drives the cast sound and the phase-4 pose. */
    private static final Map<UUID, Integer> nearbyPhase = new HashMap<>();

    // ---- Palm cast sound ----
    // A single sound instance is held so it can be stopped early. Started
    // when a caster enters phase 1, stopped when that caster's phase
    // returns to 0.
    private static final ResourceLocation PALM_SOUND_EVENT =
            new ResourceLocation("boss_boss_1_png_boss_bos", "palm_skill");
    private static SimpleSoundInstance palmSound;
    private static UUID palmSoundOwner;

    // ---- Phase-4 model pose ----
    /** Right arm raised forward with the head tilted down; left arm swung
     *  slightly back. */
    private static final HumanoidModel.ArmPose DIVE_POSE =
            HumanoidModel.ArmPose.create("tathagata_palm_dive", false, (model, entity, arm) -> {
                if (arm == HumanoidArm.RIGHT) {
                    model.f_102811_.f_104203_ = -2.65F;
                    model.f_102811_.f_104204_ = -0.12F;
                    model.f_102811_.f_104205_ = 0.18F;
                    model.f_102808_.f_104203_ = 0.15F;        // gaze down
                    model.f_102809_.f_104203_ = 0.15F;
                } else {
                    model.f_102812_.f_104203_ = 0.45F;
                    model.f_102812_.f_104204_ = 0.08F;
                    model.f_102812_.f_104205_ = -0.22F;
                }
            });
    private static final int FULL_COOLDOWN = 580;

    public static void installReceiver() {
        PalmCraterFlameClient.installReceiver();
        Phase2Network.palmReceiver = m -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            UUID uuid;
            try {
                uuid = UUID.fromString(m.owner());
            } catch (IllegalArgumentException ignored) { return; }
            // A phase of 0 or below removes the entry so absent players read as phase 0; prev is
            // the phase before this message, or null if none was tracked.
            Integer prev = m.phase() <= 0
                    ? nearbyPhase.remove(uuid)
                    : nearbyPhase.put(uuid, m.phase());

            // Any caster's phase drives the sound: play on entering phase 1,
            // stop when that caster's phase returns to 0.
            onPalmPhaseForSound(uuid, prev, m.phase());

            // Everything below is local-only.
            if (!mc.f_91074_.m_20149_().equals(m.owner())) return;
            owner = m.owner();
            phase = m.phase();
            ticksLeft = Math.max(0, m.ticks());
            cooldownTicks = Math.max(0, m.cooldownTicks());
            apply(mc);
            applyCamera(mc);
        };
    }

    /** Starts/stops the single shared 如来神掌 sound on palm phase edges.
     *  Plays for the first caster that enters phase 1 while no sound is
     *  tracked and stops when that same caster's phase drops to 0. */
    private static void onPalmPhaseForSound(UUID uuid, Integer prev, int newPhase) {
        // Only the edge into phase 1 starts the sound, so repeated phase-1 broadcasts for the same
        // caster do not restart it.
        if (newPhase == 1 && (prev == null || prev != 1)) {
            // While one caster holds the sound, other casters entering phase 1 stay silent.
            if (palmSoundOwner == null) {
                palmSoundOwner = uuid;
                playPalmSound();
            }
        } else if (newPhase <= 0 && uuid.equals(palmSoundOwner)) {
            palmSoundOwner = null;
            stopPalmSound();
        }
    }

    private static void playPalmSound() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // A still-playing instance is left alone rather than stacked with a second copy.
        if (palmSound != null && mc.m_91106_().m_120403_(palmSound)) return;
        palmSound = new SimpleSoundInstance(
                PALM_SOUND_EVENT, SoundSource.MASTER,
                1.0F, 1.0F, SoundInstance.m_235150_(),
                false, 0, SoundInstance.Attenuation.NONE,
                0.0D, 0.0D, 0.0D, true);
        mc.m_91106_().m_120367_(palmSound);
    }

    private static void stopPalmSound() {
        if (palmSound == null) return;
        try {
            // Errors from the sound manager are swallowed so the reference is still cleared below.
            Minecraft.m_91087_().m_91106_().m_120399_(palmSound);
        } catch (Throwable ignored) {
        }
        palmSound = null;
    }

    /** From phase 2 on the local caster ignores collisions and gravity; the
     *  flags are only cleared again if this class set them. */
    private static void apply(Minecraft mc) {
        if (mc.f_91074_ == null) return;
        // The flags are set on every tick from phase 2 on, so anything else clearing them is
        // overridden until the cast ends.
        if (phase >= 2) {
            mc.f_91074_.f_19794_ = true;
            mc.f_91074_.m_20242_(true);
            ownsFlags = true;
        } else if (ownsFlags) {
            mc.f_91074_.f_19794_ = false;
            mc.f_91074_.m_20242_(false);
            ownsFlags = false;
        }
    }

    /** Third-person-back camera from phase 2 on; the previous camera is
     *  restored when the cast ends. */
    private static CameraType savedCamera;
    private static boolean cameraHijacked;

    private static void applyCamera(Minecraft mc) {
        if (phase >= 2) {
            // The camera is saved only on the first hijacking tick; later ticks would otherwise
            // save the forced third-person view.
            if (!cameraHijacked) {
                savedCamera = mc.f_91066_.m_92176_();
                cameraHijacked = true;
            }
            // Only a first-person camera is switched, so a player already in front view keeps it.
            if (mc.f_91066_.m_92176_().m_90612_()) {
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            }
        } else if (cameraHijacked) {
            // Falls back to first person if nothing was saved.
            mc.f_91066_.m_92157_(savedCamera != null ? savedCamera : CameraType.FIRST_PERSON);
            cameraHijacked = false;
            savedCamera = null;
        }
    }

    /**
     * Handles the palm key, counts down the local timers, holds the local
     * caster still while casting and prunes players that are no longer loaded.
     */
    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // No player or level means the client left the world; timers and tracking are reset, and
        // the sound reference is dropped without being stopped.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            phase = 0;
            ticksLeft = 0;
            cooldownTicks = 0;
            nearbyPhase.clear();
            palmSoundOwner = null;
            palmSound = null;
            return;
        }
        // Reference comparison: any level change, including a dimension switch, counts as a new
        // world.
        if (mc.f_91073_ != lastLevel) {
            lastLevel = mc.f_91073_;
            // New level/world: drop any leftover cast + listener state so a
            // previous world's caster can't keep the sound or camera on.
            phase = 0;
            owner = "";
            nearbyPhase.clear();
            if (palmSoundOwner != null) {
                palmSoundOwner = null;
                stopPalmSound();
            }
            if (cameraHijacked) {
                mc.f_91066_.m_92157_(savedCamera != null ? savedCamera : CameraType.FIRST_PERSON);
                cameraHijacked = false;
                savedCamera = null;
            }
        }

        // Palm key only sends a request; the server decides whether the
        // cast starts and broadcasts it to every client.
        while (ChiyouSkillKeys.PALM_KEY.m_90859_()) {
            // Presses made while a screen is open or in spectator mode are drained and ignored, so
            // they don't fire later.
            if (mc.f_91080_ != null || mc.f_91074_.m_5833_()) continue;
            if (!PalmTrinketWear.isWorn(mc.f_91074_)) continue;
            if (!mc.f_91074_.m_21205_().m_41619_()) {
                // Tell the player why the cast was refused.
                mc.f_91074_.m_5661_(
                        Component.m_237113_("如来神掌发动失败：主手必须空手")
                                .m_130940_(ChatFormatting.GRAY), true);
                continue;
            }
            if (phase > 0) continue; // already casting
            if (cooldownTicks > 0) {
                mc.f_91074_.m_5661_(
                        Component
                                .m_237113_("如来神掌冷却中：" + ((cooldownTicks + 19) / 20) + " 秒")
                                .m_130940_(ChatFormatting.GRAY), true);
                continue;
            }
            Phase2Network.requestPalm();
        }

        // Local countdown between server broadcasts; each broadcast overwrites it.
        if (cooldownTicks > 0) cooldownTicks--;
        if (phase > 0 && ticksLeft > 0) ticksLeft--;

        LocalPlayer player = mc.f_91074_;
        if (phase == 1) {
            // Hold the caster still and clear the fall distance.
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
        } else if (phase >= 2) {
            // Same, and cancel elytra flight.
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            if (player.m_21255_()) {
                player.m_36321_();
            }
        }
        apply(mc);
        applyCamera(mc);

        // Drop entries for players who left the loaded set, and stop the
        // sound if the tracked caster despawned mid-cast (death/disconnect).
        Iterator<Map.Entry<UUID, Integer>> it = nearbyPhase.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            // A caster no longer present in the client level is pruned here, since no phase-0
            // message may arrive for it.
            if (mc.f_91073_.m_46003_(e.getKey()) == null) {
                if (e.getKey().equals(palmSoundOwner)) {
                    palmSoundOwner = null;
                    stopPalmSound();
                }
                it.remove();
            }
        }
    }

    // ---- Player model pose while phase 4 ----

    /** While a rendered player is in phase 4, switch both arm poses to
     *  DIVE_POSE and pitch the whole body forward. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        Integer p = nearbyPhase.get(player.m_20148_());
        // Only phase 4 changes the model; other phases render normally.
        if (p == null || p != 4) return;
        PlayerModel<?> model = event.getRenderer().m_7200_();
        model.f_102816_ = DIVE_POSE;
        model.f_102815_ = DIVE_POSE;
        // Both flags are forced false so the dive pose is not mixed with the states they control.
        model.f_102817_ = false;
        model.f_102610_ = false;
        // Render-only lean: rotate into the body's yaw, pitch 155° around a
        // pivot one block above the feet, then rotate back.
        float partial = event.getPartialTick();
        float bodyYaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
        // Stored body yaw is converted to the rotation angle the renderer uses, so the 155° tilt
        // happens in the body's facing frame.
        float yawUsed = 180.0F - bodyYaw;
        PoseStack pose = event.getPoseStack();
        // Moving to the pivot, tilting and moving back rotates around a point one block above the
        // feet instead of the feet.
        pose.m_252880_(0.0F, 1.0F, 0.0F);
        pose.m_252781_(Axis.f_252436_.m_252977_(yawUsed));
        pose.m_252781_(Axis.f_252529_.m_252977_(155.0F));
        pose.m_252880_(0.0F, -1.0F, 0.0F);
        pose.m_252781_(Axis.f_252436_.m_252977_(-yawUsed));
    }

    // ---- CD readout (hotbar area, right) ----

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        if (phase > 0) return; // no readout while casting
        if (cooldownTicks <= 0) return; // nothing to show once the CD is done

        GuiGraphics g = event.getGuiGraphics();
        // Right of the hotbar: half the screen width plus the hotbar's half-width of 91 plus a
        // 4-pixel gap.
        int x0 = g.m_280182_() / 2 + 91 + 4;
        int y = g.m_280206_() - 34;
        // Skipped on screens too narrow to fit the readout.
        if (x0 > g.m_280182_() - 3) return;

        // "神掌冷却 12s" — only shown while the timer is actually running.
        String text = "\u795E\u638C\u51B7\u5374 " + ((cooldownTicks + 19) / 20) + "s";
        g.m_280488_(mc.f_91062_, text, x0, y - 9, 0xFF9A9A9A);
    }

    // ---- Accessors ----

    /** True while the local player is casting (phase > 0). */
    public static boolean localActive() {
        return phase > 0;
    }

    /** Palm phase for any nearby caster (0 if not casting). */
    public static int phaseOf(UUID uuid) {
        Integer p = nearbyPhase.get(uuid);
        // Unknown players read as phase 0.
        return p == null ? 0 : p;
    }

    /** True when the local player wears the palm trinket. */
    public static boolean manualWorn(Minecraft mc) {
        return mc.f_91074_ != null && PalmTrinketWear.isWorn(mc.f_91074_);
    }
}
