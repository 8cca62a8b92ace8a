package cn.ixvemex.generated.mod11fa3c14;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the instruction book; using it on the client opens the preset screen in use mode, and
 * /qianqiu book instruction (ClientEvents) opens it in edit mode while it is held.
 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "qianqiu_book";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final RegistryObject<Item> INSTRUCTION_BOOK = ITEMS.register("instruction_book",
            () -> new Item(new Item.Properties()) {
                @Override
                public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
                    if (level.f_46443_) {
                        ClientEvents.openUseMode();
                    }
                    return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
                }
            });

    public GeneratedMod() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
