/*
 * Handles a player's right-click on an untamed maid, on the server and for the main hand only. An
 * empty hand pets her: once per player cooldown, a 0..99 roll is compared with her stored tame
 * chance, and a success tames her, sets trust 80 and fear 0, and plays hearts, a pink bubble line
 * and a sound. A listed food instead raises the tame chance by its bonus. Both paths cancel the
 * event with CONSUME, while sneaking or holding any other item leaves the event untouched. The
 * chance and cooldowns are kept by MaidTameAffinity.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class MaidPettingEvents {

    /**
     * 喂食各种食物时增加的驯服概率（百分点）。
     */
    private static final Map<Item, Integer> FOOD_CHANCE = Map.ofEntries(
            Map.entry(Items.BREAD, 5),
            Map.entry(Items.CARROT, 2),
            Map.entry(Items.GOLDEN_CARROT, 20),
            Map.entry(Items.BAKED_POTATO, 5),
            Map.entry(Items.APPLE, 5),
            Map.entry(Items.GOLDEN_APPLE, 30),
            Map.entry(Items.ENCHANTED_GOLDEN_APPLE, 100),
            Map.entry(Items.PUMPKIN_PIE, 5),
            Map.entry(Items.RABBIT_STEW, 5),
            Map.entry(Items.COOKED_BEEF, 8),
            Map.entry(Items.COOKED_PORKCHOP, 8),
            Map.entry(Items.COOKED_COD, 8),
            Map.entry(Items.COOKED_MUTTON, 8),
            Map.entry(Items.COOKED_CHICKEN, 8),
            Map.entry(Items.COOKED_RABBIT, 8),
            Map.entry(Items.COOKED_SALMON, 8)
    );

    /**
     * 物品是否在喂食名单 FOOD_CHANCE 中。
     */
    public static boolean isFood(ItemStack stack) {
        // Uses the same map lookup that onRightClickMaid uses to decide on feeding; an empty stack
        // is never food.
        return !stack.isEmpty() && FOOD_CHANCE.containsKey(stack.getItem());
    }

    /**
     * Translation keys for the spoken line on a failed pet; one is picked at random.
     */
    private static final String[] REJECT_KEYS = {
            "chat.touhou_maid_bell.pet.reject_1",
            "chat.touhou_maid_bell.pet.reject_2",
            "chat.touhou_maid_bell.pet.reject_3",
    };

    /**
     * Translation keys for the bubble line after a successful pet tame, also picked at random.
     */
    private static final String[] TAMED_KEYS = {
            "chat.touhou_maid_bell.pet.tamed_1",
            "chat.touhou_maid_bell.pet.tamed_2",
            "chat.touhou_maid_bell.pet.tamed_3",
    };

    /**
     * Colour of the tame bubble text.
     */
    private static final TextColor PINK = TextColor.fromRgb(0xFF9EC7);

    /** 摸头驯服后设置的信任度与惊恐度。 */
    private static final int PET_TRUST = 80;
    private static final int PET_FEAR = 0;

    /** 喂食时喷出的爱心粒子数。 */
    private static final int FEED_HEARTS = 7;

    /** 摸头驯服时喷出的金色爱心粒子数。 */
    private static final int TAME_HEARTS = 12;

    private MaidPettingEvents() {
    }

    /**
     * EntityInteract fires once per hand, so the off-hand check keeps a single click from petting
     * or feeding twice.
     */
    @SubscribeEvent
    public static void onRightClickMaid(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!(event.getTarget() instanceof EntityMaid maid) || maid.isTame()) {
            return;
        }
        // 村庄皇家女仆不可摸头或喂食。
        if (RoyalFlags.isVillageMaid(maid)) {
            return;
        }
        Player player = event.getEntity();
        if (player.isSecondaryUseActive()) {
            // 潜行时交给原版处理
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) {
            // Cancelling with CONSUME marks the click as handled, so the maid's own interaction
            // does not also run.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            pet(maid, player);
            return;
        }

        Integer bonus = FOOD_CHANCE.get(stack.getItem());
        if (bonus == null) {
            // 不在喂食名单，交回原版处理
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
        feed(maid, player, stack, bonus);
    }

    private static void feed(EntityMaid maid, Player player, ItemStack stack, int bonus) {
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // add returns the new clamped chance, which is shown in the action bar: chance 1 plus a
        // golden apple gives 31, and an enchanted golden apple always reaches 100.
        int chance = MaidTameAffinity.add(maid, bonus);
        spawnHearts(maid, ParticleTypes.HEART, FEED_HEARTS);
        maid.playSound(SoundEvents.GENERIC_EAT, 0.8f, 1.0f);

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(
                    Component.translatable("touhou_maid_bell.pet.fed", chance), true);
        }
    }

    private static void pet(EntityMaid maid, Player player) {
        Level level = maid.level();
        long now = level.getLevelData().getGameTime();
        long cdLeft = MaidTameAffinity.petCooldownLeft(maid, player.getUUID(), now);
        if (cdLeft > 0L) {
            if (player instanceof ServerPlayer serverPlayer) {
                // Rounds leftover ticks up to whole seconds: 21 ticks gives (21+19)/20 = 2 and 20
                // ticks gives 1, so a nonzero wait never shows 0.
                long seconds = (cdLeft + 19L) / 20L;
                serverPlayer.displayClientMessage(
                        Component.translatable("touhou_maid_bell.pet.cooldown", seconds), true);
            }
            return;
        }
        // The cooldown is recorded before the roll, so a failed pet also waits the full cooldown.
        MaidTameAffinity.markPetted(maid, player.getUUID(), now);

        int chance = MaidTameAffinity.chance(maid);
        // roll is 0..99 and tames when it is below chance, which gives chance-percent odds: chance
        // 1 tames only on roll 0, and chance 100 always tames.
        int roll = level.getRandom().nextInt(100);
        if (roll < chance) {
            tameByPet(maid, player);
        } else {
            reject(maid, player, chance);
        }
    }

    /**
     * Tames to the player, then clears the flee state, the target, the attack and walk memories,
     * navigation and the sitting pose, so the maid stops what she was doing.
     */
    private static void tameByPet(EntityMaid maid, Player player) {
        maid.tame(player);
        WhipEvents.clearFlee(maid);
        maid.setTarget(null);
        maid.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        maid.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        maid.getNavigation().stop();
        maid.setInSittingPose(false);
        // 摸头驯服：信任设为 PET_TRUST，惊恐归 0。
        MaidEmotion.set(maid, PET_TRUST, PET_FEAR);

        // Gold hearts use this mod's particle, while feeding uses the vanilla heart.
        spawnHearts(maid, ModContent.GOLD_HEART.get(), TAME_HEARTS);
        // 用粉色气泡说一句驯服台词。
        speakPink(maid, TAMED_KEYS[maid.level().getRandom().nextInt(TAMED_KEYS.length)]);
        maid.playSound(ModContent.WHIP_TAME.get(), 0.9f, 1.0f);

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(
                    Component.translatable("touhou_maid_bell.pet.tamed"), true);
        }
    }

    /**
     * Speaks through CoachmanHelper.speak rather than the pink bubble, and reports the unchanged
     * chance to the player.
     */
    private static void reject(EntityMaid maid, Player player, int chance) {
        // 拒绝时说一句台词
        CoachmanHelper.speak(maid, REJECT_KEYS[maid.level().getRandom().nextInt(REJECT_KEYS.length)]);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(
                    Component.translatable("touhou_maid_bell.pet.fail", chance), true);
        }
    }

    /**
     * Does nothing off the server; sends count particles at three quarters of the maid's height,
     * spread 0.3, 0.2 and 0.3 blocks, with speed 0.
     */
    public static void spawnHearts(EntityMaid maid, ParticleOptions type, int count) {
        if (!(maid.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.sendParticles(
                type,
                maid.getX(),
                maid.getY() + maid.getBbHeight() * 0.75,
                maid.getZ(),
                count,
                0.3, 0.2, 0.3,
                0.0
        );
    }

    private static void speakPink(EntityMaid maid, String key) {
        try {
            // Wraps the key in a pink style and queues it as a type2 text bubble on the maid.
            Component text = Component.translatable(key).withStyle(Style.EMPTY.withColor(PINK));
            maid.getChatBubbleManager().addChatBubble(TextChatBubbleData.type2(text));
        } catch (Throwable ignored) {
            // 聊天气泡失败不影响驯服流程
        }
    }
}
