// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft;

public enum ChatFormatting {
    GOLD, AQUA, GRAY, GREEN, RED, BOLD
}
