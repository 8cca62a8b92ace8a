/*
 * Declares deferred registers for items, entity types and creative tabs under one namespace, and
 * fills them with the sword case, a creative tab showing it and the flying sword entity type.
 * Nothing is registered until `register` attaches the three registers to an event bus. The
 * `.get()` calls on these entries, such as in `FlyingSwordEntity`'s launch constructor, only work
 * after registration has run.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 注册入口：剑匣物品、创造模式标签页与飞剑实体。
 */
public final class ModContent {
    private ModContent() {}

    /**
     * All three registers share this namespace, which also appears in the tooltip and tab
     * translation keys.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "mod_curios_mod_curios_ap");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "mod_curios_mod_curios_ap");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "mod_curios_mod_curios_ap");

    public static final RegistryObject<Item> JIANXIA =
            ITEMS.register("jianxia", JianxiaItem::new);

    /**
     * The tab uses the sword case as its icon and lists only that item.
     */
    public static final RegistryObject<CreativeModeTab> MAIN_TAB = CREATIVE_TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.mod_curios_mod_curios_ap"))
                    .m_257737_(() -> new ItemStack((ItemLike) JIANXIA.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246342_(new ItemStack((ItemLike) JIANXIA.get()));
                    })
                    .m_257652_());

    /** 飞剑实体：0.5×0.5 碰撞箱，客户端追踪范围 8，每 tick 同步。 */
    public static final RegistryObject<EntityType<cn.ixvemex.generated.modcuriosmodcuriosap.FlyingSwordEntity>> FLYING_SWORD =
            ENTITY_TYPES.register("flying_sword", () -> EntityType.Builder.<cn.ixvemex.generated.modcuriosmodcuriosap.FlyingSwordEntity>m_20704_(
                            cn.ixvemex.generated.modcuriosmodcuriosap.FlyingSwordEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("flying_sword"));

    /**
     * Must receive the mod's event bus during setup; without it none of the entries exist and any
     * `.get()` on them fails.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITY_TYPES.register(bus);
        CREATIVE_TABS.register(bus);
    }
}
