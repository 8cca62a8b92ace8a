package cn.lanvovik.portal_gun_mod_1785071291;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportProjectile;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The portal guns: energy, the refill key, the shot. */
class PortalGunTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @Test
    void emptyGunRefusesThenRefillKeyUsesOneFluidAndTheShotCostsOne() {
        host.run("select 0");
        host.run("give portal_gun_mod_1785071291:teleport_fluid 4");
        host.run("select 1");
        host.run("give portal_gun_mod_1785071291:portal_gun_prime");
        assertEquals(List.of("[Dev actionbar] item.portal_gun_mod_1785071291.portal_gun.no_energy_new", "Dev use item: FAIL"), host.run("use item"));
        List<String> out = host.run("key key.portal_gun_mod_1785071291.refill_fluid");
        assertTrue(out.contains("[Dev actionbar] item.portal_gun_mod_1785071291.teleport_fluid.refilled"), out.toString());
        assertEquals(3, host.player().getInventory().getItem(0).getCount());
        assertEquals(List.of("Dev use item: CONSUME"), host.run("use item"));
        assertEquals(19, host.player().getMainHandItem().get(ModDataComponents.ENERGY.get()));
        assertEquals(1, host.player().serverLevel().getEntitiesOfClass(TeleportProjectile.class, host.player().getBoundingBox().inflate(8)).size());
    }
}
