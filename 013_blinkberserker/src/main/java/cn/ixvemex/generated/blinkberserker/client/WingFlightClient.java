package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.item.ZechengWingsItem;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Client half of the wing flight: while the wings are worn and the player is
 * fall-flying in CRUISE mode, drive the velocity every tick.
 *
 * <h2>CRUISE vs GLIDE</h2>
 * The mode key (G by default) flips the mode and says so on the overlay;
 * CRUISE drives the flight, GLIDE leaves plain gliding alone.
 *
 * <h2>Invariants held</h2>
 * <ul>
 *   <li>Velocity only, never position.</li>
 *   <li>The ledger resets whenever driving stops, so flight never inherits
 *       stale speed or lift.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "blink_berserker", value = Dist.CLIENT)
public final class WingFlightClient {
    private static final String CATEGORY = "key.categories.blink_berserker";
    public static final KeyMapping MODE = new KeyMapping(
            "key.blink_berserker.wing_flight_mode", GLFW.GLFW_KEY_G, CATEGORY);

    /** Blocks/tick with no forward or back input. */
    private static final double CRUISE_SPEED = 0.30;
    /** Blocks/tick while pressing forward (~12.4 m/s). */
    private static final double BOOST_SPEED = 0.62;
    /** Blocks/tick while pressing back. */
    private static final double HOVER_SPEED = 0.12;
    /** Max forward boost earned by nosing the crosshair down. */
    private static final double DIVE_BONUS = 0.30;
    /** Largest assist we ever inject to soften gravity sag (blocks/tick). */
    private static final double LIFT_CLAMP = 0.25;
    /** Externally powered burst speed (blocks/tick); faster motion is left alone. */
    private static final double EXTERNAL_BOOST_SPEED = 1.35;

    /** Whether CRUISE mode is on. Defaults to CRUISE. */
    private static boolean cruiseOn = true;

    /** Flight speed ledger. Reset to cruise on every (re)entry. */
    private static double speed = CRUISE_SPEED;
    /** Last tick's vertical setpoint and where we were, for the lift estimate. */
    private static double lastWantDy;
    private static double lastY = Double.NaN;
    /** Accumulated assist against gravity sag. */
    private static double lift;
    private static int trailTick;
    private static boolean hinted;

    private WingFlightClient() {
    }

    @Mod.EventBusSubscriber(modid = "blink_berserker", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    static final class KeyRegister {
        @SubscribeEvent
        static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(MODE);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            hinted = false;
            return;
        }
        // Checked every tick without a guard, so the hint shows once per time the wings are put
        // on.
        if (!ZechengWingsItem.isWearing(player)) {
            // The hint re-arms each time the wings go back on.
            hinted = false;
        }
        // Each press flips the mode and resets the ledger, so a change of mode never inherits
        // speed or lift.
        if (MODE.m_90859_()) {
            cruiseOn = !cruiseOn;
            clearLedger();
            player.m_5661_(Component.m_237115_(cruiseOn
                    ? "message.blink_berserker.wingflight.cruise"
                    : "message.blink_berserker.wingflight.glide"), true);
        }
    }

    /** Whether CRUISE mode is on. */
    public static boolean isCruiseOn() {
        return cruiseOn;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof LocalPlayer player)) {
            return;
        }
        // Any break in driving wipes the ledger, so the next flight starts again from cruise speed
        // with no lift.
        if (!driving(player)) {
            clearLedger();
            return;
        }
        // Nothing to drive without a loaded level.
        if (Minecraft.m_91087_().f_91073_ == null) {
            return;
        }
        // Leave externally boosted motion alone.
        if (player.m_20184_().m_82556_() > EXTERNAL_BOOST_SPEED * EXTERNAL_BOOST_SPEED) {
            clearLedger();
            return;
        }

        if (!hinted) {
            hinted = true;
            player.m_5661_(
                    Component.m_237115_("message.blink_berserker.wingflight.hint"), true);
        }

        Vec2 move = player.f_108618_.m_108575_();
        Vec3 look = player.m_20154_();
        // Forward only, never sideways: forward input boosts, back input slows
        // into a hover, no input cruises.
        double tier = move.f_82471_ > 0.1f ? BOOST_SPEED : move.f_82471_ < -0.1f ? HOVER_SPEED : CRUISE_SPEED;
        // Nosing down adds up to DIVE_BONUS; no bonus while braking.
        double dive = move.f_82471_ < -0.1f ? 0.0 : Mth.m_14008_(-look.f_82480_ * 0.55, 0.0, DIVE_BONUS);

        // Each change walks the same ledger toward the new target instead of snapping.
        speed += (tier + dive - speed) * 0.25;

        double wantDy = look.f_82480_ * speed;
        double y = player.m_20186_();
        double dy = y - lastY;
        // NaN marks a fresh ledger. A jump larger than 1.5 between the wanted and actual rise,
        // such as a teleport, also resets the lift so it cannot pay back a false error.
        if (Double.isNaN(lastY) || Math.abs(dy - lastWantDy) > 1.5) {
            // first tick or a sudden height jump: fresh ledger
            lift = 0.0;
        } else if (!player.f_19862_ && !player.f_19863_) {
            // Only pay back while airborne.
            lift = Mth.m_14008_(lift + (lastWantDy - dy) * 0.60, -LIFT_CLAMP, LIFT_CLAMP);
        }
        lastY = y;
        lastWantDy = wantDy;

        // Pure velocity: position untouched.
        player.m_20334_(look.f_82479_ * speed, wantDy + lift, look.f_82481_ * speed);

        // Afterimage streak at speed: every third tick while boosting or diving.
        if (tier >= BOOST_SPEED - 1.0e-9 || dive > DIVE_BONUS * 0.5) {
            if (++trailTick >= 3) {
                trailTick = 0;
                spawnTrail(player, look);
            }
        } else {
            trailTick = 0;
        }
    }

    /** Conditions under which the wings drive the flight. */
    private static boolean driving(LocalPlayer player) {
        return cruiseOn
                && ZechengWingsItem.isWearing(player)
                && player.m_21255_()
                && !player.m_150110_().f_35935_
                && !player.m_20159_()
                && !player.m_5803_()
                && !player.m_6069_();
    }

    private static void clearLedger() {
        lastY = Double.NaN;
        lastWantDy = 0.0;
        lift = 0.0;
        speed = CRUISE_SPEED;
        trailTick = 0;
    }

    /** Crimson dust for the wing trail. */
    private static final DustParticleOptions TRAIL =
            new DustParticleOptions(new Vector3f(0.82F, 0.08F, 0.14F), 1.1F);

    /**
     * Whether this player is flying under wing power right now. For the local
     * player this reads the client's mode and equipment; for other players it
     * is inferred from motion along the look direction while fall-flying.
     */
    public static boolean powered(Player player) {
        if (player == null) {
            return false;
        }
        if (player instanceof LocalPlayer) {
            return cruiseOn
                    && ZechengWingsItem.isWearing(player)
                    && !player.m_150110_().f_35935_
                    && player.m_21255_();
        }
        if (!player.m_21255_()) {
            return false;
        }
        Vec3 dv = player.m_20184_();
        Vec3 look = player.m_20154_();
        // Other players' inputs are not visible, so powered flight is inferred: forward speed
        // along the look above 0.16, and vertical motion at least the look-slope line minus 0.02.
        double along = dv.m_82526_(look);
        double line = look.f_82480_ * dv.m_165924_();
        return along > 0.16D && dv.f_82480_ >= line - 0.02D;
    }

    /**
     * A thin crimson velocity wake shed from each wing — only ever called at
     * speed, so it is exactly the "fast" tell.
     */
    private static void spawnTrail(LocalPlayer player, Vec3 look) {
        Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);     // horizontal side of flight
        double sl = Math.sqrt(side.f_82479_ * side.f_82479_ + side.f_82481_ * side.f_82481_);
        // Looking straight up or down leaves no horizontal side vector, so normalisation is
        // skipped to avoid dividing by near zero.
        if (sl > 1.0e-4) {
            side = new Vec3(side.f_82479_ / sl, 0.0, side.f_82481_ / sl);
        }
        // Wings sit at torso height, ~0.45 behind, ±1.15 to either side.
        Vec3 base = player.m_20182_().m_82520_(0.0, 1.35, 0.0).m_82549_(look.m_82490_(-0.45));
        Minecraft mc = Minecraft.m_91087_();
        for (int i = 0; i < 2; i++) {
            double s = i == 0 ? 1.0 : -1.0;
            Vec3 p = base.m_82549_(side.m_82490_(s * 1.15));
            // Drift aft and settle so it streams behind rather than hanging.
            mc.f_91073_.m_7106_(TRAIL, p.f_82479_, p.f_82480_, p.f_82481_,
                    -look.f_82479_ * 0.08, -0.02, -look.f_82481_ * 0.08);
        }
    }
}
