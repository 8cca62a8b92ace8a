/*
 * Routes server events into the villager managers and turns a chat line into either an item
 * delivery or a villager command. On each server tick, only the END phase drives the delivery
 * manager and then the follow, formation, attack, shoot, sky-strike and apotheosis managers,
 * always in that order. Server stop clears their state, and login hands the player to the
 * apotheosis manager. A chat line is parsed once for a command word and once for an item request,
 * and handleChat picks one before replying with a single tagged line. The same command routine
 * backs executeCommand, and the registered commands show help text or rebuild the item dictionary.
 */
package cn.ixvemex.generated.modid2324chatvilla.event;

import cn.ixvemex.generated.modid2324chatvilla.chat.ChatCommand;
import cn.ixvemex.generated.modid2324chatvilla.chat.ChatParser;
import cn.ixvemex.generated.modid2324chatvilla.chat.ParsedRequest;
import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;
import cn.ixvemex.generated.modid2324chatvilla.delivery.DeliveryTask;
import cn.ixvemex.generated.modid2324chatvilla.delivery.VillagerDeliveryManager;
import cn.ixvemex.generated.modid2324chatvilla.dict.ItemDictionary;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerApotheosisManager;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerAttackManager;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerFollowManager;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerFormationManager;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerShootManager;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerSkyStrikeManager;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerSummon;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 事件枢纽：
 *
 * 1. ServerTick 驱动送货、随行、列队、进攻、射击、天基炮各管理器；
 * 2. ServerChatEvent 解析自然语言请求；命中物品 → 派生“村民送货单”，
 *    否则执行随行/列队/进攻/射击/召唤/天基炮/解散命令。
 *
 * 告警：
 * - 找不到空闲村民时只提示自己，不刷屏
 * - 物品识别失败时提示自己并明确指引"怎么写才能识别"
 * - 正常发货只回一条消息，绝不逐物品刷屏
 */
@Mod.EventBusSubscriber(modid = "mod_id_2_3_24_chat_villa", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChatDeliveryEvents {

    // ---------------------------------------------------------------- 服务端 tick –

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge raises this event in both a START and an END phase, so the check makes each
        // manager advance exactly once per server tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The delivery manager ticks without the server handle while the others receive it. The
        // order of these calls is the order in which the managers see each tick.
        VillagerDeliveryManager.INSTANCE.tick();
        VillagerFollowManager.INSTANCE.tick(event.getServer());
        VillagerFormationManager.INSTANCE.tick(event.getServer());
        VillagerAttackManager.INSTANCE.tick(event.getServer());
        VillagerShootManager.INSTANCE.tick(event.getServer());
        VillagerSkyStrikeManager.INSTANCE.tick(event.getServer());
        VillagerApotheosisManager.INSTANCE.tick(event.getServer());
    }

    /**
     * Clears per-player manager state before shutdown. Only the shoot manager and the apotheosis
     * manager take the server here, and apotheosis ends the sessions of the players still online.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        VillagerFormationManager.INSTANCE.clearAll();
        VillagerAttackManager.INSTANCE.clearAll();
        VillagerShootManager.INSTANCE.clearAll(event.getServer());
        VillagerSkyStrikeManager.INSTANCE.clearAll();
        VillagerApotheosisManager.INSTANCE.endAllForOnlinePlayers(event.getServer());
    }

    /** 上线时接回或结清神临。 */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer is passed on; any other entity type in the login event is skipped by
        // the pattern match.
        if (event.getEntity() instanceof ServerPlayer player) {
            VillagerApotheosisManager.INSTANCE.onPlayerJoin(player);
        }
    }

    // -------------------------------------------------------------- 聊天派单 –

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // handleChat runs inside the chat event itself, so a failure in parsing, dictionary lookup
        // or task assignment stops here instead of reaching the event bus, and the player gets no
        // reply for that line.
        try {
            handleChat(event);
        } catch (Exception ignored) {
            // 吞掉所有异常，不影响聊天消息本身。
        }
    }

    /**
     * Resolves one chat line. Command detection and item parsing both run before routing. After
     * the routing rule, the hint branches reply only when the player addressed villagers directly
     * or used a trigger word, so ordinary chat gets no answer.
     */
    private static void handleChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // With a null player, or when m_213877_ reports true, nothing is parsed and nothing is
        // sent.
        if (player == null || player.m_213877_()) {
            return;
        }
        String raw = event.getRawText();

        // 1) 同时识别命令词与物品请求。
        ChatCommand cmd = ChatParser.detectCommand(raw);
        // parse receives the configured vague amount and the trigger-word requirement. A null
        // result means the line is not treated as an item request at all.
        ParsedRequest req = ChatParser.parse(raw,
                VDConfig.VAGUE_AMOUNT.get(), VDConfig.REQUIRE_TRIGGER_WORD.get());
        String itemKey = null;
        ItemStack proto = null;
        // The dictionary is consulted only for a non-empty query. resolve may return null, and
        // then proto stays null, so the line can still become a command or a not-understood hint.
        if (req != null && !req.query.isEmpty()) {
            itemKey = ItemDictionary.INSTANCE.resolve(req.query, req.direct);
            proto = (itemKey == null) ? null
                    : ItemDictionary.INSTANCE.baseStack(itemKey, player.m_9236_());
        }

        // 2) 路由：识别出物品，且没有命令词或物品词至少两个字 → 走送货；
        //    否则有命令词就执行命令。
        boolean deliveryWins = proto != null && (cmd == null || req.query.length() >= 2);

        // Delivery needs a resolved stack, and when a command word is also present the query must
        // be at least two characters long. Example: a line that yields a command and a
        // one-character item query gives deliveryWins false, so the command runs. A two-character
        // item query in the same line makes the delivery win and the command is dropped.
        if (!deliveryWins && cmd != null) {
            handleVillagerCommand(player, cmd);
            return;
        }
        // Reached when no command was found or the delivery won. A null request at this point
        // means neither applies, so the line is plain chat.
        if (req == null) {
            return;
        }

        // An empty query gets the phrase hint only when villagers were addressed directly. A
        // triggered line with no item in it stays silent.
        if (req.query.isEmpty()) {
            // 直呼村民却没说要什么：给出句式提示。
            if (req.direct) {
                tell(player, "要什么？直接说，比如「给我5个苹果」。"
                        + "想让人跟着你说「跟我来」，想摆方阵说「列队」，想打仗说「攻击」，想放箭说「射击」，想炸谁瞄准了喊「天基炮」。"
                        + "用 /vdhelp 看全部句式。");
            }
            return;
        }

        // The item could not be resolved. The hint is limited to direct or triggered requests, so
        // sentences that merely resemble requests do not produce a reply.
        if (proto == null) {
            if (req.direct || req.triggered) {
                tell(player, "村民挠了挠头，没听懂「" + req.query
                        + "」是什么。可以说中文名、拼音（pingguo/pg）、英文名，或直接发物品ID。");
            }
            return;
        }

        // ---- 命中物品：派发送货单 ----
        Villager worker = VillagerDeliveryManager.INSTANCE.findNearestFree(player);
        // findNearestFree yields null when no idle villager is found. The reply names the
        // configured SEARCH_RANGE and goes only to this player, not to the whole server.
        if (worker == null) {
            tell(player, "附近 " + VDConfig.SEARCH_RANGE.get() + " 格内没有空闲的村民，叫不动人啦。");
            return;
        }

        // assign can grant fewer items than were asked for. Every later message uses
        // task.getGrantedTotal, not req.amount, so the reply matches what the task actually
        // carries.
        DeliveryTask task = VillagerDeliveryManager.INSTANCE.assign(player, worker, proto, req.amount);
        long granted = task.getGrantedTotal();
        // Builds the label from the villager's m_5446_ string. The localized profession is added
        // in full-width brackets only when professionName returns a non-empty string.
        String wName = worker.m_5446_().getString();
        String profession = professionName(worker);
        String who = profession.isEmpty() ? wName : wName + "（" + profession + "）";

        // The single acknowledgement is assembled from coloured segments: the tag, the villager
        // label, the granted count and the item name taken from the task.
        MutableComponent ack = Component.m_237113_("[村民送货] ").m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_("村民").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(who).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" 收到，正带着 ").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(granted + " 个「" + task.getItemName() + "」")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(" 赶来…").m_130940_(ChatFormatting.YELLOW));
        // Example: a request for 100 that is granted only 64 appends a grey note saying 64 were
        // sent. When the granted count equals the request, nothing is appended.
        if (granted < req.amount) {
            ack.m_7220_(Component.m_237113_("（按服务器上限只发 " + granted + " 个）")
                    .m_130940_(ChatFormatting.GRAY));
        }
        player.m_5661_(ack, false);
    }

    /** 对外入口：执行一条村民指挥命令，与聊天命令走同一套逻辑。 */
    public static void executeCommand(ServerPlayer player, ChatCommand cmd) {
        // Unlike handleChat, this path performs no player check. A null cmd would throw at the
        // switch in handleVillagerCommand, because switching on a null enum throws.
        handleVillagerCommand(player, cmd);
    }

    /** 执行村民指挥命令：随行、列队、进攻、射击、召唤、天基炮与解散。 */
    private static void handleVillagerCommand(ServerPlayer player, ChatCommand cmd) {
        // Each recruiting branch first clears the roles it excludes for this player and only then
        // enlists. Where the branch keeps the counts returned by those clears, they decide the
        // wording of the reply.
        switch (cmd) {
            case FOLLOW -> {
                // 跟随与列队/进攻/射击是同一组互斥角色：跟随先解除后三者。
                int thawed = VillagerFormationManager.INSTANCE.release(player);
                int stoodDown = VillagerAttackManager.INSTANCE.dismiss(player);
                int unArmed = VillagerShootManager.INSTANCE.dismiss(player);
                int n = VillagerFollowManager.INSTANCE.summon(player);
                // Three outcomes. Villagers follow. Or nothing was released and nobody answered,
                // which plays the refusal sound. Or a role was stopped but nobody could be
                // summoned, which still plays the consent sound. Example: thawed 3 and n 0 give
                // the third message.
                if (n > 0) {
                    playYes(player);
                    tellFollow(player, n + " 名村民开始跟着你了！他们会一直望着你、跟你走，"
                            + "但保持 " + formatDistance(VDConfig.FOLLOW_KEEP_DISTANCE.get())
                            + " 格距离不会挤到你。"
                            + extraNote(thawed, stoodDown, unArmed)
                            + "说「解散」让他们回去。");
                } else if (thawed <= 0 && stoodDown <= 0 && unArmed <= 0) {
                    playNo(player);
                    tellFollow(player, "附近 " + VDConfig.SEARCH_RANGE.get()
                            + " 格内没有村民响应你。");
                } else {
                    playYes(player);
                    tellFollow(player, "已停下当前动作，但附近 " + VDConfig.SEARCH_RANGE.get()
                            + " 格内没有村民可召集。");
                }
            }

            case FORMATION -> {
                // 列队前先解除进攻与射击。
                VillagerAttackManager.INSTANCE.dismiss(player);
                VillagerShootManager.INSTANCE.dismiss(player);
                // The result reports formed, grid, unplaced and searched. grid is printed as the
                // side length on both sides of ×, so grid 3 reads as a 3×3 block.
                VillagerFormationManager.Result r = VillagerFormationManager.INSTANCE.formUp(player);
                if (r.formed > 0) {
                    playYes(player);
                    tellFormation(player, r.formed + " 名村民在你正前方 "
                            + formatDistance(VDConfig.FORMATION_FRONT_DISTANCE.get())
                            + " 格列成了 " + r.grid + "×" + r.grid + " 方阵：一人一格、全部面朝你，"
                            + "站得笔直——推不动、走不了、也不转头。说「解散」恢复自由。");
                    if (r.unplaced > 0) {
                        tellFormation(player, "另有 " + r.unplaced + " 名村民没找到落脚的格子，先留在原地。");
                    }
                } else if (r.searched > 0) {
                    // Villagers were found, but none could be placed in front of the player, so
                    // the hint asks them to turn. A searched count of zero falls through to the
                    // no-villager message.
                    playNo(player);
                    tellFormation(player, "附近有 " + r.searched + " 名村民，可正前方摆不下方阵"
                            + "（有墙挡着或脚下不平），转个方向再喊一次。");
                } else {
                    playNo(player);
                    tellFormation(player, "附近 " + VDConfig.SEARCH_RANGE.get()
                            + " 格内没有可以列队的村民。");
                }
            }

            case ATTACK -> {
                // 进攻模式与跟随/列队/射击互斥。
                int thawed = VillagerFormationManager.INSTANCE.release(player);
                VillagerFollowManager.INSTANCE.dismiss(player);
                VillagerShootManager.INSTANCE.dismiss(player);
                // enlist runs only after the follow and shoot roles have been dismissed. Of the
                // clears, only the formation count is kept, and it adds the 方阵已解除 note.
                int n = VillagerAttackManager.INSTANCE.enlist(player);
                if (n > 0) {
                    playYes(player);
                    // formatDistance is reused for the damage value, so a configured 4.0 prints as
                    // 4 and 4.5 prints unchanged.
                    tellAttack(player, n + " 名村民进入攻击模式！他们会追打你附近 "
                            + VDConfig.SEARCH_RANGE.get() + " 格内的所有生物，每次挥手造成 "
                            + formatDistance(VDConfig.ATTACK_DAMAGE.get())
                            + " 点伤害，直到全部干掉。"
                            + (thawed > 0 ? "（方阵已解除。）" : "")
                            + "说「解散」让他们停手。");
                } else {
                    playNo(player);
                    tellAttack(player, "附近 " + VDConfig.SEARCH_RANGE.get()
                            + " 格内没有可以进攻的村民。");
                }
            }

            case SHOOT -> {
                // 射击模式与跟随/列队/进攻互斥。
                int thawed = VillagerFormationManager.INSTANCE.release(player);
                VillagerFollowManager.INSTANCE.dismiss(player);
                VillagerAttackManager.INSTANCE.dismiss(player);
                int n = VillagerShootManager.INSTANCE.enlist(player);
                if (n > 0) {
                    playYes(player);
                    // The cooldown ticks pass through seconds, so 30 ticks read as 1.5 秒 and 40
                    // ticks read as 2 秒.
                    tellShoot(player, n + " 名村民抄起弓箭进入射击模式！每人自动锁定离自己最近的生物，每 "
                            + seconds(VDConfig.SHOOT_COOLDOWN_TICKS.get())
                            + " 射出一支造成 " + formatDistance(VDConfig.SHOOT_DAMAGE.get())
                            + " 点伤害的箭，你附近 " + VDConfig.SEARCH_RANGE.get()
                            + " 格内没有生物就自动停火。"
                            + (thawed > 0 ? "（方阵已解除。）" : "")
                            + "说「解散」让他们收弓。");
                } else {
                    playNo(player);
                    tellShoot(player, "附近 " + VDConfig.SEARCH_RANGE.get()
                            + " 格内没有可以持弓的村民。");
                }
            }

            case SUMMON -> {
                // 在玩家附近召唤一批新村民。
                int n = VillagerSummon.spawnNear(player);
                if (n > 0) {
                    playYes(player);
                    tellSummon(player, "在你附近刷出了 " + n
                            + " 名村民。可以说「跟我来」「列队」「攻击」「射击」指挥他们。");
                } else {
                    playNo(player);
                    tellSummon(player, "附近找不到能站人的空地，换个开阔点的地方再喊一次。");
                }
            }

            case SKY_STRIKE -> {
                // 天基炮：开炮、冷却中、无可用村民三种结果。
                VillagerSkyStrikeManager.Result r = VillagerSkyStrikeManager.INSTANCE.fire(player);
                switch (r.status) {
                    case FIRED -> {
                        playYes(player);
                        String shellName = r.shell.m_5446_().getString();
                        // The aim components are floored with Mth.m_14107_ before printing. The
                        // height shown is spawnY minus the second aim component, floored the same
                        // way.
                        String where = "（" + Mth.m_14107_(r.aim.f_82479_) + ", "
                                + Mth.m_14107_(r.aim.f_82480_) + ", " + Mth.m_14107_(r.aim.f_82481_) + "）";
                        tellSkyStrike(player, "天基炮开炮！最近的村民「" + shellName
                                + "」被当成炮弹装填完毕——他已被推上 "
                                + Mth.m_14107_(r.spawnY - r.aim.f_82480_) + " 格高空，"
                                + "正朝你准星所指的 " + where + " 垂直砸下去。");
                    }
                    case ON_COOLDOWN -> {
                        playNo(player);
                        // cooldownLeftTicks is shown through seconds, so 50 remaining ticks read
                        // as 2.5 秒.
                        tellSkyStrike(player, "天基炮还在充能，再等 "
                                + seconds(r.cooldownLeftTicks) + "。");
                    }
                    default -> {
                        playNo(player);
                        tellSkyStrike(player, "天基炮无法激活：附近 "
                                + VDConfig.SEARCH_RANGE.get()
                                + " 格内没有能当炮弹的村民（正在天上的、正在送货的都不算）。"
                                + "先喊「召唤村民」再试。");
                    }
                }
            }

            case APOTHEOSIS -> {
                // 神临：献祭附近村民，换创造模式时长。
                VillagerApotheosisManager.Result r = VillagerApotheosisManager.INSTANCE.ascend(player);
                // Only NO_VILLAGER counts as a failure. Every other status is a success, EXTENDED
                // switches the wording from entering to extending, and the mode restored at the
                // end is named by modeName(restoreTo).
                if (r.status == VillagerApotheosisManager.Status.NO_VILLAGER) {
                    playNo(player);
                    tellApotheosis(player, "附近 " + VDConfig.SEARCH_RANGE.get() + " 格内没有可献祭的村民。");
                } else {
                    playYes(player);
                    tellApotheosis(player, r.sacrificed + " 名村民献祭，"
                            + (r.status == VillagerApotheosisManager.Status.EXTENDED ? "神临延长" : "你进入神临（创造模式）")
                            + "，剩余 " + r.remainSeconds + " 秒，期满切回"
                            + VillagerApotheosisManager.modeName(r.restoreTo) + "。");
                }
            }

            // Apart from the dismiss command, any enum constant without its own case above also
            // lands here and releases every role.
            default -> {
                // 解散：解除所有村民角色。
                int fromFormation = VillagerFormationManager.INSTANCE.release(player);
                int fromFollow = VillagerFollowManager.INSTANCE.dismiss(player);
                int fromAttack = VillagerAttackManager.INSTANCE.dismiss(player);
                int fromShoot = VillagerShootManager.INSTANCE.dismiss(player);
                // n adds the releases from all four managers, while dismissNote counts attack and
                // shoot as one combat kind. Example: 2 followers and 3 shooters give n 5 and two
                // kinds, so the note is added.
                int n = fromFormation + fromFollow + fromAttack + fromShoot;
                if (n > 0) {
                    playYes(player);
                    tellFollow(player, n + " 名村民散开了，回去各忙各的。"
                            + dismissNote(fromFollow, fromFormation, fromAttack + fromShoot));
                } else {
                    // Nothing was released, so no sound plays and the reply lists the phrases that
                    // recruit villagers.
                    tellFollow(player, "现在没有村民在听你指挥。想叫上几个说「跟我来」，"
                            + "想摆方阵说「列队」，想打仗说「攻击」，想放箭说「射击」，"
                            + "想炸谁瞄准了喊「天基炮」，也可以按 V 打开指挥菜单。");
                }
            }
        }
    }

    /** 角色切换时的复合提示：只在确实解除过方阵/进攻/射击时才点明。 */
    private static String extraNote(int thawed, int stoodDown, int unArmed) {
        StringBuilder sb = new StringBuilder();
        if (thawed > 0) {
            sb.append("方阵已解除，");
        }
        if (stoodDown > 0) {
            sb.append("进攻已停下，");
        }
        if (unArmed > 0) {
            sb.append("弓箭已收起，");
        }
        String s = sb.toString();
        // Each note ends in a full-width comma. The last comma is cut off and the text is wrapped
        // as （…。）. Example: thawed 1 and unArmed 2 give （方阵已解除，弓箭已收起。）. All-zero counts give an
        // empty string, so the caller adds nothing.
        return s.isEmpty() ? "" : "（" + s.substring(0, s.length() - 1) + "。）";
    }

    /** 解散涉及两种以上角色时的附加提示。 */
    private static String dismissNote(int follow, int formation, int combat) {
        // kinds counts how many of the three totals are positive. A dismiss that touched a single
        // kind adds no note.
        int kinds = (follow > 0 ? 1 : 0) + (formation > 0 ? 1 : 0) + (combat > 0 ? 1 : 0);
        if (kinds < 2) {
            return "";
        }
        return "（跟随、列队、进攻、射击里正在执行的都解了。）";
    }

    /**
     * Builds the vanilla translation key from the profession's name string and looks it up in the
     * current Language. It returns an empty string for none, for a key whose lookup returns the
     * key itself or null, and on any exception; the caller then shows the bare villager name.
     */
    private static String professionName(Villager villager) {
        try {
            String prof = villager.m_7141_().m_35571_().f_35600_();
            if ("none".equals(prof)) {
                return "";
            }
            String key = "entity.minecraft.villager." + prof;
            var lang = Language.m_128107_();
            String tr = lang.m_6834_(key);
            return (tr == null || tr.equals(key)) ? "" : tr;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * This shape is shared by every reply helper below: a coloured bracket tag, then grey text,
     * sent only to the given player. The helpers differ only in tag text and tag colour.
     */
    private static void tell(ServerPlayer player, String text) {
        player.m_5661_(
                Component.m_237113_("[村民送货] ").m_130940_(ChatFormatting.AQUA)
                        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    }

    /** 随行与解散命令回执。 */
    private static void tellFollow(ServerPlayer player, String text) {
        player.m_5661_(
                Component.m_237113_("[村民随行] ").m_130940_(ChatFormatting.AQUA)
                        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    }

    /** 列队命令回执。 */
    private static void tellFormation(ServerPlayer player, String text) {
        player.m_5661_(
                Component.m_237113_("[村民列队] ").m_130940_(ChatFormatting.AQUA)
                        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    }

    /** 进攻命令回执，使用红色字样表明“接下来会打人”。 */
    private static void tellAttack(ServerPlayer player, String text) {
        player.m_5661_(
                Component.m_237113_("[村民进攻] ").m_130940_(ChatFormatting.RED)
                        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    }

    /** 射击命令回执，金色字样。 */
    private static void tellShoot(ServerPlayer player, String text) {
        player.m_5661_(
                Component.m_237113_("[村民射击] ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    }

    /** 天基炮回执，亮紫色字样。 */
    private static void tellSkyStrike(ServerPlayer player, String text) {
        player.m_5661_(
                Component.m_237113_("[村民天基炮] ").m_130940_(ChatFormatting.LIGHT_PURPLE)
                        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    }

    /** 召唤村民回执，绿色字样。 */
    private static void tellSummon(ServerPlayer player, String text) {
        player.m_5661_(
                Component.m_237113_("[村民召唤] ").m_130940_(ChatFormatting.GREEN)
                        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    }

    /** 神临回执，金色字样。 */
    private static void tellApotheosis(ServerPlayer player, String text) {
        player.m_5661_(
                Component.m_237113_("[神临] ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    }

    /** 按 20 tick 一秒把 tick 数转成"n 秒"。 */
    private static String seconds(int ticks) {
        // Dividing by 20.0 rather than 20 keeps fractions: 30 ticks give 1.5 and 20 ticks give 1
        // after formatDistance.
        return formatDistance(ticks / 20.0) + " 秒";
    }

    /** 把 8.0 这样能整除的距离显示成 "8"，把 5.5 / 20.25 等保留小数，别出现 8.0 这种丑显示。 */
    private static String formatDistance(double d) {
        // Also used for damage, power and second values, not only distances. A whole value such as
        // 8.0 is cast to long and prints as 8.
        if (d == Math.floor(d)) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }

    /** 在玩家位置播放村民同意的音效。 */
    private static void playYes(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12509_,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /**
     * Counterpart of playYes using SoundEvents.f_12507_. Both sounds play at the player's m_20183_
     * position in the NEUTRAL category with both float arguments at 1.
     */
    private static void playNo(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12507_,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    // ----------------------------------------------------------------- 指令 –

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Commands are registered each time Forge raises the register event, so the aliases are
        // re-added with every new dispatcher.
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /villagerdelivery has help and reload subcommands, and /vdhelp and /vdreload point at
        // the same handlers. Both reload routes carry their own m_6761_(2) requirement, so a
        // change to one has to be repeated in the other.
        dispatcher.register(Commands.m_82127_("villagerdelivery")
                .then(Commands.m_82127_("help").executes(ChatDeliveryEvents::sendHelp))
                .then(Commands.m_82127_("reload")
                        .requires(s -> s.m_6761_(2))
                        .executes(ChatDeliveryEvents::reloadDict)));
        // 短别名，好记好敲
        dispatcher.register(Commands.m_82127_("vdhelp").executes(ChatDeliveryEvents::sendHelp));
        dispatcher.register(Commands.m_82127_("vdreload")
                .requires(s -> s.m_6761_(2))
                .executes(ChatDeliveryEvents::reloadDict));
    }

    /**
     * Sends the fixed help lines to the command source. VDConfig values are read inside each
     * supplier, so ranges, damage, cooldowns and counts reflect the config at the time the help is
     * shown. It always returns 1.
     */
    private static int sendHelp(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().m_288197_(() -> Component.m_237113_("—— villagers_chat 1.0 ——")
                .m_130940_(ChatFormatting.GOLD), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("在聊天里直接说：").m_130940_(ChatFormatting.YELLOW), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "  给我5个苹果 / 我想要一组铁锭 / 麻烦帮我拿3把钻石剑")
                .m_130940_(ChatFormatting.GREEN), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "  @村民 来点云杉木板（@开头时没听懂也会回话）")
                .m_130940_(ChatFormatting.GREEN), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("  英文也行：give me 5 apples")
                .m_130940_(ChatFormatting.GREEN), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "数量：阿拉伯数字和中文数字都认，「组」=64 个；不写数量按 1 个。")
                .m_130940_(ChatFormatting.GRAY), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "物品：原版创造栏所有物品都在词库里；中文名/俗称（土豆=马铃薯）、拼音（pingguo "
                        + "或 pg）、英文名、物品ID 都能搜；装了中文译名的模组物品也自动收录。")
                .m_130940_(ChatFormatting.GRAY), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "木板、原木、羊毛、染料这类「家族词」按物品标签挑一件同类。")
                .m_130940_(ChatFormatting.GRAY), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("随行口令：说「跟我来 / 跟着我 / 都过来 / 集合」，附近 ")
                .m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(VDConfig.SEARCH_RANGE.get() + " 格")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("内的村民会一直望着你、跟着你走，保持 ")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(formatDistance(VDConfig.FOLLOW_KEEP_DISTANCE.get()) + " 格")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("距离不挤你。").m_130940_(ChatFormatting.GREEN)), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("列队口令：说「列队 / 整队 / 排好队」，附近村民在你正前方 ")
                .m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(formatDistance(VDConfig.FORMATION_FRONT_DISTANCE.get())
                        + " 格").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("处列成方阵（4 人 2×2、25 人 5×5），一人一格、面朝你定住，")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("推不动也走不了。")
                        .m_130940_(ChatFormatting.YELLOW)), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("进攻口令：说「攻击 / 进攻」，附近村民追打你 ")
                .m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(VDConfig.SEARCH_RANGE.get() + " 格")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("内的生物，每次挥手 ")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(formatDistance(VDConfig.ATTACK_DAMAGE.get()) + " 点")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("伤害，直到全部干掉。")
                        .m_130940_(ChatFormatting.GREEN)), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("射击口令：说「射击 / 放箭」，附近村民持弓站桩，自动锁定离自己最近的生物，每 ")
                .m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(seconds(VDConfig.SHOOT_COOLDOWN_TICKS.get()))
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("放一支 ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(formatDistance(VDConfig.SHOOT_DAMAGE.get()) + " 点")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("伤害的箭；范围内没生物自动停火，箭不会伤到村民和你。")
                        .m_130940_(ChatFormatting.GREEN)), false);
        // The cooldown is printed through seconds and the power through formatDistance, while fall
        // height and guide range are printed as raw values.
        ctx.getSource().m_288197_(() -> Component.m_237113_("天基炮口令：说「天基炮 / 村民天基炮 / 轨道炮」，")
                .m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(VDConfig.SEARCH_RANGE.get() + " 格内")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("最近的村民本人就是炮弹：他被推上 ")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(VDConfig.SKY_STRIKE_FALL_HEIGHT.get() + " 格")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("高空，照你准星所指（最远 ")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(VDConfig.SKY_STRIKE_GUIDE_RANGE.get() + " 格")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("）垂直砸下来，落地即爆、威力 ")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(formatDistance(VDConfig.SKY_STRIKE_POWER.get()))
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("（默认打完就把这名村民烧掉，配置 skystrike.consumable=false 可让他活着爬出弹坑）；")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("附近没村民无法激活；这发爆炸会炸伤村民（配置 skystrike.hurtVillagers=false 可免），")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("只有你自己一滴血不掉，充能 ")
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(seconds(VDConfig.SKY_STRIKE_COOLDOWN_TICKS.get()))
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("。").m_130940_(ChatFormatting.GREEN)), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("召唤口令：说「召唤村民」，在你附近随机刷出 ")
                .m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(VDConfig.SUMMON_COUNT.get() + " 名")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("村民。").m_130940_(ChatFormatting.GREEN)), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("说「解散 / 各回各家 / 自由行动」跟随、列队、进攻、射击全部恢复原样。")
                .m_130940_(ChatFormatting.GREEN), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("快捷键：默认按 V 打开指挥菜单（跟随 / 列队 / 攻击 / 射击 / 天基炮 / 召唤 / 解散），可在「选项 → 控制」里改键。")
                .m_130940_(ChatFormatting.AQUA), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "英文也行：follow me / form up / attack / shoot / orbital strike / summon villagers / dismiss。")
                .m_130940_(ChatFormatting.GRAY), false);
        // Uses the same SEARCH_RANGE value as the delivery search in handleChat, so the help text
        // and the not-found reply name the same distance.
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "最近 " + VDConfig.SEARCH_RANGE.get() + " 格内的空闲村民会走过来送货；数量不设上限（可在配置里封顶）。")
                .m_130940_(ChatFormatting.GRAY), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("装了新模组的物品不认？OP 输入 /vdreload 重扫词库。")
                .m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * The dictionary is rebuilt before the counts are read, so the reply reports the new
     * dictionary's sizes along with the active delivery orders. It returns 1.
     */
    private static int reloadDict(CommandContext<CommandSourceStack> ctx) {
        ItemDictionary.INSTANCE.rebuild();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "[村民送货] 词库已重建：中文词条 " + ItemDictionary.INSTANCE.builtinCount()
                        + " 条（其中原版全量 " + ItemDictionary.INSTANCE.vanillaCount()
                        + " 条），英文/自动词条 " + ItemDictionary.INSTANCE.autoCount()
                        + " 条，正在跑的订单 " + VillagerDeliveryManager.INSTANCE.activeCount() + " 单。")
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }
}
