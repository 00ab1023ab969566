// Stand-in for the host: Forge 47 for Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

public final class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
