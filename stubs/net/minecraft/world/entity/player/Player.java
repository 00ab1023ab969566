// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Prints every message it gets on the console, with its name. */
public class Player extends LivingEntity {
    private final String name;
    private String gameMode = "survival";

    public Player(Level level, String name) {
        super(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft:player")), level, 0.0D, 64.0D, 0.0D, 20.0D);
        this.name = name;
    }

    /** survival, creative or spectator */
    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public boolean m_7500_() {
        return gameMode.equals("creative");
    }

    public boolean m_5833_() {
        return gameMode.equals("spectator");
    }

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[" + name + (actionBar ? " action bar] " : "] ") + message.getString());
    }

    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    @Override
    public String m_6302_() {
        return name;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }
}
