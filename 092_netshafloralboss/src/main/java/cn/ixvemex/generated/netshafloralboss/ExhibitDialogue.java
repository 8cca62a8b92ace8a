package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Clicking a gallery exhibit in the void dimension shows alternating Netsha lines, at most one per 40 ticks. */
@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class ExhibitDialogue {
    @SubscribeEvent public static void click(PlayerInteractEvent.EntityInteract event) {
        handle(event, event.getTarget());
    }

    @SubscribeEvent public static void clickSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        handle(event, event.getTarget());
    }

    private static void handle(PlayerInteractEvent event, Entity target) {
        // The squared-distance limit of 64 means the player must be within 8 blocks.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(target instanceof ItemFrame frame)
                || !player.m_9236_().m_46472_().equals(VoidEnding.DIMENSION)
                || !player.m_6084_() || player.m_5833_()
                || player.m_20280_(frame) > 64.0 || FarewellBloom.finished(player)) return;
        String id = identify(frame);
        if (id == null) return;
        // Cancelling before the hand check means the off-hand event is swallowed too, but only the
        // main hand produces a line.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        CompoundTag record = FinalDeparture.record(player);
        if (!record.m_128441_("ExhibitDialogue")) record.m_128365_("ExhibitDialogue", new CompoundTag());
        // Time comes from the overworld's game time, so the cooldown runs on one clock whatever
        // dimension the player is in.
        long now = player.f_8924_.m_129783_().m_46467_();
        CompoundTag data = record.m_128469_("ExhibitDialogue");
        int line = claim(data, id, now);
        if (line < 0) return;
        FinalDeparture.dirty(player);
        String phase = FinalDeparture.done(player) ? "free" : "bound";
        player.m_213846_(Component.m_237113_("Netsha: ")
                .m_7220_(Component.m_237115_("dialogue.netsha.exhibit." + id + "." + phase + "." + line)));
    }

    static int claim(CompoundTag data, String id, long now) {
        if (!valid(id)) return -1;
        long previous = data.m_128454_("Last");
        // The gap is shared by all exhibits, and a clock that went backwards skips it. With Last =
        // 100, a click at 139 is refused and a click at 140 claims.
        if (data.m_128441_("Last") && now >= previous && now - previous < 40L) return -1;
        data.m_128356_("Last", now);
        int line = Math.floorMod(data.m_128451_(id), 2);
        data.m_128405_(id, (line + 1) % 2);
        return line;
    }

    static boolean valid(String id) {
        return "echo".equals(id) || "shell".equals(id) || "amethyst".equals(id);
    }

    static String identify(ItemFrame frame) {
        String actual = frame.m_31822_().m_150930_(Items.f_220224_) ? "echo"
                : frame.m_31822_().m_150930_(Items.f_42715_) ? "shell"
                : frame.m_31822_().m_150930_(Items.f_151049_) ? "amethyst" : null;
        if (actual == null) return null;
        String marked = ArchiveGallery.exhibitId(frame);
        if (actual.equals(marked)) return actual;
        // Unmarked frames are accepted only as north-facing glow frames at a fixed slot. Echo,
        // shell and amethyst sit at x offsets -2, 0 and 2.
        if (!(frame instanceof GlowItemFrame) || frame.m_6350_() != Direction.NORTH) return null;
        int x = actual.equals("echo") ? -2 : actual.equals("shell") ? 0 : 2;
        BlockPos pos = frame.m_31748_();
        if (!legacySlot(pos, x)) return null;
        // Fixed and Invulnerable are read from the frame's full saved data. Only when both are set
        // does the frame get the exhibit marker and id in its persistent data.
        CompoundTag saved = frame.m_20240_(new CompoundTag());
        if (!saved.m_128471_("Fixed") || !saved.m_128471_("Invulnerable")) return null;
        frame.getPersistentData().m_128379_("NetshaExhibit", true);
        frame.getPersistentData().m_128359_("ExhibitId", actual);
        return actual;
    }

    static boolean legacySlot(BlockPos pos, int x) {
        return pos.equals(FinaleStructures.VAULT.m_7918_(x, 2, 5))
                || pos.equals(FinaleStructures.HUT.m_7918_(x, 2, 3));
    }

    private ExhibitDialogue() {}
}
