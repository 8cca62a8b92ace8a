/*
 * Block entity that, every 40 game ticks on the server, emits particles, applies a short effect to
 * living entities within 6 blocks, and banks one unit of soul energy per entity found. It then
 * offers the whole bank to players in range, nearest first, through GoetySoulCompat. The bank is
 * saved and loaded under the SoulEnergy key.
 */
package cn.ixvemex.generated.stardust;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class DustLanternBlockEntity extends BlockEntity {
    private static final String KEY_SOUL_ENERGY = "SoulEnergy";

    private int soulEnergy;

    public DustLanternBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) StardustGoetyCompat.DUST_LANTERN_BE.get(), pos, state);
    }

    public int getSoulEnergy() {
        return soulEnergy;
    }

    public void setSoulEnergy(int value) {
        // Clamps to zero and calls m_6596_ after every change, including the reset after a
        // transfer.
        this.soulEnergy = Math.max(0, value);
        this.m_6596_();
    }

    public void addSoulEnergy(int amount) {
        // A sum that overflows int turns negative and is then clamped to 0.
        setSoulEnergy(this.soulEnergy + amount);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(KEY_SOUL_ENERGY, this.soulEnergy);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.soulEnergy = tag.m_128451_(KEY_SOUL_ENERGY);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, DustLanternBlockEntity blockEntity) {
        if (level.f_46443_) return;
        // Runs only when m_46467_ is a multiple of 40, e.g. at 80 and 120 but not at 81 through
        // 119. The 40-tick effect duration below matches this interval, so the effect is renewed
        // as it lapses.
        if (level.m_46467_() % 40L != 0L) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;
        serverLevel.m_8767_(ParticleTypes.f_123746_, x, y, z, 6, 0.35D, 0.35D, 0.35D, 0.0D);

        // The box reaches 6 blocks from the centre on each axis; the filter's 36.0 equals 6
        // squared, the box's half-width.
        AABB area = new AABB(x - 6.0D, y - 6.0D, z - 6.0D, x + 6.0D, y + 6.0D, z + 6.0D);
        List<LivingEntity> creatures = serverLevel.m_6443_(
                LivingEntity.class,
                area,
                living -> living.m_6084_() && living.m_20275_(x, y, z) <= 36.0D
        );
        for (LivingEntity entity : creatures) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 40, 0, false, true, true));
        }

        // Players are LivingEntity too, so they also count; e.g. two mobs and one player in range
        // add 3.
        blockEntity.addSoulEnergy(creatures.size());
        // The player search is skipped only while the bank is still 0, that is, when nothing was
        // in range and nothing was stored.
        if (blockEntity.getSoulEnergy() <= 0) return;
        List<Player> players = serverLevel.m_6443_(
                Player.class,
                area,
                candidate -> candidate.m_6084_() && candidate.m_20275_(x, y, z) <= 36.0D
        );
        // The nearest player able to take the stored energy receives all of it
        players.sort((a, b) -> Double.compare(a.m_20275_(x, y, z), b.m_20275_(x, y, z)));
        // The first player whose transfer succeeds takes the whole bank. If none accepts, the
        // energy carries over to the next cycle.
        for (Player player : players) {
            if (GoetySoulCompat.transferSoulEnergy(player, blockEntity.getSoulEnergy())) {
                blockEntity.setSoulEnergy(0);
                break;
            }
        }
    }
}
