/*
 * A Botania generating flower that stores up to 2500 mana and gains 250 per gather, so ten gathers
 * fill it from empty. It gathers by two paths, both skipped on the client or when full. tickFlower
 * checks once a second for a clear night with open sky and gathers on a 5% roll. onStarshotHit
 * gathers on a 20% roll, or 30% when mastered. On the client it also exposes a lazily created wand
 * HUD.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import vazkii.botania.api.BotaniaForgeClientCapabilities;
import vazkii.botania.api.block.WandHUD;
import vazkii.botania.api.block_entity.BindableSpecialFlowerBlockEntity;
import vazkii.botania.api.block_entity.GeneratingFlowerBlockEntity;
import vazkii.botania.api.block_entity.RadiusDescriptor;

public class StarChrysanthemumBlockEntity extends GeneratingFlowerBlockEntity implements StarshotReceiver
{
    public static final int MAX_MANA = 2500;
    public static final int MANA_PER_GATHER = 250;
    private static final float STARSHOT_CHANCE = 0.2F;
    private static final float STARSHOT_CHANCE_MASTERED = 0.3F;
    private static final int GATHER_RANGE = 6;
    private static final int MANA_COLOR = 0x8FC8FF;

    private LazyOptional<WandHUD> wandHud;

    public StarChrysanthemumBlockEntity(BlockPos pos, BlockState state)
    {
        super(StardustBotaniaCompat.chrysanthemumType(), pos, state);
    }

    @Override public int getMaxMana() { return MAX_MANA; }
    @Override public int getColor() { return MANA_COLOR; }

    @Override public RadiusDescriptor getRadius()
    {
        return new RadiusDescriptor.Circle(getEffectivePos(), GATHER_RANGE);
    }

    @Override public void tickFlower()
    {
        super.tickFlower();
        Level level = ownLevel();
        if (level == null || level.f_46443_)
        {
            return;
        }
        // Only whole-second game times are checked, so at 5% per check a clear night averages
        // about one gather every 20 seconds.
        if (level.m_46467_() % 20L == 0L)
        {
            if (getMana() >= MAX_MANA)
            {
                return;
            }
            if (!isClearNight(level, ownPos()))
            {
                return;
            }
            if (level.m_213780_().m_188501_() >= 0.05F)
            {
                return;
            }
            gatherStardust(level);
        }
    }

    @Override public void onStarshotHit(boolean mastered)
    {
        Level level = ownLevel();
        if (level == null || level.f_46443_ || getMana() >= MAX_MANA)
        {
            return;
        }
        float chance = mastered ? STARSHOT_CHANCE_MASTERED : STARSHOT_CHANCE;
        if (level.m_213780_().m_188501_() >= chance)
        {
            return;
        }
        gatherStardust(level);
    }

    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side)
    {
        // The wand HUD is served only on the client; the server and every other capability fall
        // through to the parent.
        if (cap == BotaniaForgeClientCapabilities.WAND_HUD)
        {
            Level level = ownLevel();
            if (level != null && level.f_46443_)
            {
                return wandHud().cast();
            }
        }
        return super.getCapability(cap, side);
    }

    private LazyOptional<WandHUD> wandHud()
    {
        // Built on first request and then reused for later lookups.
        if (wandHud == null)
        {
            wandHud = LazyOptional.of(() -> new BindableSpecialFlowerBlockEntity.BindableFlowerWandHud(this));
        }
        return wandHud;
    }

    private void gatherStardust(Level level)
    {
        // Syncs after adding mana, then plays the gather effect at the flower.
        addMana(MANA_PER_GATHER);
        sync();
        StardustEffects.playGather(level, ownPos());
    }

    private Level ownLevel()
    {
        return ((BlockEntity) this).m_58904_();
    }

    private BlockPos ownPos()
    {
        return ((BlockEntity) this).m_58899_();
    }

    private static boolean isClearNight(Level level, BlockPos pos)
    {
        // Requires night with no rain and no thunder, and the flower's position must see the sky.
        return level.m_46462_()
                && !level.m_46471_()
                && !level.m_46470_()
                && level.m_45527_(pos);
    }

}
