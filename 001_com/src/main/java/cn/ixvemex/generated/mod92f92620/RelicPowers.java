/*
 * Implements relic powers for the eternity mod as static Forge listeners: a crown detected through
 * a reflected call, two right-click relics, and stacks flagged as ascended. Cooldowns and a grace
 * window are stored as absolute times from now() in one compound inside the player's persistent
 * data, reached through data(). Right-click events go through activate, which checks and sets
 * those times and dispatches to echo or finale. The tick, attack, damage, hurt and death listeners
 * call crowned() to scale, cap, cancel or reverse damage. Clone, login and respawn listeners carry
 * the stored times to new entities and back to the item cooldown display.
 */
package cn.ixvemex.generated.mod92f92620;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "eternity")
public final class RelicPowers {
    private RelicPowers() {
    }

    /**
     * Key of the child compound in persistent data that holds every ready time, the grace end and
     * the revision number below.
     */
    private static final String DATA = "EternityRelicPowers";
    private static final String ASCENDED = "EternityFinaleAscended";
    private static final String ECHO_CD = "EchoReady";
    private static final String FINALE_CD = "FinaleReady";
    private static final String RESCUE_CD = "RescueReady";
    private static final String GRACE_UNTIL = "GraceUntil";
    private static final String STRIKE_CD = "StrikeReady";
    private static final String REVISION = "PowerRevision";
    /**
     * Durations in ticks at 20 per second: echo 160 (8 s), finale 20 (1 s), rescue 600 (30 s).
     */
    private static final int ECHO_TICKS = 8 * 20;
    private static final int FINALE_TICKS = 20;
    private static final int RESCUE_TICKS = 30 * 20;
    /**
     * Damage type used for the echo blast; hurt checks for it so that blast cannot start the
     * ascended-weapon strike.
     */
    private static final ResourceKey<DamageType> JUDGMENT = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("eternity", "relic_judgment"));
    /**
     * Fixed UUID so tick can find and remove the crown's health modifier it added earlier, and
     * avoid adding it twice.
     */
    private static final UUID CROWN_HEALTH = UUID.fromString("6dd52b5b-8765-4d4e-80b7-074529ec6430");
    /**
     * Cached reflected method and a flag making the lookup run once; after a failed lookup or
     * invoke crownWorn stays null and crowned() returns false from then on.
     */
    private static Method crownWorn;
    private static boolean bridgeAttempted;

    /**
     * Returns the second registry id component only for items whose m_135827_ is "eternity",
     * otherwise an empty string, which matches none of the relic names callers compare against.
     */
    private static String kind(ItemStack stack) {
        if (stack.m_41619_()) return "";
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135827_().equals("eternity") ? id.m_135815_() : "";
    }

    private static boolean crowned(Player player) {
        // Lookup happens on the first call only; a failure is logged and not retried, because
        // bridgeAttempted is already true.
        if (!bridgeAttempted) {
            bridgeAttempted = true;
            try {
                crownWorn = Class.forName("cn.ixvemex.generated.bboss9.StarEclipse")
                        .getMethod("crownWorn", Player.class);
            } catch (ReflectiveOperationException exception) {
                LogUtils.getLogger().error("无法连接星蚀之冠判定接口", exception);
            }
        }
        if (crownWorn != null) {
            try {
                // Boolean.TRUE.equals turns a null or non-Boolean return into false instead of
                // throwing.
                return Boolean.TRUE.equals(crownWorn.invoke(null, player));
            } catch (ReflectiveOperationException exception) {
                LogUtils.getLogger().error("星蚀之冠判定失败，停用接口", exception);
                // Clearing the method stops repeated failing calls and repeated log errors.
                crownWorn = null;
                return false;
            }
        }
        return false;
    }

    private static int layers(Player player) {
        // Clamps the stored layer count to 0..10, so the multipliers in hurt range from 3.0 to 5.0
        // for attackers and 0.10 to 0.05 for victims.
        return Math.max(0, Math.min(10, player.getPersistentData().m_128451_("EternityStarEclipse")));
    }

    private static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        // Creates the compound when it is absent, so callers can write into the returned tag
        // directly.
        if (!root.m_128441_(DATA)) root.m_128365_(DATA, new CompoundTag());
        return root.m_128469_(DATA);
    }

    private static long now(ServerPlayer player) {
        return player.m_284548_().m_7654_().m_129783_().m_46467_();
    }

    private static void cleanse(Player player) {
        // Iterates over a copy because removing effects from the live collection during iteration
        // would throw a ConcurrentModificationException.
        for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) {
            if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
                player.m_21195_(effect.m_19544_());
        }
        player.m_20095_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at END phase and only for server-side players.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            boolean active = player.m_6084_() && !player.m_5833_() && crowned(player);
            AttributeInstance health = player.m_21051_(Attributes.f_22276_);
            if (health != null) {
                // MULTIPLY_TOTAL with 4.0 scales the total by 5, so a total of 20 becomes 100; the
                // UUID check keeps it from stacking.
                if (active && health.m_22111_(CROWN_HEALTH) == null) {
                    health.m_22118_(new AttributeModifier(CROWN_HEALTH,
                            "eternity.crown.health", 4.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
                } else if (!active && health.m_22111_(CROWN_HEALTH) != null) {
                    health.m_22120_(CROWN_HEALTH);
                    // After the modifier goes, current health can exceed the new maximum, so it is
                    // pulled down to it.
                    if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
                }
            }
            // Cheap after the first run, since the revision check returns early.
            migrateCooldowns(player);
            // f_19797_ % 20 limits the heal and cleanse to one tick in twenty; with m_21233_ at
            // 100 each pulse heals 10.
            if (active && player.f_19797_ % 20 == 0) {
                player.m_5634_(player.m_21233_() * 0.10F);
                cleanse(player);
            }
            return;
        }
    }

    /**
     * One-time cap of stored ready times: each becomes at most now plus its current duration. A
     * stored echo time 1000 ticks ahead drops to 160 ahead, while a time already in the past is
     * kept. Writing revision 3 stops later runs, and the compound copied on clone keeps that mark.
     */
    private static void migrateCooldowns(ServerPlayer player) {
        CompoundTag tag = data(player);
        if (tag.m_128451_(REVISION) >= 3) return;
        long time = now(player);
        tag.m_128356_(ECHO_CD, Math.min(tag.m_128454_(ECHO_CD), time + ECHO_TICKS));
        tag.m_128356_(FINALE_CD, Math.min(tag.m_128454_(FINALE_CD), time + FINALE_TICKS));
        tag.m_128356_(RESCUE_CD, Math.min(tag.m_128454_(RESCUE_CD), time + RESCUE_TICKS));
        tag.m_128405_(REVISION, 3);
    }

    /**
     * HIGHEST priority cancels the attack before other listeners see it; sources in
     * DamageTypeTags.f_268738_ pass through the grace window.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void grace(LivingAttackEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            if (!event.getSource().m_269533_(DamageTypeTags.f_268738_)
                    && data(player).m_128454_(GRACE_UNTIL) > now(player))
                event.setCanceled(true);
    }

    /**
     * LOWEST priority makes this the last listener to adjust the amount; a crowned player with
     * m_21233_ at 200 loses at most 20 per hit.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damageLimit(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && crowned(player)
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_))
            event.setAmount(Math.min(event.getAmount(), player.m_21233_() * 0.10F));
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingHurtEvent event) {
        // Skips when f_46443_ is set on the entity's level, when there is no damage, and for
        // sources in DamageTypeTags.f_268738_.
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            // Multiplier first, flat strike bonus after it, so the bonus is not multiplied.
            // Example: a hit of 10 from a crowned attacker with 0 layers becomes 30, plus 15% of a
            // 200 m_21233_ target gives 60.
            if (crowned(attacker)) event.setAmount(event.getAmount() * (3.0F + layers(attacker) * 0.2F));
            ItemStack weapon = attacker.m_21205_();
            LivingEntity target = event.getEntity();
            // The strike needs a non-JUDGMENT source, an ascended non-armor held item, a
            // non-player unfriendly target and a passed STRIKE_CD; its 10-tick cooldown limits it
            // to once per half second.
            if (!event.getSource().m_276093_(JUDGMENT)
                    && ascended(weapon) && !(weapon.m_41720_() instanceof ArmorItem)
                    && !(target instanceof Player) && !friendly(attacker, target)
                    && data(attacker).m_128454_(STRIKE_CD) <= now(attacker)) {
                data(attacker).m_128356_(STRIKE_CD, now(attacker) + 10);
                event.setAmount(event.getAmount() + target.m_21233_() * 0.15F);
                attacker.m_5634_(attacker.m_21233_() * 0.05F);
            }
        }
        // Applied after the attacker's changes, so when both sides are crowned players both
        // factors apply; a 10-layer victim takes 5% of the amount.
        if (event.getEntity() instanceof ServerPlayer victim && crowned(victim))
            event.setAmount(event.getAmount() * (0.10F - layers(victim) * 0.005F));
    }

    /**
     * LOWEST priority lets other listeners act on the death first; cancelling it keeps the player
     * alive.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rescue(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && crowned(player)
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            CompoundTag tag = data(player);
            long time = now(player);
            // Still on rescue cooldown: the death goes ahead unchanged.
            if (tag.m_128454_(RESCUE_CD) > time) return;
            tag.m_128356_(RESCUE_CD, time + RESCUE_TICKS);
            // Max keeps a longer grace already running from being shortened; the new one lasts
            // ECHO_TICKS.
            tag.m_128356_(GRACE_UNTIL, Math.max(tag.m_128454_(GRACE_UNTIL), time + ECHO_TICKS));
            event.setCanceled(true);
            cleanse(player);
            player.m_21153_(player.m_21233_());
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, ECHO_TICKS, 4));
            burst(player);
            player.m_5661_(Component.m_237113_("星蚀之冠：满血重生，庇护 8 秒；30 秒后可再次触发。"), true);
        }
    }

    /**
     * Copies the compound to the new player entity so cooldowns and grace carry over; without this
     * the new entity would start with no stored times.
     */
    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128441_(DATA))
            event.getEntity().getPersistentData().m_128365_(DATA, old.m_128469_(DATA).m_6426_());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncCooldowns(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncCooldowns(player);
    }

    /**
     * Migrates first, then shows each relic's remaining time on its item cooldown. Only positive
     * remainders are sent, capped at 2400 ticks before the int cast; the rescue cooldown has no
     * item and is skipped.
     */
    private static void syncCooldowns(ServerPlayer player) {
        migrateCooldowns(player);
        String[] items = {"six_winged_echo", "eternal_finale"};
        String[] keys = {ECHO_CD, FINALE_CD};
        for (int i = 0; i < items.length; i++) {
            long left = data(player).m_128454_(keys[i]) - now(player);
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("eternity", items[i]));
            if (item != null && left > 0) player.m_36335_().m_41524_(item, (int) Math.min(left, 2400L));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void use(PlayerInteractEvent.RightClickItem event) {
        activate(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useOnBlock(PlayerInteractEvent.RightClickBlock event) {
        activate(event);
    }

    /**
     * Cancels both click events for the two relics on either side with SUCCESS, so the click does
     * nothing else; only a non-m_5833_ ServerPlayer goes further.
     */
    private static void activate(PlayerInteractEvent event) {
        String id = kind(event.getItemStack());
        if (!id.equals("six_winged_echo") && !id.equals("eternal_finale")) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_5833_()) return;
        migrateCooldowns(player);
        String key = id.equals("six_winged_echo") ? ECHO_CD : FINALE_CD;
        long left = data(player).m_128454_(key) - now(player);
        if (left > 0) {
            // Rounds remaining ticks up to whole seconds: 21 ticks shows 2, 20 shows 1.
            player.m_5661_(Component.m_237113_("遗物正在恢复：剩余 " + ((left + 19) / 20) + " 秒。"), true);
            return;
        }
        boolean success = id.equals("six_winged_echo")
                ? echo(player) : finale(player, event.getHand());
        // Cooldown and item cooldown are set only on success; a failed finale returns FAIL and
        // costs nothing.
        if (success) {
            int ticks = id.equals("six_winged_echo") ? ECHO_TICKS : FINALE_TICKS;
            data(player).m_128356_(key, now(player) + ticks);
            player.m_36335_().m_41524_(event.getItemStack().m_41720_(), ticks);
            burst(player);
        } else event.setCancellationResult(InteractionResult.FAIL);
    }

    private static boolean echo(ServerPlayer player) {
        // Without a crown the layer count and its decay key are cleared; a crowned player keeps
        // them.
        if (!crowned(player)) {
            player.getPersistentData().m_128405_("EternityStarEclipse", 0);
            player.getPersistentData().m_128473_("EternityStarEclipseDecay");
        }
        cleanse(player);
        player.m_21153_(player.m_21233_());
        // Grace of 80 ticks, merged with max like rescue so it cannot shorten an existing window.
        data(player).m_128356_(GRACE_UNTIL, Math.max(data(player).m_128454_(GRACE_UNTIL), now(player) + 80));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 19));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ECHO_TICKS, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, ECHO_TICKS, 2));
        // Source built from the JUDGMENT type with the player as its entity, which lets hurt
        // recognise it.
        DamageSource judgment = new DamageSource(player.m_284548_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(JUDGMENT), player);
        for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(24.0), e -> hostile(player, e))) {
            // Scales with the target: m_21233_ of 300 gives 200 + 105 = 305.
            float amount = 200.0F + target.m_21233_() * 0.35F;
            // Knockback and the effect apply only when m_6469_ reports the hit landed.
            if (target.m_6469_(judgment, amount)) {
                target.m_147240_(2.5, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ECHO_TICKS, 4));
            }
        }
        player.m_5661_(Component.m_237113_("六翼残响——负面尽散，星辉反击！"), true);
        // Echo has no failure path, so its cooldown is always charged.
        return true;
    }

    private static boolean friendly(ServerPlayer player, LivingEntity target) {
        // Tamable animals count as friendly when m_21824_ holds, not only the player's own.
        return player.m_7307_(target) || target instanceof TamableAnimal pet && pet.m_21824_();
    }

    private static boolean ascended(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128471_(ASCENDED);
    }

    private static boolean hostile(ServerPlayer player, LivingEntity target) {
        // 576 is 24 squared, matching the 24-block box in echo; besides Enemy, a plain Mob counts
        // only when m_5448_ is this player.
        return target != player && target.m_6084_() && !(target instanceof Player)
                && !friendly(player, target) && target.m_20280_(player) <= 576.0
                && (target instanceof Enemy || target instanceof Mob mob && mob.m_5448_() == player);
    }

    private static boolean finale(ServerPlayer player, InteractionHand hand) {
        // The item to upgrade is in the hand opposite the one holding the relic.
        ItemStack target = player.m_21120_(hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        String targetId = kind(target);
        // Empty stacks and either relic are refused with a message and no cooldown.
        if (target.m_41619_() || targetId.equals("eternal_finale") || targetId.equals("six_winged_echo")) {
            player.m_5661_(Component.m_237113_("另一只手请拿着要强化的物品。"), true);
            return false;
        }
        if (target.m_41782_() && target.m_41783_().m_128471_(ASCENDED)) {
            player.m_5661_(Component.m_237113_("这件物品已完成终章升华，无需重复强化。"), true);
            return false;
        }
        Enchantment eternity = ForgeRegistries.ENCHANTMENTS.getValue(
                new ResourceLocation("eternity", "eternity"));
        if (eternity == null) {
            player.m_5661_(Component.m_237113_("永恒附魔未就绪，未消耗本次使用。"), true);
            return false;
        }
        // Adds level 1 only when the level is 0, so a stack with a higher level keeps it.
        if (target.getEnchantmentLevel(eternity) == 0) target.m_41663_(eternity, 1);
        if (target.m_41763_()) target.m_41721_(0);
        target.m_41784_().m_128379_("Unbreakable", true);
        target.m_41784_().m_128379_(ASCENDED, true);
        // Runs m_6596_ on the inventory after the stack's tag is changed in place.
        player.m_150109_().m_6596_();
        player.m_5661_(Component.m_237113_("终章升华完成：永恒绑定、永不损坏，并解锁装备属性。"), false);
        return true;
    }

    @SubscribeEvent
    public static void attributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        // Only ascended stacks gain modifiers.
        if (!stack.m_41782_() || !stack.m_41783_().m_128471_(ASCENDED)) return;
        EquipmentSlot slot = event.getSlotType();
        if (stack.m_41720_() instanceof ArmorItem armor) {
            // Armor gets its bonuses only in its own slot from m_40402_, so held armor adds
            // nothing.
            if (slot == armor.m_40402_()) {
                event.addModifier(Attributes.f_22276_, modifier(slot, "health",
                        40.0, AttributeModifier.Operation.ADDITION));
                event.addModifier(Attributes.f_22276_, modifier(slot, "health_scale",
                        0.25, AttributeModifier.Operation.MULTIPLY_BASE));
                event.addModifier(Attributes.f_22284_, modifier(slot, "armor",
                        12.0, AttributeModifier.Operation.ADDITION));
                event.addModifier(Attributes.f_22285_, modifier(slot, "toughness",
                        8.0, AttributeModifier.Operation.ADDITION));
                event.addModifier(Attributes.f_22278_, modifier(slot, "knockback",
                        0.25, AttributeModifier.Operation.ADDITION));
            }
        } else if (slot == EquipmentSlot.MAINHAND) {
            // MULTIPLY_TOTAL 3.0 scales by 4 and 1.0 by 2, matching the +300% and +100% described
            // in the tooltip.
            event.addModifier(Attributes.f_22281_, modifier(slot, "attack",
                    3.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
            event.addModifier(Attributes.f_22283_, modifier(slot, "speed",
                    1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static AttributeModifier modifier(EquipmentSlot slot, String name,
            double value, AttributeModifier.Operation operation) {
        // UUID.nameUUIDFromBytes gives the same UUID for the same slot and name on every call,
        // while pieces in different slots get different UUIDs and stack.
        String key = "eternity.finale." + slot.m_20751_() + "." + name;
        return new AttributeModifier(UUID.nameUUIDFromBytes(
                key.getBytes(StandardCharsets.UTF_8)), key, value, operation);
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        String relic = kind(stack);
        ChatFormatting loreColor = switch (relic) {
            case "star_eclipse_crown" -> ChatFormatting.LIGHT_PURPLE;
            case "six_winged_echo" -> ChatFormatting.AQUA;
            case "eternal_finale" -> ChatFormatting.GOLD;
            default -> null;
        };
        if (loreColor != null) {
            // Lore goes after the first tooltip line, or at index 0 if the list is empty, followed
            // by one blank line.
            int position = Math.min(1, event.getToolTip().size());
            for (int line = 1; line <= 2; line++) {
                event.getToolTip().add(position++, Component.m_237115_(
                        "item.eternity." + relic + ".lore." + line)
                        .m_130944_(loreColor, ChatFormatting.ITALIC));
            }
            event.getToolTip().add(position, Component.m_237119_());
        }
        // Fixed description lines for each relic are appended at the end; other items get none.
        String[] texts = switch (relic) {
            case "star_eclipse_crown" -> new String[]{
                    "毕业遗物 · 携带或佩戴：生命上限 +400%，每秒回血 10% 并净化负面。",
                    "常驻减伤 90%、伤害 ×3；每层星蚀额外减伤 0.5%、增加 0.2 倍伤害。",
                    "十层时减伤 95%、伤害 ×5；单次最终扣血不超过最大生命的 10%。",
                    "致死时满血重生，获得 8 秒庇护与再生 V；冷却 30 秒。",
                    "多顶不叠加；移出全部冠冕后仍沿用原来的清层与叠层冷却。",
                    "减伤、扣血上限与庇护不拦截虚空、指令等绕过无敌的伤害。"};
            case "six_winged_echo" -> new String[]{
                    "毕业遗物 · 不消耗，冷却 8 秒；立即回满生命，净化负面与燃烧。",
                    "获得 4 秒庇护、30 秒伤害吸收 XX（80 点）、8 秒抗性 IV 与速度 III。",
                    "冲击 24 格内敌怪：200 + 目标生命上限 35% 伤害，无固定数值上限。",
                    "穿透护甲、抗性、保护附魔与盾牌，享受冠冕增伤；仍遵守目标特殊机制。",
                    "击退并减速 8 秒；不伤害玩家、队友、驯服动物及未敌对动物。",
                    "有冠冕则保留星蚀，否则清空；庇护不拦截绕过无敌的伤害。"};
            case "eternal_finale" -> new String[]{
                    "毕业遗物 · 不消耗，冷却 1 秒；赋予「永恒」、修满耐久、永不损坏。",
                    "非护甲主手持有：近战攻击伤害 +300%，攻击速度 +100%。",
                    "命中非友方非玩家生物：追加目标生命上限 15% 伤害，并回复自身 5% 生命。",
                    "追击冷却 0.5 秒，仍受防御影响；不由六翼冲击触发。",
                    "每件护甲：+40 生命、+25% 生命、+12 护甲、+8 韧性、+25% 击退抗性。",
                    "护甲需对应部位穿戴；每件只升华一次，旧升华装备自动适用新属性。"};
            default -> new String[0];
        };
        for (String line : texts)
            event.getToolTip().add(Component.m_237113_(line).m_130940_(ChatFormatting.AQUA));
        // Any ascended stack gets two extra lines, with text chosen by whether it is armor.
        if (stack.m_41782_() && stack.m_41783_().m_128471_(ASCENDED)) {
            event.getToolTip().add(Component.m_237113_("终章升华 · 永恒绑定 / 永不损坏")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            event.getToolTip().add(Component.m_237113_(
                    stack.m_41720_() instanceof ArmorItem
                    ? "穿戴时：+40 生命、+25% 生命、+12 护甲、+8 韧性、+25% 击退抗性"
                    : "主手持有：+300% 近战伤害、+100% 攻速；每 0.5 秒可追击目标 15% 最大生命并回血 5%")
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    /**
     * Spawns 48 particles centered 1.0 above m_20186_; used by activate on success and by rescue.
     */
    private static void burst(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 48, 1.2, 0.8, 1.2, 0.08);
    }
}
