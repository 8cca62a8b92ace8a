package cn.ixvemex.generated.chainsawarsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChainsawTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void debug() {
        host.run("give chainsaw_arsenal:lost_royalty");
        host.run("/summon minecraft:enderman");
        host.run("goto 0 64 -2");
        System.out.println(host.run("use item"));
        var p = host.player();
        System.out.println("using " + p.isUsingItem() + " " + p.getUseItem() + " " + p.getUseItemRemainingTicks());
        p.level().getAllEntities().forEach(e -> System.out.println(e.position() + " " + e.getBoundingBox().inflate(5.5,3.3,5.5).contains(p.position())));
        System.out.println(p.getLookAngle() + " " + p.getEyePosition() + " " + p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(5.5, 3.3, 5.5), e -> true));
        host.run("tick 4");
        System.out.println("using " + p.isUsingItem() + " " + p.getUseItem() + " " + p.getUseItemRemainingTicks() + " tc " + p.tickCount);
        System.out.println(host.run("look minecraft:enderman"));
    }
}
