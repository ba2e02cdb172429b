// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client;

import net.minecraft.client.tutorial.TutorialSteps;

public class Options {
    public TutorialSteps tutorialStep = TutorialSteps.MOVEMENT;
    private final OptionInstance<Boolean> realmsNotifications = new OptionInstance<>(true);

    public OptionInstance<Boolean> realmsNotifications() { return realmsNotifications; }
}
