package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The jumpscare-variant stalker, a two-beat sequence:
 *
 * <ol>
 *   <li><b>Watching</b> — it plays its sound once and stands pinned at its
 *       spot until a player looks at it (a wider view cone counts within
 *       three blocks) or the shared idle timeout makes it vanish.</li>
 *   <li><b>{@link Phase#SEEN}</b> — the model stays shown and pinned in
 *       place while it looks at the observing player.</li>
 * </ol>
 *
 * Either way it vanishes 300 ticks after the goal starts.
 */
public class BehindJumpscareGoal extends Goal {

    private static final double PLAYER_RANGE = 64.0;
    /**
     * Cosine thresholds: 0.88 is roughly a 28 degree half-cone, 0.5 a 60 degree half-cone used
     * within three blocks.
     */
    private static final double SEEN_COS = 0.88;
    private static final double SEEN_CLOSE_COS = 0.5;
    private static final double SEEN_MIN_DIST = 0.5;
    private static final double TOO_CLOSE_DIST = 3.0;

    private static final float THROW_VOLUME = 1.0f;

    private enum Phase { WATCHING, SEEN }

    private final StalkerEntity mob;
    private Phase phase = Phase.WATCHING;
    private int phaseTicks;
    private int ageTicks;
    private boolean soundPlayed;
    /** Spot the mob is held at while the goal runs. */
    private Vec3 restPosition;

    public BehindJumpscareGoal(StalkerEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private Level level() {
        return this.mob.m_9236_();
    }

    @Override
    public boolean m_8036_() {
        // Only runs on the server and only for JUMPSCARE stalkers; any other variant leaves this
        // goal idle.
        return !this.level().m_5776_() && this.mob.m_6084_()
                && this.mob.getVariant() == StalkerEntity.Variant.JUMPSCARE;
    }

    @Override
    public boolean m_8045_() {
        // Once started it keeps running while the mob lives; it ends only by vanishing, which
        // discards the mob.
        return this.mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        // Ticking every game tick keeps the pin and the 300 tick limit exact.
        return true;
    }

    @Override
    public void m_8056_() {
        this.phase = Phase.WATCHING;
        this.phaseTicks = 0;
        this.ageTicks = 0;
        this.soundPlayed = false;
        // The rest position is taken once at start; every later tick snaps the mob back to it.
        this.restPosition = this.mob.m_20182_();
        this.mob.setModelVisible(true);
        this.mob.setPeek(1.0f);
    }

    @Override
    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        this.phaseTicks++;
        this.ageTicks++;

        // The flag keeps the sound to a single play per run, on the first tick, because m_8056_
        // resets it.
        if (!this.soundPlayed) {
            this.soundPlayed = true;
            this.level().m_6263_(null, this.mob.m_20185_(), this.mob.m_20186_(), this.mob.m_20189_(),
                    GeneratedMod.BEHIND_JUMPSCARE.get(),
                    SoundSource.HOSTILE, THROW_VOLUME, 1.0f);
        }

        // A stalker that has watched without an outcome disintegrates.
        if (this.ageTicks >= 300) {
            vanish();
            return;
        }

        boolean playerNear = this.mob.anyPlayerNear(PLAYER_RANGE);

        switch (this.phase) {
            case WATCHING:
                tickWatching(playerNear);
                break;
            case SEEN:
                tickSeen();
                break;
            default:
                break;
        }
    }

    private void tickWatching(boolean playerNear) {
        // Pinning happens before the timeout check so the mob is at rest even on the tick it
        // vanishes.
        pinToRest();
        // The shared idle timeout applies while watching.
        if (this.mob.ambushIdleTimedOut(playerNear)) {
            vanish();
            return;
        }

        Player player = this.mob.observer(PLAYER_RANGE);
        if (player != null && !player.m_5833_()) {
            // Within three blocks a wider view cone counts as a look.
            double distanceSq = this.mob.m_20280_(player);
            // 9.0 is three blocks squared, so the comparison avoids a square root.
            boolean close = distanceSq <= 9.0;
            if (isWatched(player, close ? SEEN_CLOSE_COS : SEEN_COS)) {
                this.phase = Phase.SEEN;
                // phaseTicks restarts at the switch, so it counts ticks spent in SEEN.
                this.phaseTicks = 0;
            }
        }
    }

    private void tickSeen() {
        pinToRest();
        this.mob.setModelVisible(true);
        this.mob.setPeek(1.0f);
        Player player = this.mob.observer(PLAYER_RANGE);
        if (player != null && !player.m_5833_()) {
            this.mob.m_21563_().m_24960_(player, 40.0f, 40.0f);
        }
    }

    /** Hides the model and discards the mob. */
    private void vanish() {
        this.mob.setModelVisible(false);
        // The model is hidden before discarding so clients stop drawing it at once.
        this.mob.m_146870_();
    }

    private void pinToRest() {
        if (this.restPosition != null) {
            this.mob.m_20256_(Vec3.f_82478_);
            this.mob.m_6034_(this.restPosition.f_82479_, this.restPosition.f_82480_, this.restPosition.f_82481_);
        }
    }

    /** Whether the player is looking at the skin's vertical middle within the
     * given cosine grace and within range. */
    private boolean isWatched(Player player, double graceCosine) {
        Vec3 eye = player.m_20299_(1.0f);
        // The aim point is half the skin's jumpscare height, so taller skins are judged by a
        // higher centre.
        double centerY = StalkerEntity.jumpscareHeight(this.mob.getJumpscareSkin()) * 0.5;
        Vec3 target = this.mob.m_20182_().m_82520_(0.0, centerY, 0.0);
        Vec3 toMob = target.m_82546_(eye);
        double distance = toMob.m_82553_();
        // Within half a block the direction is unstable, so it never counts as a look; beyond 64
        // blocks is out of range.
        if (distance < SEEN_MIN_DIST || distance > PLAYER_RANGE) {
            return false;
        }
        // Dividing by the distance normalises the vector, so the dot product with the unit look
        // vector is the cosine of the angle between them.
        return toMob.m_82490_(1.0 / distance).m_82526_(player.m_20252_(1.0f)) > graceCosine;
    }

    // --- Spot search ---------------------------------------------------------

    /** Angles tried around straight behind, in degrees. */
    private static final double[] ANGLE_OFFSETS = {0, 12, -12, 24, -24, 36, -36, 50, -50};

    /**
     * A grounded 1×4 free column 1-6 blocks behind {@code player}, trying
     * angles fanning out from straight behind. Falls back to one block
     * straight behind; null when the player looks straight up or down or the
     * fallback cell is not loaded.
     */
    public static Vec3 findSpot(Level level, Player player) {
        Vec3 look = player.m_20252_(1.0f);
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A horizontal length squared under 0.0001 means the look is almost vertical, which gives
        // no usable behind direction.
        if (horizontal.m_82556_() < 1.0e-4) {
            return null; // looking straight up/down: no meaningful "behind"
        }
        horizontal = horizontal.m_82541_();
        // atan2 of the negated horizontal look gives the angle pointing directly behind the
        // player.
        double baseAngle = Math.atan2(-horizontal.f_82481_, -horizontal.f_82479_);
        // Distance is the outer loop, so every angle at one block is tried before any spot two
        // blocks back.
        for (double dist = 1.0; dist <= 6.0; dist += 1.0) {
            for (double offsetDegrees : ANGLE_OFFSETS) {
                double angle = baseAngle + Math.toRadians(offsetDegrees);
                double dirX = Math.cos(angle);
                double dirZ = Math.sin(angle);
                double x = player.m_20185_() + dirX * dist;
                double z = player.m_20189_() + dirZ * dist;
                Vec3 spot = behindAt(level, x, z, player.m_20186_());
                if (spot != null) {
                    return spot;
                }
            }
        }
        // No grounded spot found: one block straight back.
        double x = player.m_20185_() - horizontal.f_82479_ * 1.0;
        double z = player.m_20189_() - horizontal.f_82481_ * 1.0;
        BlockPos cell = new BlockPos(Mth.m_14107_(x), Mth.m_14107_(player.m_20186_()), Mth.m_14107_(z));
        // The fallback is returned only when its cell is loaded; it is not checked for room or
        // ground.
        if (!level.m_46805_(cell)) {
            return null;
        }
        return new Vec3(x, player.m_20186_(), z);
    }

    /** Grounded 1×4 free spot at {@code (x, z)}, scanning two blocks above to two below the player's Y. */
    private static Vec3 behindAt(Level level, double x, double z, double hintY) {
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        int hy = Mth.m_14107_(hintY);
        // An unloaded column is skipped at once instead of reading blocks there.
        if (!level.m_46805_(new BlockPos(bx, hy, bz))) {
            return null;
        }
        // Scanning downward from two above prefers the highest ground within two blocks of the
        // player's Y.
        for (int dy = 2; dy >= -2; dy--) {
            BlockPos feet = new BlockPos(bx, hy + dy, bz);
            if (!level.m_46805_(feet)
                    || !isFree(level, feet)
                    || !isFree(level, feet.m_7494_())
                    || !isFree(level, feet.m_6630_(2))
                    || !isFree(level, feet.m_6630_(3))
                    || !isSolid(level, feet.m_7495_())) {
                continue;
            }
            // The result is centred in the block horizontally and sits on the feet block's floor.
            return new Vec3(bx + 0.5, feet.m_123342_(), bz + 0.5);
        }
        return null;
    }

    private static boolean isFree(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private static boolean isSolid(Level level, BlockPos pos) {
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }
}
