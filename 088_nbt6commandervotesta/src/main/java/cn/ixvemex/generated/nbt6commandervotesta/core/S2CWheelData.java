/*
 * Carries one player's whole wheel state from server to client: role and system switches, level
 * and points, the cooldown multiplier, one entry per wheel skill, airdrop kinds, artillery and
 * smoke aiming settings, and display texts. of gathers these from the config, the saved commander
 * data, cooldown tracking and the skill manager. encode and decode then write and read every field
 * in one fixed order, so a field that is added or moved must change in both. Lists travel as a
 * varint count followed by their items.
 */
package cn.ixvemex.generated.nbt6commandervotesta.core;

import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * 服务端 → 客户端：轮盘数据（身份与系统状态、六个技能条目、空投种类、炮击与烟幕的瞄准参数、自定义文字）。
 * 收到后交给 {@code WheelClient.onWheelData}。
 */
public record S2CWheelData(boolean isCommander, boolean systemEnabled, boolean levelLimitActive, int playerLevel,
        boolean pointsActive, int playerPoints, boolean penaltyActive, int penaltyMult,
        List<Entry> entries, List<AirdropType> airdropTypes,
        boolean artilleryToolkit, double artilleryScatter, boolean artillerySameSpot, int artilleryStrikes,
        boolean artilleryMortar, double artilleryMortarAngle, float artilleryMortarYaw,
        double smokeRange, double smokeUpOffset, double smokePreviewRadius, boolean smokeBlockWalls,
        WheelText text) {

    /** 一个技能扇区：模块开关、剩余冷却、所需等级、积分消耗。 */
    public record Entry(boolean moduleOn, int cooldownTicks, int requiredLevel, int pointCost) {
    }

    public record AirdropType(String id, String name, String desc, boolean hasEntity) {
    }

    public record SkillText(String id, String name, String shortName, String desc) {
    }

    /** 配置里的轮盘文字；空串时客户端用语言键。 */
    public record WheelText(String centerTitle, String centerSummary, String centerHint, String centerPoints,
            String statusSystemOff, String statusNotCommander, String statusModuleOff, String statusCooldown,
            String statusLevel, String statusPoints, String statusPenalty, String statusReady, List<SkillText> skills) {
        public static final WheelText EMPTY = new WheelText("", "", "", "", "", "", "", "", "", "", "", "", List.of());

        /**
         * This order is the wire order, and decode maps the twelve strings back by index, so it
         * must match the constructor order. Skill texts are not in this list and are sent
         * separately.
         */
        List<String> strings() {
            return List.of(centerTitle, centerSummary, centerHint, centerPoints, statusSystemOff, statusNotCommander,
                    statusModuleOff, statusCooldown, statusLevel, statusPoints, statusPenalty, statusReady);
        }
    }

    /** 该玩家此刻的轮盘数据。 */
    public static S2CWheelData of(ServerPlayer player) {
        CommanderConfig cfg = CommanderConfig.INSTANCE;
        CommanderSavedData data = CommanderSavedData.get(player.getServer());
        List<Entry> entries = new ArrayList<>();
        List<SkillText> skills = new ArrayList<>();
        // Entries and skill texts follow ModNetwork.SKILLS, one of each per id. A skill missing
        // from the config still gets a slot: module off, level and cost 0 and empty texts, while
        // its remaining cooldown is still looked up.
        for (String id : ModNetwork.SKILLS) {
            CommanderConfig.SkillCfg s = cfg.skill(id);
            entries.add(new Entry(s != null && s.enabled, TickHandler.cooldownRemaining(player, id),
                    s == null ? 0 : s.requiredLevel, s == null ? 0 : s.pointCost));
            skills.add(new SkillText(id, s == null ? "" : s.name, s == null ? "" : s.shortName, s == null ? "" : s.desc));
        }
        List<AirdropType> types = new ArrayList<>();
        for (CommanderConfig.AirdropType t : cfg.airdrop.types) {
            // hasEntity is true only for a non-null, non-blank entity id.
            types.add(new AirdropType(t.id, t.name, t.desc, t.entity != null && !t.entity.isBlank()));
        }
        CommanderConfig.WheelTextCfg w = cfg.wheel;
        // This is the multiplier the next cast would get, so penaltyActive is true once that cast
        // would cost more than one cooldown; for example, mult 2 doubles it.
        int mult = SkillManager.penaltyMult(player);
        // Points are the player's total experience points, the value useSkill compares with a
        // skill's cost. Mortar mode is on only when the approach is exactly "mortar", its yaw is
        // NaN for any bearing other than the four compass names, and the smoke preview radius is
        // half the configured width.
        return new S2CWheelData(data.isCommander(player.getUUID()), data.isEnabled(), data.isLevelLimitEnabled(),
                player.experienceLevel, cfg.points.enabled, player.totalExperience, mult > 1, mult, entries, types,
                cfg.artillery.toolkit, cfg.artillery.scatter, cfg.artillery.sameSpot, cfg.artillery.strikes,
                "mortar".equals(cfg.artillery.approach), cfg.artillery.mortarAngle, SkillManager.mortarYaw(cfg.artillery.mortarBearing),
                cfg.smoke.range, cfg.smoke.upOffset, cfg.smoke.width / 2, cfg.smoke.blockWalls,
                new WheelText(w.centerTitle, w.centerSummary, w.centerHint, w.centerPoints, w.statusSystemOff,
                        w.statusNotCommander, w.statusModuleOff, w.statusCooldown, w.statusLevel, w.statusPoints,
                        w.statusPenalty, w.statusReady, skills));
    }

    /**
     * The write order must match decode exactly. Varints carry flags' companions such as levels,
     * counts and ticks, while doubles and the yaw float keep full precision.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(isCommander).writeBoolean(systemEnabled).writeBoolean(levelLimitActive);
        buf.writeVarInt(playerLevel).writeBoolean(pointsActive);
        buf.writeVarInt(playerPoints).writeBoolean(penaltyActive);
        buf.writeVarInt(penaltyMult);
        // The size is written first, so decode's list helper knows how many entries to read.
        buf.writeVarInt(entries.size());
        for (Entry e : entries) {
            buf.writeBoolean(e.moduleOn());
            buf.writeVarInt(e.cooldownTicks()).writeVarInt(e.requiredLevel()).writeVarInt(e.pointCost());
        }
        buf.writeVarInt(airdropTypes.size());
        for (AirdropType t : airdropTypes) {
            buf.writeUtf(t.id()).writeUtf(t.name()).writeUtf(t.desc()).writeBoolean(t.hasEntity());
        }
        buf.writeBoolean(artilleryToolkit).writeDouble(artilleryScatter).writeBoolean(artillerySameSpot);
        buf.writeVarInt(artilleryStrikes).writeBoolean(artilleryMortar).writeDouble(artilleryMortarAngle);
        buf.writeFloat(artilleryMortarYaw).writeDouble(smokeRange).writeDouble(smokeUpOffset);
        buf.writeDouble(smokePreviewRadius).writeBoolean(smokeBlockWalls);
        // Writes the twelve strings in strings() order, then the skill texts as a counted list.
        text.strings().forEach(buf::writeUtf);
        buf.writeVarInt(text.skills().size());
        for (SkillText s : text.skills()) {
            buf.writeUtf(s.id()).writeUtf(s.name()).writeUtf(s.shortName()).writeUtf(s.desc());
        }
    }

    /**
     * Each read consumes the buffer, so the reads follow encode step by step, and the twelve texts
     * land in s[0]..s[11] in strings() order.
     */
    public static S2CWheelData decode(FriendlyByteBuf buf) {
        boolean commander = buf.readBoolean(), system = buf.readBoolean(), levelLimit = buf.readBoolean();
        int level = buf.readVarInt();
        boolean pointsOn = buf.readBoolean();
        int points = buf.readVarInt();
        boolean penalty = buf.readBoolean();
        int mult = buf.readVarInt();
        List<Entry> entries = list(buf, b -> new Entry(b.readBoolean(), b.readVarInt(), b.readVarInt(), b.readVarInt()));
        List<AirdropType> types = list(buf, b -> new AirdropType(b.readUtf(), b.readUtf(), b.readUtf(), b.readBoolean()));
        boolean toolkit = buf.readBoolean();
        double scatter = buf.readDouble();
        boolean sameSpot = buf.readBoolean();
        int strikes = buf.readVarInt();
        boolean mortar = buf.readBoolean();
        double angle = buf.readDouble();
        float yaw = buf.readFloat();
        double range = buf.readDouble(), up = buf.readDouble(), radius = buf.readDouble();
        boolean walls = buf.readBoolean();
        String[] s = new String[12];
        for (int i = 0; i < s.length; i++) {
            s[i] = buf.readUtf();
        }
        List<SkillText> skills = list(buf, b -> new SkillText(b.readUtf(), b.readUtf(), b.readUtf(), b.readUtf()));
        return new S2CWheelData(commander, system, levelLimit, level, pointsOn, points, penalty, mult, entries, types,
                toolkit, scatter, sameSpot, strikes, mortar, angle, yaw, range, up, radius, walls,
                new WheelText(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], skills));
    }

    /**
     * Reads a varint count, then calls reader that many times; a count of 0 yields an empty list.
     */
    private static <T> List<T> list(FriendlyByteBuf buf, Function<FriendlyByteBuf, T> reader) {
        int size = buf.readVarInt();
        List<T> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            out.add(reader.apply(buf));
        }
        return out;
    }
}
