// Stand-in for the host: Forge 47 for Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraftforge.eventbus.api;

public class Event {
}
