/*
 * An airdrop crate that falls from a spawn point toward a target block, moving down a fixed step
 * each server update. While falling it emits trail and canopy particles and a periodic sound. When
 * its Y reaches the target it calls land. land finds free space and plays effects, then either
 * drops loot through SkillManager or places a chest that SkillManager fills. It can also schedule
 * despawnChest through TickHandler to empty and clear that chest later. Age and landing position
 * are saved, so a reloaded crate resumes its fall.
 */
package cn.ixvemex.generated.nbt6commandervotesta.entity;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;
import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;
import cn.ixvemex.generated.nbt6commandervotesta.core.SkillManager;
import cn.ixvemex.generated.nbt6commandervotesta.core.TickHandler;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * 空投箱实体：从天而降，落地后放置箱子方块（或直接掉落物品），箱子可按配置到期自动消失。
 * 下落由每 tick 调整 y 实现，避免使用重力物理。
 */
public class SupplyCrateEntity extends Entity {

    private UUID ownerId;
    /**
     * This is null after loading a tag without a Land key, in which case the update code falls
     * back to the current position.
     */
    private BlockPos landPos;
    private int age;

    public SupplyCrateEntity(EntityType<? extends SupplyCrateEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public SupplyCrateEntity(ServerLevel level, BlockPos spawnPos, BlockPos landPos, UUID ownerId) {
        this(GeneratedMod.SUPPLY_CRATE.get(), level);
        this.landPos = landPos;
        this.ownerId = ownerId;
        m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;
        var cfg = CommanderConfig.INSTANCE.airdrop;
        age++;
        if (landPos == null) landPos = BlockPos.m_274446_(m_20182_());
        double targetY = landPos.m_123342_();
        // The fall step never goes below targetY, so the crate ends exactly at targetY and lands
        // on the following update. The 0.01 margin absorbs rounding.
        if (m_20186_() <= targetY + 0.01) {
            land(level, cfg);
            return;
        }
        // 匀速下落
        double speed = Math.max(0.05, cfg.fallSpeed);
        // Speed is at least 0.05 blocks per update. For example, fallSpeed 0.3 from y 100 to 70
        // takes 100 updates. Taking the max with targetY stops the last step from overshooting.
        m_6034_(m_20185_(), Math.max(targetY, m_20186_() - speed), m_20189_());
        ParticleOptions trail = SmokeWallEntity.parseParticle(cfg.trailParticle);
        if (age % 2 == 0) {
            level.m_8767_(trail, m_20185_(), m_20186_() + 1.6, m_20189_(), 2, 0.15, 0.05, 0.15, 0.0);
        }
        // 箱子上方的伞面粒子环
        if (age % 5 == 0) {
            for (int i = 0; i < 8; i++) {
                // Eight points 45 degrees apart, on a ring of radius 1.2 two blocks above the
                // crate.
                double a = 2 * Math.PI * i / 8.0;
                level.m_8767_(trail, m_20185_() + Math.cos(a) * 1.2, m_20186_() + 2.0, m_20189_() + Math.sin(a) * 1.2, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        if (age % 20 == 0 && cfg.fallSound != null && !cfg.fallSound.isBlank()) {
            SoundEvent s = SmokeWallEntity.parseSound(cfg.fallSound);
            if (s != null) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), s, SoundSource.PLAYERS, 0.4f, 1.0f);
        }
    }

    private void land(ServerLevel level, CommanderConfig.AirdropCfg cfg) {
        BlockPos pos = landPos;
        int tries = 0;
        // 落点被占用则向上找空位
        while (!level.m_8055_(pos).m_60795_() && tries < 16) { pos = pos.m_7494_(); tries++; }
        ParticleOptions burst = SmokeWallEntity.parseParticle(cfg.particle);
        level.m_8767_(burst, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 12, 0.4, 0.4, 0.4, 0.02);
        if (cfg.landSound != null && !cfg.landSound.isBlank()) {
            net.minecraft.sounds.SoundEvent s = SmokeWallEntity.parseSound(cfg.landSound);
            if (s != null) level.m_5594_(null, pos, s, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.9f);
        }
        if (cfg.landAsItems) {
            SkillManager.dropAirdropLoot(level, pos);  // 直接掉落物品，不生成箱子
            this.m_146870_();                           // 实体消失
        } else {
            // Flag 3 both notifies neighbours and sends the change to clients. The chest must
            // exist before fillCrate can fill it.
            level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
            SkillManager.fillCrate(level, pos);
            this.m_146870_();
            // 箱子到期后自动消失（配置项 airdrop.chestSeconds，0=不自动消失）
            int chestSeconds = Math.max(0, cfg.chestSeconds);
            if (chestSeconds > 0) {
                BlockPos chestPos = pos;
                // chestPos is an effectively final copy of pos for the lambda. For example,
                // chestSeconds 30 schedules removal after 600 ticks.
                TickHandler.schedule(level.m_7654_(), chestSeconds * 20, () -> despawnChest(level, chestPos, burst));
            }
        }
    }

    /** 空投箱到期：掉落箱内全部物品 → 移除箱子（替换为空气）并播放特效。 */
    private void despawnChest(ServerLevel level, BlockPos pos, ParticleOptions burst) {
        // If the block is no longer a chest, or has no chest block entity, nothing happens. This
        // covers a chest that was broken or replaced before the timer fired.
        if (!(level.m_8055_(pos).m_60734_() instanceof ChestBlock)) return;
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)) return;
        // Contents are dropped first, then the block entity is removed before the position is set
        // to air.
        Containers.m_19002_(level, pos, chest);
        level.m_46747_(pos);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_8767_(burst, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                8, 0.4, 0.4, 0.4, 0.01);
        level.m_46796_(2001, pos, 0);
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
        // Land is stored as a packed long, in the same form the writer uses.
        if (tag.m_128441_("Land")) this.landPos = BlockPos.m_122022_(tag.m_128454_("Land"));
        if (tag.m_128403_("Owner")) this.ownerId = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", this.age);
        if (this.landPos != null) tag.m_128356_("Land", this.landPos.m_121878_());
        if (this.ownerId != null) tag.m_128362_("Owner", this.ownerId);
    }
}
