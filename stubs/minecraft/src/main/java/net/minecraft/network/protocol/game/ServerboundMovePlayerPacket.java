// Stand-in for Minecraft's ServerboundMovePlayerPacket: the client tells the server where its player is.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class ServerboundMovePlayerPacket implements Packet<Object> {
    public final double x;
    public final double y;
    public final double z;
    public final float yRot;
    public final float xRot;
    public final boolean onGround;

    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + x + " " + y + " " + z + " yaw " + yRot + " pitch " + xRot + (onGround ? " on ground" : "");
    }

    public static class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround) {
            super(x, y, z, yRot, xRot, onGround);
        }
    }

    /** The yaw sent (every stand-in packet has one; the fallback is for those that have not). */
    public float getYRot(float fallback) {
        return yRot;
    }

    public float getXRot(float fallback) {
        return xRot;
    }
}
