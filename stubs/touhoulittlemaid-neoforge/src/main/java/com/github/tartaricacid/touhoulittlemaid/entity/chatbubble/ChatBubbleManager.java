// Stand-in for Touhou Little Maid's ChatBubbleManager: the bubbles over a maid's head, newest last.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import java.util.ArrayList;
import java.util.List;

public class ChatBubbleManager {
    private final List<IChatBubbleData> bubbles = new ArrayList<>();

    public void addChatBubble(IChatBubbleData data) {
        bubbles.add(data);
    }

    public List<IChatBubbleData> getChatBubbles() {
        return bubbles;
    }
}
