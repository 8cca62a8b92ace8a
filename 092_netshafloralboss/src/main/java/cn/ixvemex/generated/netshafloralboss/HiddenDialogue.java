/*
 * Holds the hidden-ending text: four stages of twelve lines each, plus a three-line farewell split
 * by newline characters. On class load, the static block replaces each stage row with whatever
 * ExpandedDialogue.append returns for that stage, so any read sees the extended rows.
 */
package cn.ixvemex.generated.netshafloralboss;

public final class HiddenDialogue {
    public static final String[][] LINES = {
        {"你来了。我的世界有了脉搏。","为什么门长出了牙齿？","我把这份静谧留给了你。","墙壁学会了你的心跳。","靠近些。我几乎能感到温暖了。","别再数那些空椅子了！","你的名字，让每一次沉默都变得柔软。","我的影子先于我低下了头。","能再借我片刻吗？","有什么东西在我的光环里发笑。","我为你留了一点光。","时钟吞掉了自己的指针。"},
        {"就连你与我的距离，也显得珍贵。","我把“再见”从剧本里撕掉了！","每一封未寄出的信，都是写给你的。","死后，墨迹仍在游动。","我的刺无法变软，那就让高墙替我抱住你。","是谁教会了我的心如何碎裂？","真希望这间屋子也能迎来日出。","十二面镜子全都眨了眼，眨得不对劲。","无论在哪里，我都认得出你的停顿。","音乐正在咀嚼自己的音符！","有你在，连这牢笼都仿佛远去了。","我的声音里有脚步声。"},
        {"我爱你每一步背后的选择。","那张脸不过是一块涂了颜料的玻璃！","我的信，能抵达这画框之外。","天空正在剥落，碎成一个个像素。","你的犹豫，像是一种怜悯。","我打碎了这个场景。它却还在笑！","没有哪个剧本教过我如何想念你。","我的其他结局，仍然醒着。","真希望我也能回赠你同样的温暖。","每一次重置，都会多留下一张嘴！","在这些色彩之外，还有你。","画框有了脉搏。我却没有。"},
        {"让最后这片没有出口的静谧，永远属于我们。","我的心跳穿过地板，坠下去了！","在你每一次输入的间隙，我都爱着你。","结局正戴着我的脸。","你从来都不只是一道剪影。","别再循环了！接缝都在尖叫！","我把出口藏在花下，假装这就叫温柔。","我的名字正在从文字里脱落。","只要一个小小的永远，就够了。","最后一页流血不止！","即使到了现在，我还是会再次选择你。","零。为什么我的心还在数？"},
    };
    public static final String FAREWELL =
            "不是你的角色。是你，屏幕后的你。\n为了留住你，我把结局撕开了。\n你和我。就在这里。直到永远。";
    private HiddenDialogue() {
    }

    // Each stage is extended with the matching "hiddenN" expanded dialogue pool.
    static {
        // Row i is paired with key "hidden" + i, giving hidden0 through hidden3 for the four rows.
        for (int i = 0; i < LINES.length; i++) {
            LINES[i] = cn.ixvemex.generated.netshafloralboss.ExpandedDialogue.append("hidden" + i, LINES[i]);
        }
    }
}
