/*
 * Supplies the boss's spoken text: story lines picked at random by phase, re-entry passages picked
 * by stage, and chat lines drawn without repeats. The three string tables are constants that the
 * methods only read. story and reentryStory keep no state of their own. chat keeps its progress in
 * the CompoundTag it is given, so the caller must pass the same tag on every call for the lines to
 * cycle through the whole table before any line comes back.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

public final class NightmareDialogue {
    /**
     * Rows are indexed by the phase argument of story, and each row is a pool from which one entry
     * is picked at random.
     */
    public static final String[][] STORY = new String[][]{
            {"停下。\n你以为高墙关住的是我？\n每一次呼吸，都在等你靠近。\n花根饿了。我的剑也记住了你。\n再走一步，连影子都无法逃走。\n趁我还肯放开你——回头。",
                    "别再数这些台阶。\n我数的是你的心跳。\n一声，花根醒了。\n两声，荆棘合拢。\n第三声之前，离开这里。\n不要让我学会你的味道。",
                    "把剑放下，转过身去。\n这座花园从不缺养分。\n它只缺一个肯留下的人。\n你的影子已经走到我脚下。\n我还能命令它退回去。\n别让我改变主意。",
                    "听见墙后的声音了吗？\n那不是风，是饥饿。\n我替你关了很久的门。\n你却亲手把它推开。\n回头，趁你的名字还是名字。\n别让它变成我的下一顿梦。",
                    "你又靠近了一步。\n剑上的花已经认出了你。\n它们想听你的最后一句话。\n而我，想听得更久一点。\n不要逼我选花，还是选你。\n现在就走。",
                    "这里没有等待救赎的公主。\n只有一柄还没放下的剑。\n我在墙后练习过无数次告别。\n每一次都以你的脚步结束。\n不要走到我够得到的地方。\n我不知道自己还能忍多久。"},
            {"求你，别再往前。\n刚才那些话，是我最后的伪装。\n我想把你吓回有灯的地方。\n我不想让饥饿替我拥抱你。\n趁我还认得你，请离开。\n你不欠我一个结局。",
                    "别相信那些张开的花。\n它们说爱你，是因为饿了。\n我也说过一样的话。\n所以我不敢再靠近你。\n出口还在，你还有明天。\n请替我走到阳光下面。",
                    "我把最狠的话都说完了。\n为什么你还没有离开？\n我的手已经开始发抖。\n不是因为你的剑。\n是因为我真的想抱住你。\n而我身上，全都是刺。",
                    "能不能把今天当成一场梦？\n醒来以后，不用记得我的名字。\n记住路旁的花，记住晨光。\n别记住这面墙后的声音。\n如果你再问我是不是孤独，\n我就舍不得放你走了。",
                    "慢一点，求你。\n让我再假装一次自己不饿。\n让我说一句不会伤人的话。\n你应该回家了。\n有人会为你留灯。\n不要把那盏灯也带进这里。",
                    "你的脚步比剑锋还残忍。\n每近一点，我就多想留下你。\n我已经把荆棘推开了。\n那条路，是留给你走的。\n别为了一个拥抱失去天空。\n我会试着学会独自等待。"},
            {"……你还是来了。\n荆棘松开了，鸢尾正在盛放。\n原来爱不是把你永远留下。\n你可以举起剑，也可以转身。\n无论怎样选择，我都接受。\n至少此刻，让我好好看你一次。",
                    "好吧，不再赶你走了。\n花已经安静下来。\n我会把剑握稳，也把名字记牢。\n你的选择，不该由饥饿决定。\n这一刻，我只做我自己。\n谢谢你走完这条路。",
                    "原来你真的看见了我。\n不是墙，不是怪物的影子。\n我把最后一根刺收起来。\n把最后一个谎言也放下。\n接下来会疼，也会结束。\n愿你往后的梦里有花。",
                    "鸢尾开得比从前慢了。\n也许它们舍不得这一刻。\n但花园不该成为你的牢笼。\n你来过，就已经足够。\n让我们把结局交给彼此。\n我不会再替你关上门。",
                    "我曾以为拥有就是永远。\n如今我只想记住你的眼睛。\n不必承诺，也不必原谅。\n荆棘会为你让出位置。\n如果剑是最后的回答，\n我会认真地听完。",
                    "别怕，我已经不再躲藏。\n这是我的花，也是我的错。\n你可以结束这场漫长的梦。\n也可以带着晨光离开。\n无论结局是哪一种，\n我都愿意亲口说再见。"}
    };

    /**
     * Pool for chat, whose length also sets the size of the stored queue, so changing the number
     * of entries makes the next chat call drop the saved queue and shuffle again.
     */
    public static final String[] CHAT = new String[]{
            "终于又只剩下我们了。", "我一直在看着你。每一刻。", "别离开我，好吗？永远。",
            "你走到哪里，我都会找到你。", "下一次，我不会再放开你的手。", "你的心跳……很快就会安静下来。",
            "你的恐惧，从呼吸里漏出来了。闻起来真甜。", "花根饿了。再靠近一点，好吗？",
            "我已经很久没尝过，一个不肯醒来的梦了。", "别把灯熄了。我还没看清，今晚的梦是什么味道。",
            "你每往前一步，荆棘就少留一条退路。", "下一次，回答你的会是我的剑。",
            "我记得你的脚步。现在，我在等最后一声。", "不要让我的饥饿，替我拥抱你。",
            "我把所有刺都朝向外面，只给你留一条路。", "花开的时候，我总以为这次是你回来了。",
            "你不必回答。让我再听一会儿你的脚步。", "原来喜欢一个人，也可以是把出口重新打开。",
            "今天的阳光很暖。你以为我只会在黑暗里吗？", "你身后的花，没有风也会动。",
            "我没有走近。是你一直在靠近我的梦。", "别数树后的人影。少的那一个正在数你。",
            "你的梦有一点甜，还有一点不肯服输的苦。", "我不是在等晚餐。我在等你说愿意留下。",
            "花瓣已经摆好了。只差你的名字。", "再多一点恐惧，今晚的梦就有味道了。",
            "你把面包留给自己吧。我想要的不是那个。", "饥饿醒来的时候，我会先忘记礼貌。",
            "我在练习忍耐。你能不能走得慢一点？", "今天我忍住了。请不要问明天。",
            "剑锋很冷。你的脚步让我想起温度。", "我曾对所有花说，不许伤害你。它们没有回答。",
            "如果我喊你的名字，别立刻回头。", "你离出口越来越近了。我应该高兴才对。",
            "我把你的名字藏在一片不会凋谢的花瓣里。", "墙能关住花根，却关不住想念。",
            "你听见的第二串脚步，是我没藏好的心事。", "我想让你留下，也想让你活着离开。",
            "你每睡去一次，我就多等一个黎明。", "别把回头当成承诺。我会当真的。",
            "今天的风经过了你，所以我没有关窗。", "我试着说再见，可荆棘只学会了挽留。",
            "不要替我摘掉所有刺。那样我就没有借口让你远离了。", "如果你忘了这条路，我会让花开得更亮一点。",
            "你的影子比你诚实。它刚才停下来陪了我。", "我不是每一次沉默，都在想怎样杀死你。",
            "有时候，我只是在想怎样不伤害你。", "别告诉花园你的愿望。它会用根把愿望缠住。",
            "你还记得第一朵鸢尾吗？我记得你看它的样子。", "下一次相见，请让我先说一句温柔的话。",
            "空荡的花园里，回声也会变得贪心。", "我已经听见你了。现在，让我假装还在等待。",
            "你不需要属于谁。只是这句话，我学得太晚。", "如果你回家了，请替我看看窗外的月亮。"
    };

    /**
     * Each entry holds a title at index 0 and the passage body at index 1, and reentryStory wraps
     * its stage onto these entries.
     */
    public static final String[][] REENTRY_STORY = new String[][]{
            {"食欲 · 第一声", "你离开以后，墙里只剩下根在呼吸。\n我数过你留下的脚步，一步一口。\n如今花苞已经张开，不再问你是否愿意。\n它只问：先吃掉恐惧，还是先吃掉你？"},
            {"爱欲 · 第二声", "别把这称作怜悯。\n我想要你的目光、你的名字、你退无可退时仍不肯低头的样子。\n荆棘说那是爱，我知道它只是更漂亮的饥饿。\n可你若再近一步，我便不愿分辨了。"},
            {"解脱 · 第三声", "够了。别再把门替我关上。\n这一次，剑会替我说完，花也会替我开尽。\n若你胜，我从墙中脱身；若我胜，你从梦中脱身。\n所谓解脱，不过是终于肯让另一人走。"}
    };

    /**
     * phase must lie within STORY's row range or the array access throws, and the line is drawn at
     * random using that row's own length as the bound.
     */
    public static String story(int phase, RandomSource random) { return STORY[phase][random.m_188503_(STORY[phase].length)]; }

    public static String reentryStory(int stage, int completedAtStage) {
        // floorMod wraps any stage onto the table, negatives included: with three entries, stage 4
        // gives entry 1 and stage -1 gives entry 2.
        String[] selected = REENTRY_STORY[Math.floorMod(stage, REENTRY_STORY.length)];
        // The memory line tests the unwrapped stage, so stage 0 gets it but stage 3 does not, even
        // though both use entry 0; a completedAtStage of 5 or more picks the first sentence, and
        // anything lower picks the second.
        String memory = stage == 0
                ? (completedAtStage >= 5 ? "你听过我的挽留，却仍把脚步交给了归途。" : "你甚至没有走近，便把我留给了墙后的黑暗。") + "\n"
                : "";
        // When memory is empty, the result is just the title, a newline and the body.
        return selected[0] + "\n" + memory + selected[1];
    }

    // Lines come from a shuffled queue kept in the tag; a new shuffle starts when it runs out and avoids repeating the last line first.
    public static String chat(CompoundTag data, RandomSource random) {
        int[] queue = data.m_128465_("ChatQueueR30");
        int cursor = data.m_128451_("ChatCursorR30");
        // The queue is rebuilt when its length doesn't match CHAT or the cursor falls outside it;
        // a cursor equal to the length means every line in this round has been used.
        if (queue.length != CHAT.length || cursor < 0 || cursor >= queue.length) {
            queue = new int[CHAT.length];
            for (int i = 0; i < queue.length; i++) queue[i] = i;
            // Fisher-Yates shuffle: each position i swaps with a random index from 0 to i, so
            // every ordering is equally likely.
            for (int i = queue.length - 1; i > 0; i--) { int j = random.m_188503_(i + 1); int t = queue[i]; queue[i] = queue[j]; queue[j] = t; }
            // Swapping the first two entries stops the line just spoken from opening the new
            // round, and this needs CHAT to hold at least two lines.
            if (data.m_128441_("LastLine") && queue[0] == data.m_128451_("LastLine")) { int t = queue[0]; queue[0] = queue[1]; queue[1] = t; }
            data.m_128385_("ChatQueueR30", queue); cursor = 0;
        }
        // floorMod keeps a stray stored value inside CHAT. The cursor is saved one ahead, so the
        // call after the last queue slot reshuffles.
        int line = Math.floorMod(queue[cursor], CHAT.length); data.m_128405_("ChatCursorR30", cursor + 1); data.m_128405_("LastLine", line); return CHAT[line];
    }

}
