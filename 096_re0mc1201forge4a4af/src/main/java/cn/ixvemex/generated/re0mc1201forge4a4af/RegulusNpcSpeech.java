/*
 * Makes a boss NPC speak lines to nearby players, keeping its speech state in the entity's
 * persistent tag data so that the state lasts as long as the entity does. Combat ticks go to
 * tickBattle, which speaks each battle line at most once, spaced by a minimum gap. Non-combat
 * ticks go to tickIdle, which waits out a quiet period and then clears the spoken set and the
 * last-spoken time so every line can be said again. onDeath picks one random death line, and all
 * speech goes out through broadcast.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class RegulusNpcSpeech {
    private static final String USED_KEY = "regulus_conyas_lines_used";
    private static final String LAST_KEY = "regulus_conyas_line_at";
    private static final String IDLE_KEY = "regulus_conyas_idle_since";
    private static final int MIN_INTERVAL = 220;
    private static final int RESET_AFTER = 400;

    private static final String[] BATTLE_LINES = {
            "有人在听我说话吗？我不是说过我不想打吗？你要是还摆出这种态度，那就是无视我的意愿……那就是在侵犯我的权利。那是我被允许拥有的少数可怜财产……我的所有物。被夺走了。——对欲望如此之少的我来说，这是……不可原谅的！",
            "正因为如此我才说，我讨厌争斗。对我来说，只要能享受平凡日子的安稳与平静就够了，我再没有别的想要。不变的静止的时间和我自己，就是最完美的。所以我的手又小又弱，要守护属于自己的那点可怜的所有物，就得用尽全部的力量。我就是这样一个脆弱的存在。",
            "你——你不明白礼貌的意义吗？我可是先做了自我介绍的。唯一体贴的做法，就是你也报上名字，好让一切顺利推进。互相知道对方的名字，是建立工作关系的第一步，不是吗？我就是这么重视这类事的人。",
            "你没有做到，也做不到——那是你故意的吗？还是你活到今天都这么稀里糊涂地过来的？简直太无礼了。对别人省略礼节，等于表示你不把对方看得值得尊重，也就是说否认了对方的个体性。这无疑是在侵犯他者的权利。那么从任何理性的观点来看，这就是侵犯我的权利——我可是个无欲无求的理性的人。",
            "——啊，好。尊重他人本来就是尊重自己的一部分。这类概念虽然自然，但正因为如此，才能创造出一个让所有人都能过得更好的世界。人本就不该奢求太多，更不该接受超出自己阶层的幸福。舍弃自私的欲望，人人才能各取所需。这就是值得称道的睿智生活方式。",
            "不过，我虽然达成了要把新娘带走的目的……但是对于想杀我和新娘的你，还有从刚才开始就一直很烦人地挡在我面前这件事，我没法不把这当成权利受到侵害的正当复仇哦。真是讨厌，我又不是想要主动施暴的。只是正当的复仇而已。重要的是，这可是正当的行为。",
            "居然敢回嘴，真是意外啊。此外，被说成好像我有错的地方，就更让人受不了了。难道说，你是那种会把与自己意见不合的对手的意见全部否定掉的类型的人吗？那样的话，除了说你见识和气量都狭小浅薄之外，没有别的说法了。",
            "我是那种只想守护自己权利的和平主义者。我最讨厌打架了。",
            "既然你不肯承认我完美无缺，那我就用你的方式来跟你说话吧。",
            "我永远是对的！因为我所做的一切都是正当的！我就是正当性本身的定义！",
            "喂，你有在听人说话吗？我都说了我不想打了。你要是还摆出那种态度，那就是无视我的意愿……那就是在侵犯我的权利。",
            "这世上谁会有给我怜悯或绝望的权利？我会忍受任何人这样对我吗？我可是无欲无求啊！",
            "要说的话，就给我好好说。天才吗？你连话都理解不了吗？",
            "即使是那些人的妻子，也不能对我露出那种表情。我只是想让她们露出笑容而已，这有什么不对？",
    };

    private static final String[] DEATH_LINES = {
            "安静。别看我，别叫我的名字，别谈论我。我不想听你们说什么——停下来！",
            "我的双手又小又无力，仅仅是为了保护我自己那点微不足道的所有物，就已经是竭尽全力了。所以我的存在就是这么脆弱。",
            "你们这些人，不要擅自对我好！不要随随便便就同情我、可怜我！",
            "我做了什么错吗？我没有错。我没错、我没错、我没有错、我没有错、我是没错的、我是没错的——我是没错的！",
    };

    private RegulusNpcSpeech() {
    }

    /**
     * Clearing IDLE_KEY on every battle tick restarts the idle countdown, so a reset needs
     * RESET_AFTER uninterrupted idle ticks. A stored time of 0 means nothing has been spoken since
     * the last reset, so the gap check is skipped; with lastAt 1000, a tick at 1219 returns (219 <
     * 220) and a tick at 1220 may speak.
     */
    public static void tickBattle(RegulusConyasEntity npc, long gameTime) {
        CompoundTag data = npc.getPersistentData();
        data.m_128473_(IDLE_KEY);
        long lastAt = data.m_128454_(LAST_KEY);
        if (lastAt > 0L && gameTime - lastAt < MIN_INTERVAL) {
            return;
        }

        // Bitmask of battle lines already spoken; each line is said once until reset.
        int used = data.m_128451_(USED_KEY);
        // With 14 lines this is 16383, bits 0 to 13; the array must stay under 32 entries for an
        // int mask.
        int allUsed = (1 << BATTLE_LINES.length) - 1;
        if ((used & allUsed) == allUsed) {
            return;
        }

        // A random start with a wrapping scan finds an unused line in at most one pass: with start
        // 12 and bit 12 set, it tries 13, then wraps to 0.
        int start = npc.m_217043_().m_188503_(BATTLE_LINES.length);
        for (int i = 0; i < BATTLE_LINES.length; i++) {
            int index = (start + i) % BATTLE_LINES.length;
            int bit = 1 << index;
            if ((used & bit) != 0) {
                continue;
            }
            data.m_128405_(USED_KEY, used | bit);
            data.m_128356_(LAST_KEY, gameTime);
            broadcast(npc, BATTLE_LINES[index]);
            return;
        }
    }

    /**
     * Idle time only counts once a line has been used. The first idle tick records the start, and
     * a later tick resets the state: started at 500, the reset happens at 900.
     */
    public static void tickIdle(RegulusConyasEntity npc, long gameTime) {
        CompoundTag data = npc.getPersistentData();
        if (data.m_128451_(USED_KEY) == 0) {
            data.m_128473_(IDLE_KEY);
            return;
        }

        long idleSince = data.m_128454_(IDLE_KEY);
        if (idleSince <= 0L) {
            data.m_128356_(IDLE_KEY, gameTime);
            return;
        }
        if (gameTime - idleSince >= RESET_AFTER) {
            data.m_128405_(USED_KEY, 0);
            data.m_128356_(LAST_KEY, 0L);
            data.m_128473_(IDLE_KEY);
        }
    }

    /**
     * Death lines ignore the used mask and the interval, so the same line may repeat across
     * deaths.
     */
    public static void onDeath(RegulusConyasEntity npc) {
        int index = npc.m_217043_().m_188503_(DEATH_LINES.length);
        broadcast(npc, DEATH_LINES[index]);
    }

    private static void broadcast(RegulusConyasEntity npc, String line) {
        Level level = npc.m_9236_();
        // Off the server side nothing is sent.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The formatting codes colour the name apart from the line; one message object is reused
        // for every recipient.
        MutableComponent message = Component.m_237113_(
                "\u00a74雷古勒斯·柯尼亚斯：\u00a7f" + line
        );
        for (ServerPlayer player : serverLevel.m_6907_()) {
            // Any player whose value exceeds 64*64 = 4096 is skipped; the negated form also skips
            // a NaN result.
            if (!(player.m_20280_(npc) <= 64.0D * 64.0D)) {
                continue;
            }
            player.m_5661_(message, false);
        }
    }
}
