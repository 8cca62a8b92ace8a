/*
 * Mod entry point. It builds a deferred register for mob effects and adds the influenza effect to
 * it. The constructor then attaches the register to the mod event bus and registers FluConfig.SPEC
 * as a client config named flu_illness-client.toml. INFLUENZA resolves only after the registry
 * events have run, so get() works only from that point on, as the tests use it.
 */
package cn.ixvemex.generated.fluillness;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 流感客户端表现的入口：注册流感效果和客户端配置。 */
@Mod(FluIllnessMod.MOD_ID)
public final class FluIllnessMod {
    public static final String MOD_ID = "flu_illness";

    /**
     * Only entries added here before the constructor attaches the register to the bus get
     * registered.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
        DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MOD_ID);

    /** 流感：有害，颜色 {@code 0x9BBB53}，没有解药物品（牛奶无效），效果本身不做事。 */
    public static final RegistryObject<MobEffect> INFLUENZA = MOB_EFFECTS.register("influenza",
        () -> new MobEffect(MobEffectCategory.HARMFUL, 0x9BBB53) {
            @Override
            public List<ItemStack> getCurativeItems() {
                // A fresh empty list on each call: no curative item, milk included, removes the
                // effect.
                return new ArrayList<>();
            }
        });

    public FluIllnessMod() {
        // Must run during mod construction, while the mod event bus still accepts registers.
        MOB_EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        // An explicit file name, which the test reads back from the config folder.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, FluConfig.SPEC, "flu_illness-client.toml");
    }
}
