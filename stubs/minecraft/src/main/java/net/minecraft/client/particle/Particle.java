// Stand-in for Minecraft's Particle: one particle in the client's level, which ages out after its
// lifetime (the stand-in draws none and moves none).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    /** Where it was the tick before. */
    protected double xo;
    protected double yo;
    protected double zo;
    protected boolean removed;
    protected double xd;
    protected double yd;
    protected double zd;
    protected final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected boolean hasPhysics = true;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    /** Puts it at that spot. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** With a starting speed. */
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        // The speed is kept as given; the game's Particle adds random spread and rescales it.
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** One client tick: it ages, and is gone at the end of its lifetime. */
    public void tick() {
        // This only ages it; the game's tick also applies gravity, moves it by its speed and slows
        // it.
        if (age++ >= lifetime) {
            remove();
        }
    }

    /** Moves it by that much (collisions are the engine's). */
    public void move(double dx, double dy, double dz) {
        this.x += dx;
        this.y += dy;
        this.z += dz;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** The packed light it is drawn with (the stand-in lights everything fully). */
    protected int getLightColor(float partialTick) {
        return 0xF000F0;
    }

    /** The sheet it is drawn on. */
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** Scales the particle's size (the stand-in draws none, so only the call is kept). */
    public Particle scale(float scale) {
        return this;
    }
}
