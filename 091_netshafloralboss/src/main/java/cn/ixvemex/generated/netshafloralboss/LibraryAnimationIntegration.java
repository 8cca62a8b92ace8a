package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.GeckoLib;

/**
 * Implements AnimationIntegration with GeckoLib-backed classes. initialize starts GeckoLib, and
 * the entity factories return the animated Netsha and war mob subclasses. The twisted amulet is a
 * ThornAmuletItem built with the true flag rather than a separate class.
 */
public final class LibraryAnimationIntegration implements AnimationIntegration {
    @Override
    public WarMob createWarMob(EntityType<? extends Monster> type, Level level) { return new AnimatedWarMob(type, level); }
    @Override
    public void initialize() {
        GeckoLib.initialize();
    }
    @Override
    public Item createThornAmulet() {
        return new ThornAmuletItem();
    }
    @Override
    public Item createTwistedAmulet() {
        return new ThornAmuletItem(true);
    }
    @Override
    public Item createThornHeart() {
        return new ThornHeartItem();
    }
    @Override
    public NetshaEntity create(EntityType<? extends Monster> type, Level level) {
        return new AnimatedNetshaEntity(type, level);
    }
}
