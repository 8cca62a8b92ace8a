/*
 * Holds one spark's launch state in final fields visible to the rest of the package. The class has
 * no behaviour of its own, and its constants give the gravity and trail sizing that go with those
 * fields.
 */
package cn.ixvemex.generated.swarmdrones.client.fx.nuke;

/**
 * 蘑菇云的火星——数据。一颗只管飞，谁来画它的拖尾长度是渲染的事。
 */
final class NukeSpark {

    static final float GRAVITY = 18.0F;
    /**
     * Half of GRAVITY, the factor an o + v·age − ½·g·age² path needs. At vy = 18 such a path
     * returns to launch height at age 2.
     */
    static final float HALF_GRAVITY = GRAVITY * 0.5F;
    /** 拖尾半宽。 */
    static final float HALF_WIDTH = 0.045F;
    /** 拖尾长度的基数与每单位速度的增量。 */
    static final float LENGTH_BASE = 0.35F;
    /**
     * By these two constants, a trail at speed 20 would be 0.35 + 0.02 × 20 = 0.75 long.
     */
    static final float LENGTH_PER_SPEED = 0.02F;

    final float spawnAt;
    final float life;
    final float ox;
    final float oy;
    final float oz;
    final float vx;
    final float vy;
    final float vz;
    final float hash;

    NukeSpark(float spawnAt, float life,
              float ox, float oy, float oz,
              float vx, float vy, float vz,
              float hash) {
        this.spawnAt = spawnAt;
        this.life = life;
        this.ox = ox;
        this.oy = oy;
        this.oz = oz;
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.hash = hash;
    }
}
