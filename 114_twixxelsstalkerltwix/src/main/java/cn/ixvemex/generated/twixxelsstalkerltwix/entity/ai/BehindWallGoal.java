package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The behind variant: it waits hidden on the far side of the wall at the player's back. When
 * its player turns round to face the wall it shows itself, pins the player and jumpscares
 * them; it is gone when the jumpscare is over.
 */
public class BehindWallGoal extends Goal {

    /** The wall is searched this many blocks behind the player's feet, nearest first. */
    private static final int WALL_REACH = 2;
    /**
     * This is the range given to observer when looking for the player to wait on.
     */
    private static final double PLAYER_RANGE = 16.0;
    /** The player must be this close to the mob when turning round. */
    private static final double TRIGGER_DIST = 4.0;
    /** Roughly a 28 degree half-cone, as the jumpscare variant uses. */
    private static final double SEEN_COS = 0.88;
    /**
     * This is how long BehindLock holds the player: 50 ticks is 2.5 seconds at 20 ticks per
     * second.
     */
    private static final int LOCK_TICKS = 50;

    /** A wall block behind the player and the side of it (away from the player) the mob stands on. */
    public record Spot(BlockPos wall, Direction side) {
    }

    private final StalkerEntity mob;
    private Vec3 restPosition;
    private boolean struck;

    public BehindWallGoal(StalkerEntity mob) {
        this.mob = mob;
        // The goal claims both move and look, so no other goal steers the mob while it waits.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /** A wall straight behind {@code player} (feet and head height) with room for the mob beyond it, or null. */
    public static Spot findWall(ServerLevel level, ServerPlayer player) {
        Direction back = player.m_6350_().m_122424_();
        BlockPos feet = player.m_20183_();
        // Only the nearest solid, two-high wall counts. If the cell beyond it lacks three free
        // blocks over a solid floor, the search ends with null instead of trying the next
        // distance.
        for (int dist = 1; dist <= WALL_REACH; dist++) {
            BlockPos wall = feet.m_5484_(back, dist);
            if (!isSolid(level, wall) || !isSolid(level, wall.m_7494_())) continue;
            BlockPos beyond = wall.m_121945_(back);
            if (isFree(level, beyond) && isFree(level, beyond.m_7494_()) && isFree(level, beyond.m_6630_(2))
                    && isSolid(level, beyond.m_7495_())) {
                return new Spot(wall, back);
            }
            return null;
        }
        return null;
    }

    /** Where the mob stands: the floor centre of the cell beyond the wall. */
    public static Vec3 headSpot(Spot spot) {
        BlockPos beyond = spot.wall().m_121945_(spot.side());
        // For example, a cell beyond the wall at (10, 64, -3) gives (10.5, 64, -2.5).
        return new Vec3(beyond.m_123341_() + 0.5, beyond.m_123342_(), beyond.m_123343_() + 0.5);
    }

    private static boolean isFree(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private static boolean isSolid(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60838_(level, pos);
    }

    @Override
    public boolean m_8036_() {
        return !this.mob.m_9236_().m_5776_() && this.mob.m_6084_()
                && this.mob.getVariant() == StalkerEntity.Variant.BEHIND;
    }

    @Override
    public boolean m_8045_() {
        return this.mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        this.restPosition = this.mob.m_20182_();
        this.struck = false;
    }

    @Override
    public void m_8037_() {
        this.mob.m_20256_(Vec3.f_82478_);
        // The mob is put back at restPosition every tick, so nothing moves it off its hiding spot
        // while it waits.
        this.mob.m_6034_(this.restPosition.f_82479_, this.restPosition.f_82480_, this.restPosition.f_82481_);
        // After striking, the mob only waits for the jumpscare to end and then removes itself.
        if (this.struck) {
            // Gone once the jumpscare has run out.
            if (!this.mob.isJumpscaring()) {
                this.mob.m_146870_();
            }
            return;
        }
        Player player = this.mob.observer(PLAYER_RANGE);
        // ambushIdleTimedOut is told whether a player was found. When it reports a timeout, the
        // mob is removed without any scare.
        if (this.mob.ambushIdleTimedOut(player != null)) {
            this.mob.m_146870_();
            return;
        }
        if (!(player instanceof ServerPlayer sp)) return;
        this.mob.m_21563_().m_24960_(sp, 40.0f, 40.0f);
        // The distance is compared squared: within 4 blocks means a squared distance of at most
        // 16.
        if (this.mob.m_20280_(sp) > TRIGGER_DIST * TRIGGER_DIST || !facesMob(sp)) return;
        // struck is set first, so every later tick goes only to the removal branch above.
        this.struck = true;
        this.mob.setModelVisible(true);
        this.mob.setBehindVictim(sp.m_20148_());
        BehindLock.lock(sp, sp.m_20182_(), this.mob, LOCK_TICKS);
        this.mob.startJumpscare(sp, GeneratedMod.BEHIND_JUMPSCARE.get());
    }

    /** Whether the player looks horizontally toward the mob within {@link #SEEN_COS}. */
    private boolean facesMob(Player player) {
        // Both vectors are flattened to the horizontal plane, so looking up or down does not
        // matter. A near-zero vector, such as the player standing on the mob or looking straight
        // up or down, never counts as facing it.
        Vec3 to = this.mob.m_20182_().m_82546_(player.m_20182_());
        Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
        Vec3 look = player.m_20252_(1.0f);
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (flat.m_82556_() < 1.0e-6 || flatLook.m_82556_() < 1.0e-6) return false;
        return flat.m_82541_().m_82526_(flatLook.m_82541_()) > SEEN_COS;
    }
}
