// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Chat text: contents, a style and appended siblings. */
public interface Component {
    ComponentContents getContents();
    Style getStyle();
    java.util.List<Component> getSiblings();

    /** Plain text of this component and its siblings, without formatting. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().text());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return new MutableComponent(new TranslatableContents(key)); }
}
