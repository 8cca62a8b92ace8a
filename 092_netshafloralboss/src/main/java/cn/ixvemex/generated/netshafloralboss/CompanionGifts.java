/*
 * Server-side gift exchange with a liberated companion. A sneaking owner right-clicking the
 * companion with a main-hand item is routed to `receive`, which checks ownership, reach and a
 * per-player cooldown. It then sorts the item into a category, picks a reply from the matching
 * dialogue pool, and takes one item. `give` goes the other way: once `FinalDeparture` is done and
 * the farewell bloom is not finished, it drops one to three copies of a random item from a fixed
 * list at the player. `category` is a first-match classifier shared with the dialogue pools.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BookItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.WritableBookItem;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class CompanionGifts {
        /**
         * Filled on the first `give` call and kept for the life of the class.
         */
        private static List<Item> gifts;

        @SubscribeEvent
        public static void interact(PlayerInteractEvent.EntityInteract event) {
                if (event.getHand() != InteractionHand.MAIN_HAND || !event.getEntity().m_6144_()
                                || event.getItemStack().m_41619_()
                                || !(event.getTarget() instanceof NetshaEntity companion)
                                || !LiberatedCompanion.special(companion))
                        return;
                // The event is cancelled on both sides, so the normal entity interaction never
                // runs. Only a `ServerPlayer` goes on to `receive`.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().f_46443_));
                if (event.getEntity() instanceof ServerPlayer player)
                        receive(player, companion);
        }

        /**
         * Returns false only when the player isn't sneaking or the hand is empty, leaving the
         * interaction to the caller. Every other outcome, including a silent refusal, returns
         * true.
         */
        static boolean receive(ServerPlayer player, NetshaEntity companion) {
                ItemStack held = player.m_21205_();
                if (!player.m_6144_() || held.m_41619_())
                        return false;
                // Refusals here consume the click without a reply or cooldown: not the owner, the
                // player failing the `m_6084_`/`m_5833_` checks, `m_20280_` above 64, or
                // `m_142582_` false.
                if (!LiberatedCompanion.owned(companion, player) || !player.m_6084_() || player.m_5833_()
                                || companion.m_20280_(player) > 64d || !player.m_142582_(companion))
                        return true;
                CompoundTag data = LiberatedLife.data(player);
                long now = player.f_8924_.m_129783_().m_46467_();
                if (now < data.m_128454_("ReceiveGiftNext"))
                        return true;
                // Gifts are spaced 20 game-time units apart. Example: a gift at 1000 blocks the
                // next until 1020. The new limit is saved before the reply, and
                // `FinalDeparture.dirty` is told of the change.
                data.m_128356_("ReceiveGiftNext", now + 20L);
                FinalDeparture.dirty(player);

                // Keepsakes and the knight journal count as "token"; the journal also gets a fixed
                // reply instead of a pool line.
                String category = held.m_150930_(LiberatedLife.KEEPSAKE.get())
                                || held.m_150930_(GeneratedMod.KNIGHT_JOURNAL.get()) ? "token" : category(held);
                String reply = held.m_150930_(GeneratedMod.KNIGHT_JOURNAL.get())
                                ? "这本手记留给你。想聊天的时候，翻开它就好。"
                                : LiberatedLife.line(player, ExpandedDialogue.pool("receive_" + category));
                // A favourite flower replaces the category reply with one of two lines, chosen by
                // a random boolean.
                if (SeedPersonality.favoriteFlower(player, held))
                        reply = player.m_217043_().m_188499_()
                                        ? "这正是我最喜欢的花。你还记得，真好。"
                                        : "它们让我想起发芽的地方。谢谢你把这点颜色带给我。";
                // Tokens are never taken, and nothing is taken while `m_150110_().f_35937_` is
                // set. Otherwise exactly one item leaves the stack.
                if (!category.equals("token") && !player.m_150110_().f_35937_)
                        held.m_41774_(1);
                LiberatedLife.say(player, reply, false);
                player.f_36095_.m_38946_();
                return true;
        }

        /**
         * Checks run in order and the first match wins, so the order decides overlaps. An edible
         * seed is "flower", not "food". A tagged ore block is "gem" before the `BlockItem` test
         * can call it "block". The result names the `receive_<category>` pool, with "unknown" as
         * the fallback.
         */
        static String category(ItemStack stack) {
                Item item = stack.m_41720_();
                if (stack.m_204117_(ItemTags.f_13149_)
                                || stack.m_204117_(ItemTags.f_13180_) || stack.m_204117_(ItemTags.f_13143_)
                                || stack.m_204117_(Tags.Items.SEEDS))
                        return "flower";
                if (stack.m_41614_())
                        return "food";
                if (item instanceof PotionItem)
                        return "potion";
                if (item instanceof RecordItem || stack.m_204117_(ItemTags.f_13158_))
                        return "music";
                if (item instanceof ArmorItem || item instanceof ShieldItem
                                || item instanceof ElytraItem || stack.m_204117_(Tags.Items.ARMORS))
                        return "armor";
                if (item instanceof SwordItem || item instanceof ProjectileWeaponItem
                                || item instanceof TridentItem || stack.m_204117_(ItemTags.f_271388_))
                        return "weapon";
                if (item instanceof DiggerItem || item instanceof ShearsItem
                                || item instanceof FishingRodItem || stack.m_204117_(Tags.Items.TOOLS)
                                || stack.m_204117_(ItemTags.f_271540_))
                        return "tool";
                if (item instanceof BookItem || item instanceof WrittenBookItem
                                || item instanceof WritableBookItem || item instanceof EnchantedBookItem
                                || stack.m_150930_(Items.f_42516_))
                        return "book";
                if (stack.m_204117_(Tags.Items.GEMS) || stack.m_204117_(Tags.Items.INGOTS)
                                || stack.m_204117_(Tags.Items.NUGGETS) || stack.m_204117_(Tags.Items.ORES)
                                || stack.m_204117_(Tags.Items.RAW_MATERIALS))
                        return "gem";
                if (item instanceof BlockItem)
                        return "block";
                if (stack.m_150930_(Items.f_42747_) || stack.m_150930_(Items.f_42686_)
                                || stack.m_150930_(Items.f_42716_) || item instanceof SpawnEggItem)
                        return "rare";
                return "unknown";
        }

        static boolean give(ServerPlayer player) {
                // Nothing is given before the departure finishes or after the farewell bloom is
                // finished.
                if (!FinalDeparture.done(player) || FarewellBloom.finished(player))
                        return false;
                if (gifts == null)
                        gifts = List.of(
                                        Items.f_42410_, Items.f_42406_, Items.f_42572_, Items.f_42787_,
                                        Items.f_42405_, Items.f_42577_, Items.f_42799_, Items.f_41939_,
                                        Items.f_41940_, Items.f_151049_,
                                        Items.f_42516_, Items.f_42517_, Items.f_42401_,
                                        Items.f_42402_);
                if (gifts.isEmpty())
                        return false;
                Item item = gifts.get(player.m_217043_().m_188503_(gifts.size()));
                // Spawns 1 to 3 copies, split into stacks no larger than the item's max stack
                // size, with a minimum of 1. Example: 3 copies of an item whose max is 1 make
                // three entities of one each.
                int remaining = 1 + player.m_217043_().m_188503_(3);
                boolean delivered = false;
                while (remaining > 0) {
                        ItemStack stack = new ItemStack(item);
                        int amount = Math.min(remaining, Math.max(1, stack.m_41741_()));
                        stack.m_41764_(amount);
                        remaining -= amount;
                        // Spawned 0.6 above the player's position, with the player's UUID passed
                        // to `m_266426_`.
                        ItemEntity entity = new ItemEntity(player.m_284548_(),
                                        player.m_20185_(), player.m_20186_() + 0.6d, player.m_20189_(), stack);
                        entity.m_266426_(player.m_20148_());
                        entity.m_32060_();
                        // A failed spawn stops the loop. The result is true if at least one entity
                        // was added.
                        if (!player.m_284548_().m_7967_(entity))
                                break;
                        delivered = true;
                }
                return delivered;
        }

        private CompanionGifts() {
        }
}
