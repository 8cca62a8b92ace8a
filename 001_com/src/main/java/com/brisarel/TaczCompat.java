/*
 * Connects TACZ gun events to the mod's Pojun enchantment and gun-soul logic. register installs a
 * gun-item test into GunCompat and subscribes this class's static handlers to the Forge bus. Each
 * handler runs its inner method through EventListenerGuard.run under a label. On a gun hit, the
 * Pojun multiplier, the worn soul's multiplier and the headshot crit scale the bullet's base
 * damage in turn. Server-side shots and kills add counts to the worn soul, and selfTest drives the
 * same paths with a registry gun, a fake player and a vanilla anvil, reporting through
 * EternitySelfTest.
 */
package com.brisarel;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.IGun;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;

/** Bridges the TACZ gun mod's events to Eternity's enchantment logic. */
public final class TaczCompat {

    /**
     * Namespace of the synthetic gun id that selfTest puts on its hurt event.
     */
    public static final String TACZ_MODID = "tacz";

    public static void register() {
        // GunCompat treats any item implementing IGun as a gun from here on, and levelOf relies on
        // that through GunCompat.isGun.
        GunCompat.installGunItemTest(item -> item instanceof IGun);
        // Registering the class object, rather than an instance, subscribes its static
        // @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(TaczCompat.class);
    }

    // ---- Pojun ----

    @SubscribeEvent
    public static void onGunHurt(EntityHurtByGunEvent.Pre event) {
        EventListenerGuard.run("TaczCompat.onGunHurt", () -> onGunHurtInner(event));
    }

    private static void onGunHurtInner(EntityHurtByGunEvent.Pre event) {
        // Only player attackers are handled; any other attacker leaves the damage untouched.
        if (!(event.getAttacker() instanceof Player player)) {
            return;
        }
        if (EternityConfig.get(EternityConfig.POJUN_ENABLED)) {
            int level = levelOf(player);
            if (level > 0) {
                // levelOf takes the highest Pojun level across both hands, so a level-5 gun in the
                // offhand still counts.
                event.setBaseAmount(event.getBaseAmount() * PojunEnchantment.multiplierFor(level));
            }
        }
        // Worn gun soul: scale the bullet's base damage by the soul's multiplier, and
        // apply the headshot crit bonus on a headshot.
        if (EternityConfig.get(EternityConfig.GUN_SOUL_ENABLED) && player instanceof ServerPlayer sp) {
            // The soul lookup needs a ServerPlayer, so on the client only Pojun can apply.
            ItemStack soul = GunSoulEvents.wornSoul(sp);
            if (!soul.m_41619_()) {
                double mult = GunSoulData.damageMultiplier(soul);
                // A neutral multiplier of 1.0 is skipped rather than written back.
                if (mult != 1.0) {
                    event.setBaseAmount((float) (event.getBaseAmount() * mult));
                }
                if (event.isHeadShot()) {
                    // The crit comes from config, with 2.0 as the fallback. All three factors
                    // multiply, so base 10 with a soul multiplier of 1.5 and crit 2.0 becomes 30
                    // before Pojun's factor.
                    float crit = (float) EternityConfig.get(EternityConfig.GUN_SOUL_HEADSHOT_CRIT, 2.0);
                    event.setBaseAmount(event.getBaseAmount() * crit);
                }
            }
        }
    }

    // ---- Gun soul ----

    /** Counts shots fired into the worn soul. */
    @SubscribeEvent
    public static void onGunShoot(GunShootEvent event) {
        EventListenerGuard.run("TaczCompat.onGunShoot", () -> onGunShootInner(event));
    }

    private static void onGunShootInner(GunShootEvent event) {
        // Client-side firings of the event are ignored, so each shot is counted only by the
        // server.
        if (event.getLogicalSide() != LogicalSide.SERVER) return;
        if (!EternityConfig.get(EternityConfig.GUN_SOUL_ENABLED)) return;
        if (!(event.getShooter() instanceof ServerPlayer shooter)) return;
        ItemStack soul = GunSoulEvents.wornSoul(shooter);
        // Without a worn soul the shot is dropped and not stored anywhere.
        if (!soul.m_41619_()) GunSoulData.addShot(soul);
    }

    /** Counts gun-kills (and the headshot bonus) into the soul. */
    @SubscribeEvent
    public static void onGunKill(EntityKillByGunEvent event) {
        EventListenerGuard.run("TaczCompat.onGunKill", () -> onGunKillInner(event));
    }

    private static void onGunKillInner(EntityKillByGunEvent event) {
        if (event.getLogicalSide() != LogicalSide.SERVER) return;
        if (!EternityConfig.get(EternityConfig.GUN_SOUL_ENABLED)) return;
        if (!(event.getAttacker() instanceof ServerPlayer shooter)) return;
        ItemStack soul = GunSoulEvents.wornSoul(shooter);
        if (soul.m_41619_()) return;
        GunSoulData.addKill(soul);
        // A headshot kill therefore adds two kills in total.
        if (event.isHeadShot()) GunSoulData.addKill(soul); // one extra for the headshot
    }

    public static int levelOf(Player player) {
        int level = 0;
        // Non-gun stacks are skipped; with no gun in either hand the result is 0.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (GunCompat.isGun(stack)) {
                level = Math.max(level, EternityHelper.pojunLevel(stack));
            }
        }
        return level;
    }

    private TaczCompat() {}

    // =========================================================================
    // Pojun self-test against a real TACZ gun: the multiplication of a bullet's damage,
    // and applying a book through the *vanilla* anvil (no screen needed).
    // =========================================================================
    public static void selfTest(MinecraftServer server) {
        // A failed check is reported, and the remaining checks still run.
        EternitySelfTest.check("pojun: TACZ is loaded and the gun item test is installed",
                GunCompat.isGunModLoaded());

        Item gunItem = null;
        for (Map.Entry<ResourceKey<Item>, Item> entry : ForgeRegistries.ITEMS.getEntries()) {
            // The first IGun found in registry iteration order is used for every later check.
            if (entry.getValue() instanceof IGun) { gunItem = entry.getValue(); break; }
        }
        if (gunItem == null) {
            // Without a gun nothing later can run, so the test stops here.
            EternitySelfTest.fail("pojun: no TACZ gun item found in the item registry");
            return;
        }
        final Item foundGun = gunItem;
        EternitySelfTest.check("pojun: found a TACZ gun item = "
                        + ForgeRegistries.ITEMS.getKey(foundGun),
                GunCompat.isGunItem(foundGun));

        Enchantment pojun = ModEnchantments.POJUN.get();
        EternitySelfTest.check("pojun: can enchant a TACZ gun", pojun.m_6081_(new ItemStack(foundGun)));
        EternitySelfTest.check("pojun: cannot enchant a diamond sword",
                !pojun.m_6081_(new ItemStack(Items.f_42388_)));

        // —— multiplier: fire a synthetic hurt event at a given pojun level. ——
        ServerLevel level = server.m_129783_();
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        ItemStack gun = new ItemStack(foundGun);
        // Levels 0, 1 and 5 are each expected to yield 10.0 × multiplierFor(level). The same stack
        // is re-enchanted and put back in the main hand each round.
        for (int lv : new int[]{ 0, 1, 5 }) {
            if (lv > 0) EternityHelper.setEnchantmentLevel(gun, pojun, lv);
            else gun.m_41751_(null);
            player.m_21008_(InteractionHand.MAIN_HAND, gun);
            ResourceLocation id =
                    new ResourceLocation(TACZ_MODID, "selftest_gun");
            // Base amount 10.0, no headshot, server side; the fake player is both attacker and
            // target, so onGunHurt sees a Player.
            EntityHurtByGunEvent.Pre event = new EntityHurtByGunEvent.Pre(
                    gun == null ? player : player, player, player, id, id,
                    10.0F, null, false, 1.0F, LogicalSide.SERVER);
            // Posting runs the subscribed handlers, onGunHurt among them, before returning, so the
            // base amount can be read straight after.
            MinecraftForge.EVENT_BUS.post(event);
            float expected = 10.0F * PojunEnchantment.multiplierFor(lv);
            EternitySelfTest.check(
                    "pojun: level " + lv + " gun hit 10.0 -> " + event.getBaseAmount()
                            + " (expected " + expected + ")",
                    Math.abs(event.getBaseAmount() - expected) < 0.001F);
        }
        // The main hand is emptied so the enchanted test gun does not stay on the shared fake
        // player.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // —— apply via the vanilla anvil (no screen needed). ——
        try {
            // No screen is opened; the menu is built on the fake player's inventory only to
            // compute a result.
            AnvilMenu menu = new AnvilMenu(1, player.m_150109_());
            menu.m_38853_(0).m_5852_(new ItemStack(foundGun));
            ItemStack book = new ItemStack(Items.f_42690_);
            EnchantedBookItem.m_41153_(book, new EnchantmentInstance(pojun, 3));
            menu.m_38853_(1).m_5852_(book);
            // The check expects the result stack to carry Pojun at the book's level of 3.
            ItemStack out = menu.m_38853_(2).m_7993_();
            EternitySelfTest.check("pojun: the vanilla anvil applies the book to a gun"
                            + " (result = " + (out.m_41619_() ? "<empty>" : "level " + EternityHelper.pojunLevel(out)) + ")",
                    EternityHelper.pojunLevel(out) == 3);
        } catch (Throwable t) {
            // Any throwable becomes a reported failure, so the rest of the self-test run is not
            // aborted.
            EternitySelfTest.fail("pojun: anvil test threw " + t);
        }
    }
}
