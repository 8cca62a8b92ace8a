/*
 * Runs a player's life with the companion after liberation. It registers a numbered keepsake item
 * and keeps per-player state in a "Life" compound inside the FinalDeparture record, and login,
 * death, drop, respawn and tick events drive that state. ensureGift creates the keepsake once,
 * keepGift holds it back from death drops and restoreGift hands it back. Using the keepsake either
 * summons the companion or toggles a trip to and from the VoidEnding dimension. Each change to the
 * record is followed by FinalDeparture.dirty. The tick handler also activates the player, catches
 * falls in the void and paces random chat, gift and friend lines.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class LiberatedLife {
    public static void initialize() { KEEPSAKE.getId(); }
    static final RegistryObject<Item> KEEPSAKE = GeneratedMod.ITEMS.register("numbered_keepsake", () -> new Item(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)) {
        // The "Number" tag becomes the display name only when it is exactly ten digits; any other
        // value, or a missing tag, shows a fixed placeholder title.
        @Override public Component m_7626_(ItemStack stack) { String n = stack.m_41784_().m_128461_("Number"); return ModText.component(n.matches("[0-9]{10}") ? n : "尚未回应的编号信物"); }
        @Override public void m_7373_(ItemStack stack, Level level, List<Component> tips, TooltipFlag flag) { tips.add(ModText.component("Netsha的专属编号 · 一百亿种可能中的她")); tips.add(ModText.component("右键：前往虚空；在虚空再次右键：返回")); tips.add(ModText.component("潜行右键：将你的Netsha召回身边")); }
        // Works only on the server, from the main hand, for a player who has finished the
        // departure and owns this stack. Sneaking summons the companion; otherwise visit toggles
        // the void trip, and either way a 40-tick cooldown follows.
        @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { ItemStack stack = player.m_21120_(hand); if (player instanceof ServerPlayer p && hand == InteractionHand.MAIN_HAND) { if (!FinalDeparture.done(p) || !owned(stack, p)) { p.m_5661_(ModText.component("这枚信物只回应与她完成解放的主人。"), true); return InteractionResultHolder.m_19100_(stack); } if (p.m_6144_()) LiberatedCompanion.summon(p, true); else visit(p); p.m_36335_().m_41524_(this, 40); } return InteractionResultHolder.m_19092_(stack, level.f_46443_); }
    });
    /**
     * Returns true only if at least one player is online and every online player has finished the
     * departure, so an empty server gives false.
     */
    static boolean worldAtPeace(MinecraftServer server) { List<ServerPlayer> players = server.m_6846_().m_11314_(); return !players.isEmpty() && players.stream().allMatch(FinalDeparture::done); }
    /**
     * Creates the "Life" compound on first access and marks the record dirty, so callers can
     * always write into the returned tag.
     */
    static CompoundTag data(ServerPlayer p) { CompoundTag root = FinalDeparture.record(p); if (!root.m_128441_("Life")) { root.m_128365_("Life", new CompoundTag()); FinalDeparture.dirty(p); } return root.m_128469_("Life"); }
    /**
     * A stack counts as owned only if it is the keepsake item and has a tag holding an "Owner"
     * UUID equal to this player's UUID.
     */
    static boolean owned(ItemStack stack, ServerPlayer p) { return stack.m_150930_(KEEPSAKE.get()) && stack.m_41782_() && stack.m_41783_().m_128403_("Owner") && stack.m_41783_().m_128342_("Owner").equals(p.m_20148_()); }
    static String line(ServerPlayer p, String[] lines) { return lines[p.m_217043_().m_188503_(lines.length)]; }
    /**
     * Lines are dropped once FarewellBloom is finished or while the player has no identity number,
     * and each line is prefixed with that number.
     */
    static void say(ServerPlayer p, String text, boolean panel) { if (FarewellBloom.finished(p)) return; String n = FinaleMemory.identity(p); if (n == null) return; p.m_213846_(ModText.component("Netsha · " + n + "：" + text)); }
    /**
     * Gives the keepsake at most once, recorded as GiftGiven. If an owned keepsake is already in
     * the inventory, only the flag is set. A new keepsake gets the identity number and owner UUID.
     * The flag is set only if adding it to the inventory or dropping it succeeds, so a failed
     * attempt is retried on the next call.
     */
    static void ensureGift(ServerPlayer p) {
        if (!FinalDeparture.done(p) || FarewellBloom.finished(p)) return; CompoundTag d = data(p); if (d.m_128471_("GiftGiven")) return;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (owned(p.m_150109_().m_8020_(i), p)) { d.m_128379_("GiftGiven", true); FinalDeparture.dirty(p); return; }
        String number = FinaleMemory.identity(p); if (number == null) return; ItemStack gift = new ItemStack(KEEPSAKE.get()); gift.m_41784_().m_128359_("Number", number); gift.m_41784_().m_128362_("Owner", p.m_20148_());
        if (p.m_150109_().m_36054_(gift) || drop(p, gift)) { d.m_128379_("GiftGiven", true); FinalDeparture.dirty(p); }
    }
    /**
     * An empty stack counts as delivered. Otherwise a copy is spawned 0.6 above the player with
     * the player's UUID attached, and the result is whether the level accepted the entity.
     */
    private static boolean drop(ServerPlayer p, ItemStack stack) { if (stack.m_41619_()) return true; ItemEntity e = new ItemEntity(p.m_284548_(), p.m_20185_(), p.m_20186_() + 0.6D, p.m_20189_(), stack.m_41777_()); e.m_266426_(p.m_20148_()); e.m_32060_(); return p.m_284548_().m_7967_(e); }
    /**
     * Toggles between the void and a saved return point. On the way in, the current dimension and
     * coordinates are stored before teleporting, and nothing happens if the void level is not
     * loaded. On the way back, a return dimension that is missing, fails to parse or is the void
     * falls back to the overworld, and missing coordinates fall back to that level's spawn point.
     */
    private static void visit(ServerPlayer p) {
        if (p.m_20159_()) p.m_8127_();
        CompoundTag d = data(p);
        if (!p.m_9236_().m_46472_().equals(VoidEnding.DIMENSION)) {
            ServerLevel target = p.f_8924_.m_129880_(VoidEnding.DIMENSION); if (target == null) return;
            d.m_128359_("ReturnDimension", p.m_9236_().m_46472_().m_135782_().toString()); d.m_128347_("ReturnX", p.m_20185_()); d.m_128347_("ReturnY", p.m_20186_()); d.m_128347_("ReturnZ", p.m_20189_()); FinalDeparture.dirty(p);
            // Fall distance and motion are cleared after the teleport, and the companion is
            // brought along without the sneak-summon flag.
            Vec3 v = VoidSanctuary.arrival(target, p); p.m_8999_(target, v.f_82479_, v.f_82480_, v.f_82481_, p.m_146908_(), 0.0F); p.m_183634_(); p.m_20256_(Vec3.f_82478_); LiberatedCompanion.summon(p, false);
        } else {
            ServerLevel target = null; ResourceLocation id = ResourceLocation.m_135820_(d.m_128461_("ReturnDimension")); if (id != null) target = p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id)); if (target == null || target.m_46472_().equals(VoidEnding.DIMENSION)) target = p.f_8924_.m_129783_();
            Vec3 desired = d.m_128441_("ReturnX") ? new Vec3(d.m_128459_("ReturnX"), d.m_128459_("ReturnY"), d.m_128459_("ReturnZ")) : Vec3.m_82539_(target.m_220360_()); Vec3 safe = LiberatedCompanion.safe(target, desired, p);
            // If LiberatedCompanion.safe finds no free spot, the player stays in the void with the
            // saved return point kept and is told to summon the companion or try later.
            if (safe == null) { p.m_5661_(ModText.component("原来的落脚处被挡住了。请潜行右键召来Netsha，或换个时机再试。"), true); return; } p.m_8999_(target, safe.f_82479_, safe.f_82480_, safe.f_82481_, p.m_146908_(), 0.0F); p.m_183634_(); p.m_20256_(Vec3.f_82478_);
        }
    }
    /**
     * Marks the player Active, ensures the keepsake, tells the client the player is liberated,
     * greets with an ENTER line and sets the first chat time.
     */
    private static void welcome(ServerPlayer p) { if (!FinalDeparture.done(p)) return; CompoundTag d = data(p); d.m_128379_("Active", true); FinalDeparture.dirty(p); ensureGift(p); LiberatedNetwork.sync(p, true); say(p, line(p, LiberatedDialogue.ENTER), false); schedule(p); }
    /**
     * Next chat is 2400 plus 0 to 3600 ticks after the overworld's game time. For example, at time
     * 10000 a roll of 1200 gives 13600.
     */
    private static void schedule(ServerPlayer p) { data(p).m_128356_("NextChat", p.f_8924_.m_129783_().m_46467_() + 2400L + p.m_217043_().m_188503_(3601)); FinalDeparture.dirty(p); }
    /**
     * Runs at lowest priority. Only a player with an identity number is welcomed, but the
     * liberated flag is always synced, as false for players who are not done.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void login(PlayerEvent.PlayerLoggedInEvent event) { if (event.getEntity() instanceof ServerPlayer p) { String number = FinaleMemory.identity(p); if (number != null) welcome(p); LiberatedNetwork.sync(p, FinalDeparture.done(p)); } }
    /**
     * Death and respawn both set Grace to 1200 ticks ahead, which holds back random chat in tick.
     */
    @SubscribeEvent public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer p && FinalDeparture.done(p)) { say(p, line(p, LiberatedDialogue.DEATH), false); data(p).m_128356_("Grace", p.f_8924_.m_129783_().m_46467_() + 1200L); FinalDeparture.dirty(p); } }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) { if (event.getEntity() instanceof ServerPlayer p && FinalDeparture.done(p)) { LiberatedNetwork.sync(p, true); data(p).m_128356_("Grace", p.f_8924_.m_129783_().m_46467_() + 1200L); restoreGift(p); FinalDeparture.dirty(p); } }
    /**
     * Runs at highest priority and pulls owned keepsakes and owned FarewellBloom seeds out of the
     * death drops, saving them as the "Kept" list. This list replaces any earlier one.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void keepGift(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !FinalDeparture.done(p)) return; ListTag keep = new ListTag();
        event.getDrops().removeIf(item -> { if (owned(item.m_32055_(), p) || FarewellBloom.ownedSeed(item.m_32055_(), p)) { keep.add(item.m_32055_().m_41739_(new CompoundTag())); return true; } return false; });
        if (!keep.isEmpty()) { data(p).m_128365_("Kept", keep); FinalDeparture.dirty(p); }
    }
    /**
     * Each kept stack is re-added to the inventory or dropped at the player. Only stacks that
     * neither path accepts are written back, and the key is removed once nothing is left.
     */
    private static void restoreGift(ServerPlayer p) { ListTag keep = data(p).m_128437_("Kept", 10); ListTag left = new ListTag(); for (Tag tag : keep) { ItemStack stack = ItemStack.m_41712_((CompoundTag) tag); if (!p.m_150109_().m_36054_(stack) && !drop(p, stack)) left.add(stack.m_41739_(new CompoundTag())); } if (left.isEmpty()) data(p).m_128473_("Kept"); else data(p).m_128365_("Kept", left); }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        // Work runs at the end phase, once every 20 ticks, and only for a living player who has
        // finished the departure.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p) || !p.m_6084_() || p.f_19797_ % 20 != 0 || !FinalDeparture.done(p)) return;
        CompoundTag d = data(p); long now = p.f_8924_.m_129783_().m_46467_(); if (!d.m_128471_("Active")) { d.m_128379_("Active", true); welcome(p); FinalDeparture.dirty(p); }
        ensureGift(p); if (d.m_128441_("Kept")) { restoreGift(p); FinalDeparture.dirty(p); }
        // A player below y 10 in the void is moved to 0.5, 64, 0.5 in the same level, with fall
        // distance reset.
        if (p.m_9236_().m_46472_().equals(VoidEnding.DIMENSION) && p.m_20186_() < 10.0D) { p.m_8999_(p.m_284548_(), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F); p.m_183634_(); }
        // Since only every 20th tick gets this far, this resends the liberated flag every 100
        // ticks.
        if (p.f_19797_ % 100 == 0) LiberatedNetwork.sync(p, true);
        if (FarewellBloom.finished(p)) return;
        // Chat waits for both NextChat and Grace and skips spectators. schedule runs before the
        // checks that follow, so a chat blocked below still uses up this slot.
        LiberatedCompanion.follow(p); if (now < d.m_128454_("NextChat") || now < d.m_128454_("Grace") || p.m_5833_()) return; schedule(p);
        // No line is spoken while another menu is open, or within 200 ticks of the last recorded
        // hit by an attacker.
        if (p.f_36096_ != p.f_36095_ || (p.m_21188_() != null && p.f_19797_ - p.m_21213_() < 200)) return;
        // Roll 0-9: 0-2 gives a SeedPersonality daily line and 3-4 a CHAT line. 5-6 gives a gift,
        // with a GIFT line only if CompanionGifts.give succeeds, and 7-9 a FRIEND line.
        int mode = p.m_217043_().m_188503_(10);
        if (mode < 5) say(p, mode < 3 ? SeedPersonality.daily(p) : line(p, LiberatedDialogue.CHAT), false);
        else if (mode < 7) { if (CompanionGifts.give(p)) say(p, line(p, LiberatedDialogue.GIFT), false); }
        else say(p, line(p, LiberatedDialogue.FRIEND), false);
    }
    private LiberatedLife() {}
}
