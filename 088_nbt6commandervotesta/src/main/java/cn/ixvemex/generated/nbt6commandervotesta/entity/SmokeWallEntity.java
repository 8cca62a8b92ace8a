/*
 * A smoke curtain that travels in a fixed direction. Its lifetime comes from the smoke config, in
 * seconds times 20. On each server update it steps along moveDir by movePerTick and draws a sheet
 * of particles across its path every second update. It plays a sound every 20 updates, and every
 * 10 it gives nearby allies effects at speedAmplifier and jumpAmplifier. It removes itself once
 * age passes duration. Particle and sound ids go through static caches, so each id hits the
 * registry once until clearCaches empties them.
 */
package cn.ixvemex.generated.nbt6commandervotesta.entity;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;
import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 烟雾墙实体：沿 moveDir 方向推进，留下一片通透烟雾，
 * 期间对穿过烟雾的本方玩家施加增益。
 * 视觉由粒子表现。
 */
public class SmokeWallEntity extends Entity {

    private UUID ownerId;
    /**
     * The default heading is +Z. It stays in place when the type-only constructor runs and the
     * saved tag holds no direction.
     */
    private Vec3 moveDir = new Vec3(0, 0, 1);
    private int age;
    /**
     * 20 seconds at 20 ticks each. The config value or the saved value replaces it.
     */
    private int duration = 20 * 20;

    public SmokeWallEntity(EntityType<? extends SmokeWallEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public SmokeWallEntity(Level level, Vec3 pos, Vec3 moveDir, UUID ownerId) {
        this(GeneratedMod.SMOKE_WALL.get(), level);
        this.moveDir = moveDir;
        this.ownerId = ownerId;
        var cfg = CommanderConfig.INSTANCE.smoke;
        this.duration = cfg.durationSeconds * 20;
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        age++;
        // The check is strictly greater, so with duration 400 the wall acts on updates 1 to 400
        // and is removed on update 401.
        if (age > duration) {
            m_146870_();
            return;
        }
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        var cfg = CommanderConfig.INSTANCE.smoke;
        // 沿方向移动
        Vec3 pos = m_20182_().m_82549_(moveDir.m_82490_(cfg.movePerTick));
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // 视觉：一道通透烟雾横幅（垂直于移动方向） + 配音
        ParticleOptions p = parseParticle(cfg.particle);
        if (age % 2 == 0) {
            // Gives the horizontal direction perpendicular to moveDir, normalised, by mapping (x,
            // z) to (-z, x). For example, moveDir (0,0,1) gives side (-1,0,0).
            Vec3 side = new Vec3(-moveDir.f_82481_, 0, moveDir.f_82479_).m_82541_();
            // One column per half block of width, with at least 3. For example, width 3 gives 6
            // columns.
            int columns = Math.max(3, (int) Math.round(cfg.width * 2));
            // Particles per column scale with height, with at least 4. For example, height 3 gives
            // round(6) * 2 = 12.
            int perColumn = Math.max(4, (int) Math.round(cfg.height * 2) * 2);
            double halfH = Math.max(0.5, cfg.height / 2.0);
            for (int c = 0; c < columns; c++) {
                // Columns sit half a block apart around the entity. With 6 columns the offsets are
                // -1.5, -1.0, -0.5, 0, 0.5 and 1.0.
                double off = (c - columns / 2.0) / 2.0;
                Vec3 p2 = pos.m_82549_(side.m_82490_(off));
                // Particles are centred halfH above the base with a vertical spread of halfH, so
                // they fill roughly from the base to the configured height.
                sl.m_8767_(p, p2.f_82479_, p2.f_82480_ + halfH, p2.f_82481_, perColumn, 0.25, halfH, 0.25, 0.005);
            }
        }
        if (age % 20 == 0) {
            SoundEvent se = parseSound(cfg.sound);
            if (se != null) sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), se, SoundSource.PLAYERS, 0.6f, 1.0f);
        }
        // 给烟雾内本方玩家施加增益
        if (age % 10 == 0) {
            // The search box is the entity's own bounds, widened sideways by 0.6 of the width and
            // vertically by the full height.
            for (ServerPlayer p2 : sl.m_45976_(ServerPlayer.class, m_20191_().m_82377_(cfg.width * 0.6, cfg.height, cfg.width * 0.6))) {
                if (isAlly(p2)) {
                    // The effects last 60 ticks and are reapplied every 10, so they hold while the
                    // player stays in range. The flags mark the effects as ambient and hide their
                    // particles.
                    p2.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, cfg.speedAmplifier, true, false));
                    p2.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, cfg.jumpAmplifier, true, false));
                }
            }
        }
    }

    /**
     * The owner always counts as an ally. Anyone else qualifies only if the wall has a team and
     * that team's check accepts the player's team, so a teamless wall helps only its owner.
     */
    private boolean isAlly(Player other) {
        if (ownerId != null && other.m_20148_().equals(ownerId)) return true;
        if (m_5647_() != null) {
            Team t = m_5647_();
            return t.m_83536_(other.m_5647_());
        }
        return false;
    }

    /**
     * Both maps are keyed by the raw id string. The sound map stores Optional so failed lookups
     * are cached too, since ConcurrentHashMap cannot hold null values.
     */
    private static final Map<String, ParticleOptions> PARTICLE_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Optional<SoundEvent>> SOUND_CACHE = new ConcurrentHashMap<>();

    /** 清空粒子与音效的解析缓存（缓存用于避免每 tick 查注册表）。 */
    public static void clearCaches() {
        PARTICLE_CACHE.clear();
        SOUND_CACHE.clear();
    }

    public static ParticleOptions parseParticle(String id) {
        // A null or blank id skips the cache and returns the fallback particle.
        if (id == null || id.isBlank()) return ParticleTypes.f_123796_;
        return PARTICLE_CACHE.computeIfAbsent(id, SmokeWallEntity::doParseParticle);
    }

    private static ParticleOptions doParseParticle(String id) {
        try {
            ParticleType<?> t = BuiltInRegistries.f_257034_.m_7745_(new ResourceLocation(id));
            // Only parameterless particle types can be returned as-is. Any other type falls
            // through to the fallback.
            if (t instanceof SimpleParticleType) return (SimpleParticleType) t;
        } catch (Exception ignored) {}
        return ParticleTypes.f_123796_;
    }

    public static SoundEvent parseSound(String id) {
        if (id == null || id.isBlank()) return null;
        return SOUND_CACHE.computeIfAbsent(id, SmokeWallEntity::doParseSound).orElse(null);
    }

    private static Optional<SoundEvent> doParseSound(String id) {
        try {
            return Optional.ofNullable(
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id)));
        } catch (Exception e) { return Optional.empty(); }
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
        this.duration = tag.m_128451_("Duration");
        if (tag.m_128403_("Owner")) this.ownerId = tag.m_128342_("Owner");
        // Direction is restored only when the X key exists. Otherwise the default +Z heading
        // remains.
        if (tag.m_128441_("MoveDirX")) {
            this.moveDir = new Vec3(tag.m_128459_("MoveDirX"), tag.m_128459_("MoveDirY"), tag.m_128459_("MoveDirZ"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", this.age);
        tag.m_128405_("Duration", this.duration);
        if (this.ownerId != null) tag.m_128362_("Owner", this.ownerId);
        tag.m_128347_("MoveDirX", this.moveDir.f_82479_);
        tag.m_128347_("MoveDirY", this.moveDir.f_82480_);
        tag.m_128347_("MoveDirZ", this.moveDir.f_82481_);
    }
}
