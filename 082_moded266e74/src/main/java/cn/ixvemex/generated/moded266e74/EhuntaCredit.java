/*
 * Sends each server player in the Twilight Forest dimension a one-time on-screen credit the first
 * time they come within RANGE blocks horizontally of a tower built from EhuntaPiece pieces. The
 * tick handler runs its cheap checks first, then asks EhuntaCreditData whether the player was
 * already credited, and only then scans nearby chunks through nearTower, nearStart and near.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EhuntaCredit {
    private static final ResourceLocation TOWER =
            new ResourceLocation("twilightforest", "dark_tower");
    private static final ResourceLocation DIMENSION =
            new ResourceLocation("twilightforest", "twilight_forest");
    /**
     * Horizontal distance in blocks from the tower's template footprint; near compares squared
     * values, so 32 becomes 1024.
     */
    static final int RANGE = 32;

    private EhuntaCredit() {}

    /**
     * Acts only in the END phase and only when the player's f_19797_ counter is a multiple of 20,
     * so the chunk scan runs at most once in twenty ticks.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0 || !player.m_6084_()) return;
        if (!AncientConfig.enabled(AncientConfig.CREDIT)) return;
        ServerLevel level = player.m_284548_();
        if (!level.m_46472_().m_135782_().equals(DIMENSION)) return;
        EhuntaCreditData data = EhuntaCreditData.get(level);
        // The saved-set lookup comes before the chunk scan, so players already credited skip the
        // scan entirely.
        if (data.hasShown(player.m_20148_())
                || !nearTower(level, player.m_20185_(), player.m_20189_(), player.m_146902_())) return;
        // markShown returns false if the id was already present, so packets go out only on the
        // call that adds the player.
        if (data.markShown(player.m_20148_()))
            for (Packet<ClientGamePacketListener> packet : packets()) player.f_8906_.m_9829_(packet);
    }

    /**
     * The subtitle is sent before an empty title, since the client shows a subtitle only together
     * with a title.
     */
    static List<Packet<ClientGamePacketListener>> packets() {
        return List.of(
                new ClientboundSetTitlesAnimationPacket(10, 80, 20),
                new ClientboundSetSubtitleTextPacket(Component.m_237113_("感谢[青石]提供的建筑")
                        .m_130940_(ChatFormatting.GOLD)),
                new ClientboundSetTitleTextPacket(Component.m_237119_()));
    }

    /**
     * Returns false if the tower structure is absent from the registry. Otherwise it scans the 5
     * by 5 chunks around the player's chunk, testing each chunk's own start and then every start
     * it references.
     */
    private static boolean nearTower(ServerLevel level, double x, double z, ChunkPos playerChunk) {
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_)
                .m_7745_(TOWER);
        if (structure == null) return false;
        // Packed chunk positions already tested, so a start chunk reached both directly and
        // through references is checked once.
        Set<Long> checked = new HashSet<>();
        for (int cx = playerChunk.f_45578_ - 2; cx <= playerChunk.f_45578_ + 2; cx++)
            for (int cz = playerChunk.f_45579_ - 2; cz <= playerChunk.f_45579_ + 2; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                if (checked.add(chunk.m_7697_().m_45588_())
                        && nearStart(chunk.m_213652_(structure), x, z)) return true;
                // 结构引用指向起点所在区块
                for (long ref : chunk.m_213649_(structure)) {
                    if (!checked.add(ref)) continue;
                    LevelChunk startChunk = level.m_7726_().m_7131_(
                            ChunkPos.m_45592_(ref), ChunkPos.m_45602_(ref));
                    if (startChunk != null
                            && nearStart(startChunk.m_213652_(structure), x, z))
                        return true;
                }
            }
        return false;
    }

    /**
     * Only the first EhuntaPiece in the start decides; a start that is null or fails m_73603_
     * never counts.
     */
    private static boolean nearStart(StructureStart start, double x, double z) {
        if (start == null || !start.m_73603_()) return false;
        for (StructurePiece piece : start.m_73602_())
            if (piece instanceof EhuntaPiece tower)
                return near(tower.origin(), tower.template(), x, z);
        return false;
    }

    /**
     * Distance from the point to the footprint [origin+minX, origin+maxX+1] on each axis, zero
     * when inside. Example: origin x 100, minX 0, maxX 50, player x 170 gives dx = max(-70, 19, 0)
     * = 19; with z inside, 361 <= 1024, so true.
     */
    static boolean near(BlockPos origin, EhuntaTemplate.Variant template, double x, double z) {
        double dx = Math.max(Math.max(origin.m_123341_() + template.minX - x,
                x - (origin.m_123341_() + template.maxX + 1)), 0D);
        double dz = Math.max(Math.max(origin.m_123343_() + template.minZ - z,
                z - (origin.m_123343_() + template.maxZ + 1)), 0D);
        return dx * dx + dz * dz <= RANGE * RANGE;
    }
}
