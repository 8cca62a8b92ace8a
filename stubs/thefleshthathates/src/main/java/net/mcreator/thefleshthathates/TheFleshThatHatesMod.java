// Stand-in for The Flesh That Hates' mod entry: registers, under its id, what add-ons reach by id
// (effects, creatures, its flesh block) and its infection game rule.
package net.mcreator.thefleshthathates;

import java.util.List;
import net.mcreator.thefleshthathates.entity.FleshCreature;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("the_flesh_that_hates")
public class TheFleshThatHatesMod {
    public static final String MODID = "the_flesh_that_hates";
    public static final List<String> CREATURES = List.of("plaquecreatureone", "plaquecreaturetwo", "flesh_hunter_three",
        "flesh_servant", "plaqueincubatorstart", "plaqueincubatorone");
    /** Whether the creatures' infection ("one of us") spreads to other mobs. */
    public static final GameRules.Key<GameRules.BooleanValue> ONE_OF_US_MOBS = GameRules.register("oneOfUsMobs",
        GameRules.Category.MOBS, GameRules.BooleanValue.create(true));

    public TheFleshThatHatesMod() {
        for (String effect : List.of("one_of_us", "goh", "decomposition", "flesh_rage")) {
            Registry.register(BuiltInRegistries.MOB_EFFECT, new ResourceLocation(MODID, effect), new MobEffect(MobEffectCategory.HARMFUL, 0x8B1A1A) {
            });
        }
        for (String creature : CREATURES) {
            Registry.register(BuiltInRegistries.ENTITY_TYPE, new ResourceLocation(MODID, creature),
                EntityType.Builder.<FleshCreature>of(FleshCreature::new, MobCategory.MONSTER).sized(0.9F, 1.9F).build(creature));
        }
        Registry.register(BuiltInRegistries.BLOCK, new ResourceLocation(MODID, "flesh_block"), new Block(BlockBehaviour.Properties.of()));
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onAttributes);
    }

    @SuppressWarnings("unchecked")
    private void onAttributes(EntityAttributeCreationEvent event) {
        for (String creature : CREATURES) {
            event.put((EntityType<FleshCreature>) BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation(MODID, creature)),
                Monster.createMonsterAttributes().build());
        }
    }
}
