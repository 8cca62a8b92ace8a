// Stand-in for Minecraft's MoveControl: where a mob wants to walk and how fast (walking there is the engine's).
package net.minecraft.world.entity.ai.control;

public class MoveControl {
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private double speedModifier;

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
    }
}
