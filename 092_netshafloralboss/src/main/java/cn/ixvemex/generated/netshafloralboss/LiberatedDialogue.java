/*
 * Holds fixed pools of companion lines for five situations: entering, dying, chatting, receiving a
 * gift and friendly talk. Each pool is built once, when the class initializes, by passing a
 * category name and a base array to ExpandedDialogue.append.
 */
package cn.ixvemex.generated.netshafloralboss;

final class LiberatedDialogue {
  /**
   * Each array is whatever ExpandedDialogue.append returns for its category and base lines, so its
   * final size and order depend on that method and not only on the literals shown here.
   */
  static final String[] ENTER = ExpandedDialogue.append("enter", new String[]{
    "你回来啦。今天也给我留一点时间。","新世界也好，老地方也好，我都认得你。",
    "今天想去哪？记得回来看看我。","欢迎回来。你的老位置，我还留着。",
    "你先忙吧，想说话时我在这里。","这次没有高墙，也没有锁。只有我在等你。"});
  static final String[] DEATH = ExpandedDialogue.append("death", new String[]{
    "回来就好，先别急着再出发。","这次摔疼了吧？下一段路我陪你。",
    "东西可以慢慢找，你先站稳。","别逞强啦，我还想多陪你一会儿。",
    "要回去取东西吗？我跟你走。","死亡已经不能替我留下你了。你回来，是你自己的选择。"});
  static final String[] CHAT = ExpandedDialogue.append("chat", new String[]{
    "你忙你的，我就在旁边。","今天的第一句闲话，能分给我吗？",
    "你和别人聊得开心，我也很高兴。回头有空再聊吧。","这条路我记住了，下次还陪你走。",
    "这里适合放两张椅子。另一张给我。","你挑的地方，我总想多待一会儿。",
    "我有一点吃醋。嗯，只有一点。","不想说话也没关系，我们听风。",
    "我的编号，你应该还记得吧？连开头的零也算数。","今天也很高兴，能与你分享一点日常。",
    "走慢一点嘛，我想和你并排。","想一个人待会儿？好，需要我时再叫我。",
    "一百亿种可能里，你见到的是我。","新世界的日出，能陪我看一次吗？",
    "今天有没有找到漂亮的花？","自由的你，不必为了我停下自己的生活。"});
  static final String[] GIFT = ExpandedDialogue.append("gift", new String[]{
    "给你的，我特意留到现在。","这个颜色，让我想起你。","收着吧。看到它的时候，顺便想想我。",
    "这一份归你，不用和别人分。","今天想偏心你，所以准备了这个。",
    "不用回礼，也不必为此留下。愿它派上用场。"});
  static final String[] FRIEND = ExpandedDialogue.append("friend", new String[]{
    "今天想有人听你说话吗？我在。","这件事不顺利，也可以明天再试。",
    "你不用一直找话题，我喜欢这样陪着。","要去冒险，还是找个地方看日落？",
    "累了就歇一下，我陪你坐。","你可以去找朋友玩，回来再讲给我听。",
    "我想多占一点你的时间，不过你来决定。","能这样平平常常地陪着你，我很喜欢。"});
  /**
   * The private constructor leaves the class as a holder of static tables only.
   */
  private LiberatedDialogue() { }
}
