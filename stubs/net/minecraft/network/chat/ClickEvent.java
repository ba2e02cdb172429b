// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.chat;

/** What clicking a component does. */
public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}
}
