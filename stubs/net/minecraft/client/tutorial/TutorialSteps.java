// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.tutorial;

public enum TutorialSteps { MOVEMENT, FIND_TREE, NONE }
