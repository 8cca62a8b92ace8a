/*
 * Declares the factory for the animated boss, the war mob and three items, and resolves its
 * implementation by reflection. This interface imports none of the animation or accessory
 * libraries; only the class named in load() is loaded when instance() is first called.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public interface AnimationIntegration {
    void initialize();
    NetshaEntity create(EntityType<? extends Monster> type, Level level);
    WarMob createWarMob(EntityType<? extends Monster> type, Level level);
    Item createThornAmulet();
    Item createTwistedAmulet();
    Item createThornHeart();

    static AnimationIntegration instance() { return Holder.INSTANCE; }

    /**
     * Holder is initialised on the first instance() call, so the lookup runs once, lazily, under
     * the JVM's class-initialisation lock.
     */
    final class Holder {
        private static final AnimationIntegration INSTANCE = load();
        private static AnimationIntegration load() {
            try {
                return (AnimationIntegration) Class.forName("cn.ixvemex.generated."
                    + "netshafloralboss" + ".LibraryAnimationIntegration").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError exception) {
                throw new IllegalStateException("无法加载 Netsha 集成，请检查 GeckoLib、Citadel、Lionfish API 和 Curios 的版本", exception);
            }
        }
        private Holder() {}
    }
}
