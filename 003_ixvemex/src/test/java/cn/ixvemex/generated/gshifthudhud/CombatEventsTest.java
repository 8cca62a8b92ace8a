/*
 * Checks that a zombie stunned through StunSystem cannot begin using an item. A suit entity and a
 * zombie are summoned into the host's level, and the zombie, holding bread, is stunned by the
 * suit. A direct startUsingItem call must then leave it not using anything.
 */
package cn.ixvemex.generated.gshifthudhud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.gshifthudhud.common.StunSystem;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;
import host.Host;
import java.nio.file.Path;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The item events the NeoForge stand-in posts, as the suits' handlers hear them. */
class CombatEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // One host serves the whole class, rooted in a JUnit temporary directory.
        host = Host.start(dir, false);
    }

    @Test
    void aStunnedMobCannotStartUsingAnItem() {
        host.run("/summon g_shift_hud_hud:penelope 0 0 16");
        host.run("/summon minecraft:zombie 0 0 4");
        // Each lookup takes the first match in the level and assumes the summons above produced
        // it. orElseThrow fails the test if nothing matched.
        XiGundamEntity suit = (XiGundamEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e instanceof XiGundamEntity).findFirst().orElseThrow();
        Zombie zombie = (Zombie) host.player().level().getAllEntities().stream().filter(e -> e instanceof Zombie).findFirst().orElseThrow();
        // The bread gives the zombie something usable. With an empty hand startUsingItem would
        // start nothing, and the assertion would pass without the stun mattering.
        zombie.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        // The suit is passed as the source of the stun, with a length of 40. The next assertion
        // confirms the stun took hold before the item use is tried.
        StunSystem.stun(zombie, suit, 40);
        assertTrue(StunSystem.cannotAct(zombie));
        // the zombie starts eating its bread, as a mob's use does: NeoForge's LivingEntityUseItemEvent.Start, cancelled for the stunned
        zombie.startUsingItem(InteractionHand.MAIN_HAND);
        assertFalse(zombie.isUsingItem());
    }
}
