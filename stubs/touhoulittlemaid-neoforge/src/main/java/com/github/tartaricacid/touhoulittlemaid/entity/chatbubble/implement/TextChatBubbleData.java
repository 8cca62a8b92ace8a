// Stand-in for Touhou Little Maid's TextChatBubbleData: a bubble of text (type 2: the plain frame).
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.IChatBubbleData;
import net.minecraft.network.chat.Component;

public record TextChatBubbleData(Component text, int type) implements IChatBubbleData {
    public static TextChatBubbleData type2(Component text) {
        return new TextChatBubbleData(text, 2);
    }
}
