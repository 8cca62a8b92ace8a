/*
 * Defines six boss-drop items that are queued into GeneratedMod.ITEMS when this class initializes:
 * three single-stack epic core relics backed by RelicItem, and three rare plain material items.
 * Using a core relic applies a fixed trio of MobEffectInstances chosen by its kind. It then calls
 * m_41524_ with 900 on the player's m_36335_ for all three cores, the same object whose m_41519_
 * check ends the method early.
 */
package cn.ixvemex.generated.modd7d28d98;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

public final class BossRelics {
    /**
     * kind 0 selects the first effect trio in RelicItem; EDICT_SIGIL passes 1, and
     * PRIMORDIAL_EMBER passes 2, which falls to the default branch.
     */
    public static final RegistryObject<Item> ABYSSAL_STAR_HEART = core("abyssal_star_heart", 0);
    public static final RegistryObject<Item> TIDAL_RIB_FRAGMENT = material("tidal_rib_fragment");
    public static final RegistryObject<Item> BROKEN_HALO_FRAGMENT = material("broken_halo_fragment");
    public static final RegistryObject<Item> EDICT_SIGIL = core("edict_sigil", 1);
    public static final RegistryObject<Item> PRIMORDIAL_EMBER = core("primordial_ember", 2);
    public static final RegistryObject<Item> COLOSSUS_SCUTE = material("colossus_scute");
    /**
     * GeneratedMod fills a creative tab in this order; the cooldown loop in RelicItem names the
     * three core relics separately.
     */
    public static final List<RegistryObject<Item>> ALL = List.of(
            ABYSSAL_STAR_HEART, TIDAL_RIB_FRAGMENT, BROKEN_HALO_FRAGMENT, EDICT_SIGIL, PRIMORDIAL_EMBER, COLOSSUS_SCUTE);

    /**
     * The body is empty, but calling it forces this class to initialize, which runs the static
     * registrations above; GeneratedMod calls it before attaching ITEMS to the bus.
     */
    public static void initialize() {}
    private static RegistryObject<Item> core(String id, int kind) { return GeneratedMod.ITEMS.register(id, () -> new RelicItem(kind)); }
    private static RegistryObject<Item> material(String id) { return GeneratedMod.ITEMS.register(id, () -> new Item(new Item.Properties().m_41486_().m_41497_(Rarity.RARE))); }

    private BossRelics() {}

    private static final class RelicItem extends Item {
        /**
         * 0 and 1 pick their own effect trio, and any other value takes the default branch.
         */
        private final int kind;
        private RelicItem(int kind) {
            super(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
            this.kind = kind;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // While m_41519_ reports this item on the player's m_36335_, the method returns the
            // stack through m_19100_ and nothing else runs.
            if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
            // The effects and the 900 setting run only when level.f_46443_ is false; the returned
            // holder still passes that flag to m_19092_.
            if (!level.f_46443_) {
                switch (kind) {
                    case 0 -> {
                        // MobEffectInstance takes a duration in ticks and then an amplifier: 1200
                        // ticks is 60 seconds at 20 ticks per second, and amplifier 0 is the
                        // lowest level.
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 1200, 0));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 1200, 0));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 600, 0));
                    }
                    case 1 -> {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 1));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 400, 0));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 0));
                    }
                    default -> {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 900, 0));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, 1));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 0));
                    }
                }
                // All three core relics are set, not only the one used, so using any core affects
                // all of them; the material items are left out.
                for (RegistryObject<Item> item : List.of(ABYSSAL_STAR_HEART, EDICT_SIGIL, PRIMORDIAL_EMBER)) {
                    player.m_36335_().m_41524_(item.get(), 900);
                }
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            // The key is built from m_5524_() plus ".tooltip", so each core relic needs its own
            // entry, while the second line shares one fixed key across all cores.
            lines.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_("item.mod_d7d28d98.relic_cooldown").m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }
}
