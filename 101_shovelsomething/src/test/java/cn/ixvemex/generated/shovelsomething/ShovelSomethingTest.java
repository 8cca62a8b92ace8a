/*
 * Drives the shovel_something mod through one shared Host, using text commands and checking the
 * lines each command prints. Every test uses the same host and temp directory, so @AfterEach
 * empties both hands and resets the main arm, and the config test restores the overlay values at
 * its end. The "hands" command prints one first-person frame: a pass line for each hand, then the
 * line it draws or "cancelled". An off-hand tool is drawn in the main hand's place. The main-hand
 * item is drawn over it, at an offset and scale taken from the overlay config.
 */
package cn.ixvemex.generated.shovelsomething;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod on the client: its shovel, its overlay config and screen, and the first-person hands. */
class ShovelSomethingTest {
    /**
     * These are the expected draw lines for the default config and a right main arm: an off-hand
     * diamond sword moved into the main hand, with a main-hand totem laid over it. The totem's X
     * is the tool's 0.56 plus overlayX 0.92, which gives 1.48. Its Z is the tool's -0.72 plus
     * overlayZ 0.20, which gives -0.52. Its scale is overlayScale 0.50.
     */
    static final String SWORD = "[draw] minecraft:diamond_sword first_person_right_hand at (0.56, -0.60, -0.72) scale 1.15";
    static final String TOTEM = "[draw] minecraft:totem_of_undying first_person_right_hand at (1.48, -0.50, -0.52) scale 0.50";
    /**
     * Set once in start and read by the config test to find the TOML file the mod wrote.
     */
    static Path dir;
    static Host host;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        host = Host.start(dir, true);
    }

    @AfterEach
    void emptyHands() {
        // Clearing both slots lets each test fill only the hands it needs. The arm reset undoes
        // the left main arm that the drawing test sets; without it, later frames would be
        // mirrored.
        host.run("wear mainhand minecraft:air");
        host.run("wear offhand minecraft:air");
        Minecraft.getInstance().player.setMainArm(HumanoidArm.RIGHT);
    }

    @Test
    void itemIsADiamondShovelThatDigsAndMakesPaths() {
        // A fresh stack shows its full durability, 1561, the same as a diamond tool.
        assertEquals(List.of("Dev holds 1 shovel_something:generated_item (durability 1561/1561)"), host.run("give shovel_something:generated_item"));
        assertEquals(List.of("Dig speed on dirt: 8.0"), host.run("dig dirt"));
        // With no block named, the command tests stone, where the shovel digs at the base speed
        // 1.0 against dirt's 8.0.
        assertEquals(List.of("Dig speed on stone: 1.0"), host.run("dig"));
        host.run("place grass_block 0 64 0");
        // Using the shovel on grass with air above turns it into a dirt path and costs one point
        // of durability.
        assertEquals(List.of("Dev use block 0 64 0: SUCCESS"), host.run("use block 0 64 0"));
        assertEquals("minecraft:dirt_path", host.player().level().getBlockState(new net.minecraft.core.BlockPos(0, 64, 0)).toString());
        assertEquals(1, host.player().getMainHandItem().getDamageValue());
        // no path under a block, nor from stone
        host.run("place dirt 1 64 0");
        host.run("place stone 1 65 0");
        host.run("place stone 2 64 0");
        assertEquals(List.of("Dev use block 1 64 0: PASS"), host.run("use block 1 64 0"));
        assertEquals(List.of("Dev use block 2 64 0: PASS"), host.run("use block 2 64 0"));
        // The damage is still 1, because neither PASS use spent durability.
        assertEquals(1, host.player().getMainHandItem().getDamageValue());
    }

    @Test
    void offHandToolIsDrawnInTheMainHandWithTheMainHandItemOverIt() {
        host.run("give minecraft:totem_of_undying");
        host.run("wear offhand minecraft:diamond_sword");
        // The main-hand pass draws the off-hand sword, then the main-hand totem, and then reports
        // cancelled. The off-hand pass is cancelled too, so the sword appears only once.
        assertEquals(List.of("[hands] main hand pass", SWORD, TOTEM, "[hands] cancelled", "[hands] off hand pass", "[hands] cancelled"), host.run("hands"));
        // an empty main hand: the tool alone
        host.run("wear mainhand minecraft:air");
        assertEquals(List.of("[hands] main hand pass", SWORD, "[hands] cancelled", "[hands] off hand pass", "[hands] cancelled"), host.run("hands"));
        // a left main arm mirrors both, the overlay's X too
        host.run("give minecraft:totem_of_undying");
        Minecraft.getInstance().player.setMainArm(HumanoidArm.LEFT);
        // Mirroring flips only the X signs: -0.56 for the tool and -1.48 for the overlay. Y, Z and
        // both scales are unchanged.
        assertEquals(List.of("[hands] main hand pass",
            "[draw] minecraft:diamond_sword first_person_left_hand at (-0.56, -0.60, -0.72) scale 1.15",
            "[draw] minecraft:totem_of_undying first_person_left_hand at (-1.48, -0.50, -0.52) scale 0.50",
            "[hands] cancelled", "[hands] off hand pass", "[hands] cancelled"), host.run("hands"));
    }

    @Test
    void otherOffHandItemsLeaveBothPassesAloneAndComponentsMakeATool() {
        host.run("give minecraft:totem_of_undying");
        host.run("wear offhand minecraft:shield");
        // A shield is not a tool, so each hand draws its own item at the identity placement (zero
        // offset, scale 1.00) and neither pass is cancelled.
        assertEquals(List.of("[hands] main hand pass", "[draw] minecraft:totem_of_undying first_person_right_hand at (0.00, 0.00, 0.00) scale 1.00",
            "[hands] off hand pass", "[draw] minecraft:shield first_person_left_hand at (0.00, 0.00, 0.00) scale 1.00"), host.run("hands"));
        // elytra stay out even with attribute modifiers; any other item with some, or with a tool component, is a tool
        ItemAttributeModifiers damage = ItemAttributeModifiers.builder().add(Attributes.ATTACK_DAMAGE,
            new AttributeModifier(ResourceLocation.parse("test:damage"), 1.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).build();
        host.run("wear offhand minecraft:elytra");
        // The attack-damage modifiers are set on the worn stack itself, which is the stack the
        // next frame reads.
        host.player().getItemBySlot(EquipmentSlot.OFFHAND).set(DataComponents.ATTRIBUTE_MODIFIERS, damage);
        // Index 3 is the off-hand pass's draw line, so the elytra keeps its own hand despite the
        // modifiers.
        assertEquals("[draw] minecraft:elytra first_person_left_hand at (0.00, 0.00, 0.00) scale 1.00", host.run("hands").get(3));
        // an empty list, every item's default, makes no tool
        host.run("wear offhand minecraft:totem_of_undying");
        host.player().getItemBySlot(EquipmentSlot.OFFHAND).set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        assertEquals(List.of("[hands] main hand pass", "[draw] minecraft:totem_of_undying first_person_right_hand at (0.00, 0.00, 0.00) scale 1.00",
            "[hands] off hand pass", "[draw] minecraft:totem_of_undying first_person_left_hand at (0.00, 0.00, 0.00) scale 1.00"), host.run("hands"));
        host.player().getItemBySlot(EquipmentSlot.OFFHAND).set(DataComponents.ATTRIBUTE_MODIFIERS, damage);
        // With a non-empty modifier list, the off-hand totem counts as a tool. It takes the
        // sword's main-hand place and scale, and the main-hand totem is laid over it at the TOTEM
        // position.
        assertEquals(List.of("[hands] main hand pass", "[draw] minecraft:totem_of_undying first_person_right_hand at (0.56, -0.60, -0.72) scale 1.15",
            TOTEM, "[hands] cancelled", "[hands] off hand pass", "[hands] cancelled"), host.run("hands"));
        host.run("wear offhand minecraft:totem_of_undying");
        // A Tool component with no rules, a default speed of 1.0 and 1 damage per block is enough
        // on its own to make a tool.
        host.player().getItemBySlot(EquipmentSlot.OFFHAND).set(DataComponents.TOOL, new Tool(List.of(), 1.0F, 1));
        // Index 3 falls on the main-hand pass's "cancelled" line, as in every tool frame above.
        assertEquals("[hands] cancelled", host.run("hands").get(3));
    }

    @Test
    void configScreenSlidersSetTheOverlayAndClosingSavesAndReturns() throws Exception {
        // The file already exists before the screen is opened, holding the defaults the screen
        // lists next.
        Path file = dir.resolve("config/shovel_something-client.toml");
        assertTrue(Files.readString(file).contains("overlayX = 0.92"));
        host.run("screen config shovel_something");
        // opened over itself, so closing the second one must return to the first
        assertEquals(List.of("[screen] config.shovel_something.title", "[screen] config.shovel_something.description",
            "[screen] config.shovel_something.overlay_x[0.92]", "[screen] config.shovel_something.overlay_y[0.02]",
            "[screen] config.shovel_something.overlay_z[0.20]", "[screen] config.shovel_something.overlay_scale[0.50]", "[screen] gui.done"),
            host.run("screen config shovel_something"));
        // Widget 0 is the X slider; a click at half its width gives 0.00. Index 2 of the reprinted
        // screen is that slider, after the title and description.
        assertEquals("[screen] config.shovel_something.overlay_x[0.00]", host.run("click widget 0 0.5").get(2));
        // Widget 3 is the scale slider; its right end gives 2.00.
        assertEquals("[screen] config.shovel_something.overlay_scale[2.00]", host.run("click widget 3 1").get(5));
        // The slider changes the live value at once, while the file keeps 0.92 until the screen
        // saves.
        assertEquals(0.0, OverlayConfig.OVERLAY_X.get());
        host.run("give minecraft:totem_of_undying");
        host.run("wear offhand minecraft:diamond_sword");
        // The next frame uses the new values: the totem's X is 0.56 + 0.00 and its scale is 2.00.
        assertEquals("[draw] minecraft:totem_of_undying first_person_right_hand at (0.56, -0.50, -0.52) scale 2.00", host.run("hands").get(2));
        assertTrue(Files.readString(file).contains("overlayX = 0.92"));
        // Done saves and goes back to the first screen; Escape saves and closes that one
        assertEquals("[screen] config.shovel_something.title", host.run("click widget 4").get(0));
        // The saved file now holds the slider's 0.0.
        assertTrue(Files.readString(file).contains("overlayX = 0.0"));
        // Widget 1 is the Y slider; its left end gives -2.0, which the Escape close then writes.
        host.run("click widget 1 0");
        assertEquals(List.of("[screen] none open"), host.run("screen close"));
        assertTrue(Files.readString(file).contains("overlayY = -2.0"));
        // The host is shared, so the values changed here are put back to their defaults for the
        // other tests; Z was never moved.
        OverlayConfig.OVERLAY_X.set(0.92);
        OverlayConfig.OVERLAY_Y.set(0.02);
        OverlayConfig.OVERLAY_SCALE.set(0.5);
    }

    @Test
    void anOffHandIronAxeOrShearsIsATool() {
        host.run("wear offhand minecraft:iron_axe");
        // With an empty main hand, index 1 is the tool's draw line. An iron axe and shears get the
        // same main-hand place and scale as the sword.
        assertEquals("[draw] minecraft:iron_axe first_person_right_hand at (0.56, -0.60, -0.72) scale 1.15", host.run("hands").get(1));
        host.run("wear offhand minecraft:shears");
        assertEquals("[draw] minecraft:shears first_person_right_hand at (0.56, -0.60, -0.72) scale 1.15", host.run("hands").get(1));
    }
}
