/*
 * Builds and guards two chest sites in the VoidEnding dimension, the vault at VAULT and the hut
 * whose chest sits one block above HUT, and opens their menus. prepare places the structures,
 * their chests and the paths to them, keeping its progress in the shared FinalDeparture state tag
 * so it can resume across retries. The click, password, protect and explosions handlers then rely
 * on special() and at() to recognise those exact chest positions. They block breaking and
 * explosion damage there and hand out a book or the relic through a 27-slot menu.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class FinaleStructures {
    /**
     * The vault chest is placed on this exact position, so special() and at() compare against it
     * directly.
     */
    static final BlockPos VAULT = new BlockPos(-72, 64, 64);
    static final BlockPos HUT = new BlockPos(48, 64, -64);

    static BlockPos hutChest() {
        return HUT.m_7918_(0, 1, 0);
    }

    static void prepare(ServerLevel level) {
        // GalleryVersion, GalleryRetryNext, GalleryLegacyHut, GalleryHutReady and GalleryRoutes
        // all live in this shared tag, which lets an unfinished setup resume after a retry or a
        // restart.
        FinalDeparture.State state = FinalDeparture.state(level.m_7654_());
        if (state.tag.m_128451_("GalleryVersion") >= 2) {
            return;
        }
        long now = level.m_46467_();
        // Retry at most once every 1200 ticks until the gallery is complete.
        if (now < state.tag.m_128454_("GalleryRetryNext")) {
            return;
        }
        // The next retry time is written and marked dirty before any building, so an attempt that
        // returns early still waits 1200 ticks.
        state.tag.m_128356_("GalleryRetryNext", now + 1200L);
        state.m_77762_();
        // Structures is set once the vault has been built, and its presence selects the branch
        // below that only reloads and adds exhibits.
        boolean legacy = state.tag.m_128471_("Structures");
        // GalleryLegacyHut is recorded only once, capturing whether HutRoll was already set before
        // the next line forces it to true.
        if (!state.tag.m_128441_("GalleryLegacyHut")) {
            state.tag.m_128379_("GalleryLegacyHut", legacy && state.tag.m_128471_("HutRoll"));
        }
        boolean hadHut = state.tag.m_128471_("GalleryLegacyHut");
        state.tag.m_128379_("HutRoll", true);
        if (!legacy) {
            // If the vault footprint is occupied, the method stops here with no routes and no
            // version, so the whole attempt repeats on the next retry.
            if (!emptySite(level, VAULT, 6)) {
                return;
            }
            ArchiveGallery.build(level, VAULT, 6);
            chest(level, VAULT, "她藏起的出口");
            state.tag.m_128379_("Structures", true);
        } else {
            loadSite(level, VAULT, 6);
            ArchiveGallery.addExhibits(level, VAULT, 6);
        }
        loadSite(level, HUT, 4);
        boolean hutReady = state.tag.m_128471_("GalleryHutReady");
        // The hut is built if its site is clear. Otherwise, an earlier hut is reused only if its
        // chest block entity still exists, and then only exhibits are added.
        if (!hutReady && emptySite(level, HUT, 4)) {
            ArchiveGallery.build(level, HUT, 4);
            level.m_7731_(HUT, Blocks.f_50283_.m_49966_(), 3);
            chest(level, hutChest(), "永远的缺页");
            hutReady = true;
        } else if (!hutReady && legacy && hadHut && level.m_7702_(hutChest()) instanceof ChestBlockEntity) {
            ArchiveGallery.addExhibits(level, HUT, 4);
            hutReady = true;
        }
        state.tag.m_128379_("GalleryHutReady", hutReady);
        if (!state.tag.m_128471_("GalleryRoutes")) {
            // Two paths are laid from the origin: one to the vault's south side and one around to
            // the hut's north side. The flag ensures they are paved only once.
            route(level, new BlockPos(0, 63, 0), new BlockPos(-72, 63, 54));
            route(level, new BlockPos(-72, 63, 54), new BlockPos(-72, 63, 58));
            route(level, new BlockPos(0, 63, 0), new BlockPos(40, 63, -72));
            route(level, new BlockPos(40, 63, -72), new BlockPos(48, 63, -72));
            route(level, new BlockPos(48, 63, -72), new BlockPos(48, 63, -69));
            state.tag.m_128379_("GalleryRoutes", true);
        }
        // The version is only raised once the hut is ready. Until then, later calls retry and, on
        // the legacy branch, call addExhibits for the vault again.
        if (hutReady) {
            state.tag.m_128405_("GalleryVersion", 2);
        }
        state.m_77762_();
    }

    private static void loadSite(ServerLevel level, BlockPos base, int radius) {
        // Block coordinates are turned into chunk coordinates with >>4, which floors negative
        // values. For VAULT with radius 6, x from -78 to -66 gives chunk -5 and z from 58 to 70
        // gives chunks 3 to 4.
        for (int cx = (base.m_123341_() - radius) >> 4; cx <= (base.m_123341_() + radius) >> 4; cx++) {
            for (int cz = (base.m_123343_() - radius) >> 4; cz <= (base.m_123343_() + radius) >> 4; cz++) {
                level.m_6325_(cx, cz);
            }
        }
    }

    /**
     * A site counts as empty only if every column in the (2r+1)² footprint passes all checks. For
     * radius 6 that is 13×13 columns.
     */
    private static boolean emptySite(ServerLevel level, BlockPos base, int radius) {
        loadSite(level, base, radius);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos floor = base.m_7918_(x, -1, z);
                // A floor block outside the world border rejects the whole site.
                if (!level.m_6857_().m_61937_(floor)) {
                    return false;
                }
                BlockState ground = level.m_8055_(floor);
                // The ground under each column must be air or the dimension's floor block and must
                // have no block entity.
                if ((!ground.m_60795_() && !ground.m_60713_(VoidEnding.FLOOR.get())) || level.m_7702_(floor) != null) {
                    return false;
                }
                // Six blocks, base height through base+5, must be air in every column.
                for (int y = 0; y <= 5; y++) {
                    if (!level.m_8055_(base.m_7918_(x, y, z)).m_60795_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // Paves a straight path at y=63, with a different block every fourth step.
    private static void route(ServerLevel level, BlockPos from, BlockPos to) {
        // The step count is the larger of the x and z distances, so a diagonal leg still moves one
        // block per step along its longer axis.
        int steps = Math.max(Math.abs(to.m_123341_() - from.m_123341_()), Math.abs(to.m_123343_() - from.m_123343_()));
        for (int step = 0; step <= steps; step++) {
            // Positions are interpolated with integer division. For example, from (0,0) to
            // (-72,54) with 72 steps, step 36 gives x=-36, z=27.
            BlockPos pos = new BlockPos(from.m_123341_() + (to.m_123341_() - from.m_123341_()) * step / steps, 63,
                    from.m_123343_() + (to.m_123343_() - from.m_123343_()) * step / steps);
            level.m_46865_(pos);
            BlockState ground = level.m_8055_(pos);
            // A block is paved only where the ground is air or floor, has no block entity and has
            // two air blocks above it, so existing builds are left untouched.
            if ((ground.m_60795_() || ground.m_60713_(VoidEnding.FLOOR.get()))
                    && level.m_7702_(pos) == null && level.m_8055_(pos.m_7494_()).m_60795_()
                    && level.m_8055_(pos.m_6630_(2)).m_60795_()) {
                level.m_7731_(pos, (step % 4 == 0 ? Blocks.f_50386_ : Blocks.f_50472_).m_49966_(), 3);
            }
        }
    }

    private static void chest(ServerLevel level, BlockPos pos, String name) {
        // Nothing is placed unless the spot is air, so an existing chest or other block is never
        // replaced.
        if (!level.m_8055_(pos).m_60795_()) {
            return;
        }
        level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
        if (level.m_7702_(pos) instanceof ChestBlockEntity chestEntity) {
            chestEntity.m_58638_(ModText.component(name));
            chestEntity.m_6596_();
        }
    }

    /**
     * Used for the menu validity checks. The player must be alive, not a spectator, in the
     * VoidEnding dimension, with a chest at pos, and within 8 blocks of its centre, since the
     * squared distance must be at most 64.
     */
    static boolean at(ServerPlayer player, BlockPos pos) {
        return player.m_6084_() && !player.m_5833_() && player.m_284548_().m_7702_(pos) instanceof ChestBlockEntity
                && player.m_9236_().m_46472_().equals(VoidEnding.DIMENSION)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }

    static boolean special(Level level, BlockPos pos) {
        // Only the two chest positions, and only in the VoidEnding dimension, are treated as
        // protected.
        return level.m_46472_().equals(VoidEnding.DIMENSION) && (pos.equals(VAULT) || pos.equals(hutChest()));
    }

    /**
     * HIGHEST priority cancels the normal chest use before other listeners see the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void click(PlayerInteractEvent.RightClickBlock event) {
        boolean vault = special(event.getLevel(), event.getPos());
        boolean gear = event.getLevel().m_46472_().equals(RealmTravel.BOSS)
                && event.getEntity() instanceof ServerPlayer sp
                && (FinalDeparture.fighting(sp) || HiddenEncounter.locked(sp))
                && event.getPos().equals(HiddenEncounter.cachePos(sp.m_284548_()));
        if (!vault && !gear) {
            return;
        }
        // Cancelling happens before the hand check, so off-hand clicks are also blocked but do
        // nothing further.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (gear) {
            if (FinalDeparture.fighting(player)) {
                FinalDeparture.openEquipment(player);
            } else {
                HiddenEquipment.open(player);
            }
            return;
        }
        if (!VoidEnding.bound(player) || FinaleMemory.done(player)) {
            player.m_5661_(ModText.component("这段记忆尚未回应你。"), true);
            return;
        }
        if (event.getPos().equals(hutChest())) {
            // The book is given only if HutRoll has been set, which prepare does on every run that
            // gets past the retry wait.
            if (!FinalDeparture.state(player.f_8924_).tag.m_128471_("HutRoll")) {
                return;
            }
            String fragment = FinaleMemory.fragments(player, FinalDeparture.state(player.f_8924_).tag.m_128461_("World"));
            if (fragment == null) {
                return;
            }
            // Title, author, resolved and pages are written straight into the item tag, and each
            // page is stored as a serialized text component string.
            ItemStack book = new ItemStack(Items.f_42615_);
            CompoundTag bookTag = book.m_41784_();
            bookTag.m_128359_("title", "Missing Pages of Forever");
            bookTag.m_128359_("author", "Netsha");
            bookTag.m_128379_("resolved", true);
            book.m_41714_(ModText.component("永远的缺页"));
            ListTag pages = new ListTag();
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(ModText.component(
                    """
                    离别密码，共十位。

                    本世界残页：
                    """ + fragment + """

                    按位序拼合；剩余位置藏在其他存档。这是属于你的Netsha的十位数字编号。旧版纸条仍兼容。"""))));
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(ModText.component(
                    "已经收集的记忆\n\n" + FinaleMemory.journal(player)))));
            bookTag.m_128365_("pages", pages);
            SimpleContainer inventory = new SimpleContainer(27);
            // Slot 13 is the middle slot of the 3×9 container.
            inventory.m_6836_(13, book);
            // The menu stays valid only while at() holds for the hut chest.
            player.m_5893_(new SimpleMenuProvider((id, inv, who) -> new DepartureChestMenu(id, inv, inventory, () -> at(player, hutChest())),
                    ModText.component("永远的缺页")));
        } else if (FinalDeparture.record(player).m_128471_("Unlocked")) {
            openRelic(player);
        } else {
            // Players who have not yet unlocked the vault get a network message here instead of
            // the relic.
            NightmareNetwork.send(player, 16, 1, 0, "十位字符，散落在不同存档。按残页位序拼合。");
        }
    }

    static void password(ServerPlayer p, String code) {
        if (!at(p, VAULT) || !VoidEnding.bound(p) || FinaleMemory.done(p)) {
            return;
        }
        CompoundTag data = FinalDeparture.record(p);
        long now = p.f_8924_.m_129783_().m_46467_();
        // PasswordNext is saved and marked dirty before the code is checked, so every guess, right
        // or wrong, waits 40 ticks before the next.
        if (now < data.m_128454_("PasswordNext")) {
            return;
        }
        data.m_128356_("PasswordNext", now + 40L);
        FinalDeparture.dirty(p);
        if (FinaleMemory.matches(p, code)) {
            data.m_128379_("Unlocked", true);
            FinalDeparture.dirty(p);
            openRelic(p);
        } else {
            p.m_213846_(ModText.component("锁没有回应。请集齐十位残页，并检查十位编号的位序（旧版密码仍需大写）。"));
        }
    }

    private static void openRelic(ServerPlayer p) {
        CompoundTag data = FinalDeparture.record(p);
        // Players at Stage 3 or higher receive nothing more from the vault.
        if (data.m_128451_("Stage") >= 3) {
            return;
        }
        // The inventory is scanned for a relic whose Owner UUID matches this player. If one is
        // found, a reminder is shown instead of a second copy.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            if (p.m_150109_().m_8020_(i).m_150930_(FinalDeparture.RELIC.get())
                    && p.m_150109_().m_8020_(i).m_41782_()
                    && p.m_150109_().m_8020_(i).m_41783_().m_128403_("Owner")
                    && p.m_150109_().m_8020_(i).m_41783_().m_128342_("Owner").equals(p.m_20148_())) {
                p.m_213846_(ModText.component("离别之物已在你的背包中。拿在主手，右键三次。"));
                return;
            }
        }
        SimpleContainer inventory = new SimpleContainer(27);
        ItemStack relic = new ItemStack(FinalDeparture.RELIC.get());
        // Each new relic is tagged with the receiving player's UUID, which the scan above compares
        // against.
        relic.m_41784_().m_128362_("Owner", p.m_20148_());
        inventory.m_6836_(13, relic);
        p.m_5893_(new SimpleMenuProvider((id, inv, who) -> new DepartureChestMenu(id, inv, inventory, () -> at(p, VAULT)),
                ModText.component("她藏起的出口")));
    }

    @SubscribeEvent
    public static void protect(BlockEvent.BreakEvent e) {
        // Breaking is cancelled at either special chest. During a fight, the player's cache
        // position is also protected.
        if (special(e.getPlayer().m_9236_(), e.getPos())
                || e.getPlayer() instanceof ServerPlayer p
                && FinalDeparture.fighting(p) && e.getPos().equals(HiddenEncounter.cachePos(p.m_284548_()))) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void explosions(ExplosionEvent.Detonate e) {
        if (e.getLevel().m_46472_().equals(VoidEnding.DIMENSION)) {
            // The special positions are dropped from the explosion's block list, so blasts in this
            // dimension leave both chests intact.
            e.getAffectedBlocks().removeIf(p -> special(e.getLevel(), p));
        }
    }

    /**
     * Only the static members are used, so no instance is ever created.
     */
    private FinaleStructures() {
    }
}
