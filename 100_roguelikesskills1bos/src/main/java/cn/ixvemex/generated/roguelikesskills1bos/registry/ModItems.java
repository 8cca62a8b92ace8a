/*
 * Registers the skill codex item under the rogue_likes_skills_1_bos namespace and adds it to one
 * vanilla creative tab. The item shows two translated tooltip lines. Using it on the server asks
 * SkillService.openTree to show the player the skill tree. The nested CreativeTabs class is
 * registered on the mod event bus through its annotation.
 */
package cn.ixvemex.generated.roguelikesskills1bos.registry;

import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The skill codex. Right-click opens the skill tree.
 */
public final class ModItems {
    private ModItems() {
    }

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.Keys.ITEMS, "rogue_likes_skills_1_bos");

    /**
     * The deferred register runs this supplier at registration time, not when the field is
     * initialised.
     */
    public static final RegistryObject<Item> SKILL_CODEX = ITEMS.register("skill_codex",
            () -> new SkillCodexItem(new Item.Properties().m_41487_(1)));

    public static class SkillCodexItem extends Item {
        public SkillCodexItem(Item.Properties properties) {
            super(properties);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_("item.rogue_likes_skills_1_bos.skill_codex.tooltip"));
            // The second line is the hint, styled gray to set it apart from the main tooltip line.
            tooltip.add(Component.m_237115_("item.rogue_likes_skills_1_bos.skill_codex.hint")
                    .m_130940_(ChatFormatting.GRAY));
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // Only the server-side call with a ServerPlayer opens the tree; the client-side call
            // just returns the held stack.
            if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
                SkillService.openTree(serverPlayer);
            }
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
        }
    }

    @Mod.EventBusSubscriber(modid = "rogue_likes_skills_1_bos", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class CreativeTabs {
        @SubscribeEvent
        public static void onBuildContents(BuildCreativeModeTabContentsEvent event) {
            // The codex is added only when this one tab is being built; every other tab is left
            // unchanged.
            if (event.getTabKey() == CreativeModeTabs.f_256869_) {
                event.m_246326_(SKILL_CODEX.get());
            }
        }
    }
}
