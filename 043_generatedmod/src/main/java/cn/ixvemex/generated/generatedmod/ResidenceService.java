/*
 * Server-side operations on player residences: checks a two-corner selection against build height,
 * the world border, a configured per-axis span limit and every stored residence, then creates and
 * stores residences. It also resolves an owned residence by name for commands, and renames or
 * disposes one by UUID string after an ownership check. All state lives in the ResidenceData
 * store, fetched from the server on each call. Creation then triggers a decor point recalculation,
 * and disposal triggers a lifetime update for the owner. Command lookups throw
 * CommandSyntaxException, creation throws IllegalArgumentException, and rename and dispose message
 * the player and return a boolean.
 */
package cn.ixvemex.generated.generatedmod;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ResidenceService {
    private ResidenceService() {}
    /**
     * Checks the raw string, so surrounding spaces count toward the 32-character limit even though
     * callers store the trimmed form.
     */
    public static boolean validName(String name) { return name != null && !name.isBlank() && name.length() <= 32; }
    /**
     * Returns a user-facing message for the first failed check, or null when the selection may be
     * used; the scan over all residences runs last.
     */
    public static String validationError(ServerPlayer player, BlockPos first, BlockPos second) {
        ServerLevel level = player.serverLevel();
        if (level.isOutsideBuildHeight(first) || level.isOutsideBuildHeight(second)) return "坐标超出世界可建造高度";
        if (!level.getWorldBorder().isWithinBounds(first) || !level.getWorldBorder().isWithinBounds(second)) return "坐标超出世界边界";
        int maxSpan = DecorConfig.maxResidenceSpan();
        // A difference equal to maxSpan fails: with a limit of 32, corners at x=0 and x=31 pass,
        // while x=0 and x=32 are rejected.
        if (Math.abs(first.getX() - second.getX()) >= maxSpan || Math.abs(first.getY() - second.getY()) >= maxSpan || Math.abs(first.getZ() - second.getZ()) >= maxSpan) {
            return "住宅每个轴的尺寸都不能超过 " + maxSpan;
        }
        // Throwaway residence built only so overlaps() can be reused; its id and name are never
        // stored.
        Residence candidate = new Residence(java.util.UUID.randomUUID(), player.getUUID(), "preview", level.dimension(), first, second);
        for (Residence existing : ResidenceData.get(level.getServer()).all()) if (existing.overlaps(candidate)) return "住宅区域与现有住宅重叠";
        return null;
    }
    public static Residence create(MinecraftServer server, ServerPlayer player, BlockPos first, BlockPos second, String name) {
        if (!validName(name)) throw new IllegalArgumentException("名称不能为空且不能超过 32 个字符");
        String error = validationError(player, first, second);
        if (error != null) throw new IllegalArgumentException(error);
        Residence residence = new Residence(java.util.UUID.randomUUID(), player.getUUID(), name.trim(), player.serverLevel().dimension(), first, second);
        ResidenceData data = ResidenceData.get(server);
        // The store's own add can still refuse the residence, so overlap is reported here as well
        // as by the earlier scan.
        if (!data.add(residence)) throw new IllegalArgumentException("住宅区域与现有住宅重叠");
        // Done only once the residence has been stored.
        DecorPointService.recalculate(server, player.serverLevel(), residence);
        return residence;
    }
    public static Residence create(ServerPlayer player, BlockPos first, BlockPos second, String name) { return create(player.server, player, first, second, name); }
    /**
     * Matches by name among the player's residences and demands exactly one; zero matches and
     * several matches each raise a distinct command error.
     */
    public static Residence requireOwned(MinecraftServer server, ServerPlayer player, String name) throws CommandSyntaxException {
        List<Residence> residences = ResidenceData.get(server).namedFor(player.getUUID(), name);
        if (residences.isEmpty()) {
            throw new CommandSyntaxException(new SimpleCommandExceptionType(Component.literal("找不到名为 " + name + " 的住宅")), Component.literal("找不到住宅"));
        }
        if (residences.size() > 1) {
            throw new CommandSyntaxException(new SimpleCommandExceptionType(Component.literal("住宅名称有歧义，请使用 UUID")), Component.literal("住宅名称有歧义"));
        }
        return residences.get(0);
    }
    public static boolean rename(ServerPlayer player, String residenceId, String name) {
        if (!validName(name)) {
            player.sendSystemMessage(Component.translatable("message.more_than_decoration.rename_failed", "名称不能为空且不能超过 32 个字符"));
            return false;
        }
        ResidenceData data = ResidenceData.get(player.server);
        try {
            // A malformed UUID string makes fromString throw IllegalArgumentException, which the
            // catch below turns into an invalid-ID message.
            Residence residence = data.find(java.util.UUID.fromString(residenceId));
            if (residence == null || !residence.owner().equals(player.getUUID())) {
                player.sendSystemMessage(Component.translatable("message.more_than_decoration.rename_failed", "找不到自己的住宅"));
                return false;
            }
            residence.setName(name.trim());
            // The residence is changed in place rather than through the store, so the store is
            // flagged dirty here.
            data.setDirty();
            player.sendSystemMessage(Component.translatable("message.more_than_decoration.residence_renamed", residence.name()));
            return true;
        }
        catch (IllegalArgumentException e) {
            player.sendSystemMessage(Component.translatable("message.more_than_decoration.rename_failed", "无效的住宅 ID"));
            return false;
        }
    }
    public static boolean dispose(ServerPlayer player, String residenceId) {
        ResidenceData data = ResidenceData.get(player.server);
        try {
            java.util.UUID id = java.util.UUID.fromString(residenceId);
            Residence residence = data.find(id);
            if (residence == null || !residence.owner().equals(player.getUUID())) {
                player.sendSystemMessage(Component.translatable("message.more_than_decoration.dispose_failed", "找不到自己的住宅"));
                return false;
            }
            data.removeById(id);
            // Refreshes the owner's lifetime state after removal; the message below still reads
            // the name from the local reference.
            DecoratiumService.updateLifetime(player.server, player.getUUID());
            player.sendSystemMessage(Component.translatable("message.more_than_decoration.residence_disposed", residence.name()));
            return true;
        }
        catch (IllegalArgumentException e) {
            player.sendSystemMessage(Component.translatable("message.more_than_decoration.dispose_failed", "无效的住宅 ID"));
            return false;
        }
    }
    public static List<HomesteadMenu.View> views(ServerPlayer player) {
        return ResidenceData.get(player.server).ownedBy(player.getUUID()).stream().map(residence -> new HomesteadMenu.View(residence.id(), residence.name(), residence.currentDecorPoint(), residence.highestDecorPoint())).toList();
    }
}
