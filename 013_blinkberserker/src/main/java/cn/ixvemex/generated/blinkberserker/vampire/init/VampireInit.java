/*
 * Declares the mod's deferred registers for mob effects, entity types, items and creative tabs
 * under the "blink_berserker" namespace, and fills them with the vampire content. Entity types go
 * through the mob helper. Each spawn egg goes through the egg helper, which binds it lazily to one
 * of those types, and the tab lists the nine eggs. Every field is a static final set up in
 * declaration order, so the registers must stay above anything that calls register on them, or the
 * helpers would see null during class initialisation.
 */
package cn.ixvemex.generated.blinkberserker.vampire.init;

import cn.ixvemex.generated.blinkberserker.effect.CopyMarkEffect;
import cn.ixvemex.generated.blinkberserker.vampire.effect.VampireInfectionEffect;
import cn.ixvemex.generated.blinkberserker.vampire.entity.VampireBatEntity;
import cn.ixvemex.generated.blinkberserker.vampire.entity.VampireFang;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireChickenGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireCowGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireCreeperGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireEndermanGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampirePigGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireSheepGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireSkeletonGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireZombieGirl;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Only a holder of static registry handles; the private constructor stops it from being
 * instantiated.
 */
public final class VampireInit {
    private VampireInit() {
    }

    /**
     * Each register only queues suppliers. The entries are created when Forge fires the matching
     * registry event, and calling RegistryObject.get() before then throws.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.Keys.MOB_EFFECTS, "blink_berserker");

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.Keys.ENTITY_TYPES, "blink_berserker");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.Keys.ITEMS, "blink_berserker");

    /**
     * Typed on CreativeModeTab, so this register takes tab entries even though its key comes from
     * the vanilla registries holder rather than ForgeRegistries.Keys.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "blink_berserker");

    public static final RegistryObject<MobEffect> VAMPIRE_INFECTION =
            EFFECTS.register("vampire_infection", VampireInfectionEffect::new);

    /**
     * The registry path is blink_copy_mark, not the class name, so changing that string changes
     * the effect's id.
     */
    public static final RegistryObject<MobEffect> COPY_MARK =
            EFFECTS.register("blink_copy_mark", CopyMarkEffect::new);

    /**
     * Traced through mob: registers blink_berserker:vampire_bat with translation key
     * blink_berserker.vampire_bat, a 0.6 by 0.45 size and the MONSTER category.
     */
    public static final RegistryObject<EntityType<VampireBatEntity>> VAMPIRE_BAT =
            mob("vampire_bat", VampireBatEntity::new, MobCategory.MONSTER, 0.6F, 0.45F);

    /**
     * Built inline rather than through mob because the fang is a MISC type with its own values. It
     * is 0.25 by 0.25 and passes 4 and 10 where the helper passes 10 and 3, while its translation
     * key keeps the blink_berserker.name pattern.
     */
    public static final RegistryObject<EntityType<VampireFang>> VAMPIRE_FANG = ENTITIES.register("vampire_fang", () -> EntityType.Builder
            .<VampireFang>m_20704_(VampireFang::new, MobCategory.MISC)
            .m_20699_(0.25F, 0.25F)
            .m_20702_(4)
            .m_20717_(10)
            .m_20712_("blink_berserker.vampire_fang"));

    /**
     * The four farm-animal variants use CREATURE and the four after them use MONSTER; the enderman
     * variant is the only one taller than 1.75.
     */
    public static final RegistryObject<EntityType<VampirePigGirl>> VAMPIRE_PIG_GIRL =
            mob("vampire_pig_girl", VampirePigGirl::new, MobCategory.CREATURE, 0.55F, 1.7F);
    public static final RegistryObject<EntityType<VampireSheepGirl>> VAMPIRE_SHEEP_GIRL =
            mob("vampire_sheep_girl", VampireSheepGirl::new, MobCategory.CREATURE, 0.55F, 1.7F);
    public static final RegistryObject<EntityType<VampireCowGirl>> VAMPIRE_COW_GIRL =
            mob("vampire_cow_girl", VampireCowGirl::new, MobCategory.CREATURE, 0.6F, 1.75F);
    public static final RegistryObject<EntityType<VampireChickenGirl>> VAMPIRE_CHICKEN_GIRL =
            mob("vampire_chicken_girl", VampireChickenGirl::new, MobCategory.CREATURE, 0.5F, 1.55F);
    public static final RegistryObject<EntityType<VampireZombieGirl>> VAMPIRE_ZOMBIE_GIRL =
            mob("vampire_zombie_girl", VampireZombieGirl::new, MobCategory.MONSTER, 0.55F, 1.75F);
    public static final RegistryObject<EntityType<VampireSkeletonGirl>> VAMPIRE_SKELETON_GIRL =
            mob("vampire_skeleton_girl", VampireSkeletonGirl::new, MobCategory.MONSTER, 0.55F, 1.75F);
    public static final RegistryObject<EntityType<VampireCreeperGirl>> VAMPIRE_CREEPER_GIRL =
            mob("vampire_creeper_girl", VampireCreeperGirl::new, MobCategory.MONSTER, 0.55F, 1.7F);
    public static final RegistryObject<EntityType<VampireEndermanGirl>> VAMPIRE_ENDERMAN_GIRL =
            mob("vampire_enderman_girl", VampireEndermanGirl::new, MobCategory.MONSTER, 0.5F, 2.1F);

    /**
     * The lambda adapts the RegistryObject, a Supplier<EntityType<VampireBatEntity>>, to the
     * Supplier<EntityType<? extends Mob>> that egg declares, since Java generics are invariant. It
     * also defers reading the entity type until the egg asks for it. The two ints become the egg's
     * background and highlight colours.
     */
    public static final RegistryObject<Item> VAMPIRE_BAT_EGG =
            egg("vampire_bat_spawn_egg", () -> VAMPIRE_BAT.get(), 0x2A1416, 0xC8903C);
    public static final RegistryObject<Item> VAMPIRE_PIG_GIRL_EGG =
            egg("vampire_pig_girl_spawn_egg", () -> VAMPIRE_PIG_GIRL.get(), 0xF2B6C2, 0x6E1F2C);
    public static final RegistryObject<Item> VAMPIRE_SHEEP_GIRL_EGG =
            egg("vampire_sheep_girl_spawn_egg", () -> VAMPIRE_SHEEP_GIRL.get(), 0xEFE6EA, 0xB0485A);
    public static final RegistryObject<Item> VAMPIRE_COW_GIRL_EGG =
            egg("vampire_cow_girl_spawn_egg", () -> VAMPIRE_COW_GIRL.get(), 0x4A3B32, 0xD9BC9B);
    public static final RegistryObject<Item> VAMPIRE_CHICKEN_GIRL_EGG =
            egg("vampire_chicken_girl_spawn_egg", () -> VAMPIRE_CHICKEN_GIRL.get(), 0xF6E3B8, 0xA83A4A);
    public static final RegistryObject<Item> VAMPIRE_ZOMBIE_GIRL_EGG =
            egg("vampire_zombie_girl_spawn_egg", () -> VAMPIRE_ZOMBIE_GIRL.get(), 0x4F7A4F, 0x7A1F2C);
    public static final RegistryObject<Item> VAMPIRE_SKELETON_GIRL_EGG =
            egg("vampire_skeleton_girl_spawn_egg", () -> VAMPIRE_SKELETON_GIRL.get(), 0xD7DBDD, 0x3E4244);
    public static final RegistryObject<Item> VAMPIRE_CREEPER_GIRL_EGG =
            egg("vampire_creeper_girl_spawn_egg", () -> VAMPIRE_CREEPER_GIRL.get(), 0x3E8F4E, 0x7A1E1E);
    public static final RegistryObject<Item> VAMPIRE_ENDERMAN_GIRL_EGG =
            egg("vampire_enderman_girl_spawn_egg", () -> VAMPIRE_ENDERMAN_GIRL.get(), 0x141420, 0x7A3BA5);

    /**
     * The path vampire_infection repeats the effect's path, which does not clash because the two
     * live in different registries.
     */
    public static final RegistryObject<CreativeModeTab> VAMPIRE_TAB = TABS.register("vampire_infection", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.blink_berserker_vampire"))
                    .m_257737_(() -> new ItemStack((ItemLike) VAMPIRE_BAT_EGG.get()))
                    .m_257501_((params, output) -> {
                        // Eggs are added in this fixed order, so reordering these lines reorders
                        // the tab. Each get() runs when the tab contents are built, which is after
                        // the items exist.
                        output.m_246326_((ItemLike) VAMPIRE_BAT_EGG.get());
                        output.m_246326_((ItemLike) VAMPIRE_PIG_GIRL_EGG.get());
                        output.m_246326_((ItemLike) VAMPIRE_SHEEP_GIRL_EGG.get());
                        output.m_246326_((ItemLike) VAMPIRE_COW_GIRL_EGG.get());
                        output.m_246326_((ItemLike) VAMPIRE_CHICKEN_GIRL_EGG.get());
                        output.m_246326_((ItemLike) VAMPIRE_ZOMBIE_GIRL_EGG.get());
                        output.m_246326_((ItemLike) VAMPIRE_SKELETON_GIRL_EGG.get());
                        output.m_246326_((ItemLike) VAMPIRE_CREEPER_GIRL_EGG.get());
                        output.m_246326_((ItemLike) VAMPIRE_ENDERMAN_GIRL_EGG.get());
                    })
                    .m_257652_()
    );

    /**
     * Shared builder for the mob types. The lambda captures the factory, category and size, so the
     * type is only built when ENTITIES registers, and every type made here gets 10 and 3.
     */
    private static <T extends Mob> RegistryObject<EntityType<T>> mob(String name, EntityType.EntityFactory<T> factory,
                                                                     MobCategory category, float width, float height) {
        return ENTITIES.register(name, () -> EntityType.Builder
                .<T>m_20704_(factory, category)
                .m_20699_(width, height)
                .m_20702_(10)
                .m_20717_(3)
                .m_20712_("blink_berserker." + name));
    }

    /**
     * Wraps each egg in a VampireSpawnEggItem with default item properties. The entity supplier is
     * passed through unresolved, so the item can be constructed before its entity type is read.
     */
    private static RegistryObject<Item> egg(String name, Supplier<EntityType<? extends Mob>> type, int background, int highlight) {
        return ITEMS.register(name, () -> new VampireSpawnEggItem(type, background, highlight, new Item.Properties()));
    }
}
