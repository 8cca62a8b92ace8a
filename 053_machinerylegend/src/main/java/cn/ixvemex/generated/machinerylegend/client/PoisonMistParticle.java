/*
 * A translucent mist particle that grows each tick, fades in and then out, and picks its sprite
 * frame from its age. It rises slowly but is held within MAX_RISE of its jittered spawn height. At
 * the start of each tick it asks PoisonFogEntity.isMistBurning about its position. When that
 * holds, it emits a vanilla flame and removes itself before any movement or aging. Instances come
 * only from the static create factory.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.PoisonFogEntity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleTypes;

/**
 * 毒雾粒子：半透明、大小不一，随年龄切换帧；先渐显再渐隐，缓慢上升但有上限，
 * 碰到燃烧处立即化为火焰。
 */
public final class PoisonMistParticle extends TextureSheetParticle {
    /**
     * Starting size ranges from about 0.283 to 0.567 after the random spread is added.
     */
    private static final float START_QUAD_SIZE = 0.28333333F;
    private static final float QUAD_SIZE_SPREAD = 0.28333333F;
    /** 每 tick 长大一点 */
    private static final float QUAD_GROWTH_PER_TICK = 0.004F;
    /** 刷出时的纵向抖动（格） */
    private static final float SPAWN_Y_JITTER = 0.2F;
    /** 从刷出高度起算最多上升这么多（格） */
    private static final double MAX_RISE = 0.1;
    private static final float FADE_IN_FRACTION = 0.15F;
    /** 渐显终点 alpha */
    private static final float PEAK_ALPHA = 0.85F;
    /**
     * nextInt(26) gives 0..25, so each particle lives 34 to 59 ticks.
     */
    private static final int MIN_LIFETIME = 34;
    private static final int LIFETIME_SPREAD = 26;

    private final SpriteSet sprites;
    private final double spawnY;

    private PoisonMistParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.sprites = sprites;
        // Lifetime is set before setSpriteFromAge, which picks the frame from age relative to
        // lifetime.
        this.lifetime = MIN_LIFETIME + this.random.nextInt(LIFETIME_SPREAD);
        this.quadSize = START_QUAD_SIZE + this.random.nextFloat() * QUAD_SIZE_SPREAD;
        // 高度加一点随机错落
        this.y += (this.random.nextFloat() - 0.5F) * SPAWN_Y_JITTER;
        // Resetting the previous y to the jittered height keeps the first frame from interpolating
        // from the unjittered position.
        this.yo = this.y;
        // The rise cap is measured from the height after jitter.
        this.spawnY = this.y;
        // 水平微漂 + 缓升
        this.xd = (this.random.nextDouble() - 0.5) * 0.012;
        this.yd = 0.001 + this.random.nextDouble() * 0.002;
        this.zd = (this.random.nextDouble() - 0.5) * 0.012;
        // Speed shrinks by 4% per tick. With no gravity and no physics, the particle passes
        // through blocks.
        this.friction = 0.96F;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        // 不染色，只有 alpha 随年龄变化
        this.rCol = 1.0F;
        this.gCol = 1.0F;
        this.bCol = 1.0F;
        // Alpha starts at 0 so the particle fades in instead of popping up.
        this.alpha = 0.0F;
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        // 处在燃烧处的雾粒化为火焰
        if (PoisonFogEntity.isMistBurning(this.level, this.x, this.y, this.z)) {
            this.burnIntoFlame();
            return;
        }
        // The superclass ages and moves the particle and removes it when its lifetime runs out.
        super.tick();
        this.quadSize += QUAD_GROWTH_PER_TICK;
        this.alpha = this.alphaForAge();
        this.setSpriteFromAge(this.sprites);
        // The clamp runs after movement, so once the cap is reached the particle stays at that
        // height while still drifting sideways.
        if (this.y > this.spawnY + MAX_RISE) {
            this.y = this.spawnY + MAX_RISE;
        }
    }

    /** 在原地放出一个原版火焰粒子，然后消失。 */
    private void burnIntoFlame() {
        double dx = (this.random.nextDouble() - 0.5) * 0.02;
        double dy = 0.01 + this.random.nextDouble() * 0.02;
        double dz = (this.random.nextDouble() - 0.5) * 0.02;
        this.level.addParticle(ParticleTypes.FLAME, this.x, this.y, this.z, dx, dy, dz);
        this.remove();
    }

    /** 渐显→渐隐：前 15% 寿命从 0 上到 PEAK_ALPHA，余下线性散去 */
    private float alphaForAge() {
        // Example with lifetime 40: at age 3, progress is 0.075, giving alpha 0.425. At age 20,
        // progress is 0.5 and fade is 0.35/0.85 ≈ 0.41, giving alpha 0.5. From age 40 on, alpha is
        // 0.
        float progress = this.age >= this.lifetime ? 1.0F : (float) this.age / (float) this.lifetime;
        if (progress < FADE_IN_FRACTION) {
            return PEAK_ALPHA * (progress / FADE_IN_FRACTION);
        }
        float fade = (progress - FADE_IN_FRACTION) / (1.0F - FADE_IN_FRACTION);
        return Math.max(0.0F, PEAK_ALPHA * (1.0F - fade));
    }

    public static PoisonMistParticle create(SpriteSet sprites, ClientLevel level, double x, double y, double z) {
        return new PoisonMistParticle(level, x, y, z, sprites);
    }
}
