package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each drawn frame starts with Forge's RenderTickEvent: the absolute hit's flash is held there. */
class ClientFrameEventsTest {
    @Test
    void anAbsoluteHitKeepsItsTargetFlashingAtEachFrame(@TempDir Path dir) {
        Host host = Host.start(dir, true);
        host.run("give slashblade:slashblade_wood");
        var blade = host.player().getMainHandItem();
        BladeCompat.state(blade).orElseThrow().addSpecialEffect(GeneratedMod.ABSOLUTE_HIT);
        LivingEntity zombie = EntityType.ZOMBIE.create(host.player().level());
        zombie.setPos(host.player().getX() + 3, host.player().getY(), host.player().getZ());
        host.player().level().addFreshEntity(zombie);
        // the blade's hit, as SlashBlade posts it (the absolute hit sends its flash to the client)
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new mods.flammpfeil.slashblade.event.SlashBladeEvent.HitEvent(
                blade, BladeCompat.state(blade).orElseThrow(), zombie, host.player()));
        host.run("tick 3");
        host.run("frame");
        assertEquals(10, zombie.hurtTime);
    }
}
