// Stand-in for Minecraft's MoveControl: where a mob wants to move and how fast (moving is the engine's).
package net.minecraft.world.entity.ai.control;

public class MoveControl {
    /** What the mob is doing with its wanted position. */
    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }

    protected final net.minecraft.world.entity.Mob mob;
    protected Operation operation = Operation.WAIT;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl() {
        this(null);
    }

    public MoveControl(net.minecraft.world.entity.Mob mob) {
        this.mob = mob;
    }

    /** Each AI step: the mob's own control moves it (vanilla walks it there; the stand-in's walking is the engine's). */
    public void tick() {
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        operation = Operation.MOVE_TO;
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    public boolean hasWanted() {
        // Nothing here clears it; the game's is true only while the operation is MOVE_TO.
        return hasWanted;
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }
    // part 090 (nether army)
    protected float strafeForwards;
    protected float strafeRight;

    /** Walks sideways and forward at those shares of its speed. */
    public void strafe(float forward, float sideways) {
        // The game's also sets speedModifier to 0.25.
        this.operation = Operation.STRAFE;
        this.strafeForwards = forward;
        this.strafeRight = sideways;
    }
    /** Turns from one angle toward another by at most the step (degrees). */
    protected float rotlerp(float current, float wanted, float maxDelta) {
        float delta = net.minecraft.util.Mth.wrapDegrees(wanted - current);
        delta = Math.max(-maxDelta, Math.min(maxDelta, delta));
        float result = current + delta;
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }
}
