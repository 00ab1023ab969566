// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** One world with one overworld, its players and its commands. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer(Path world) {
        this.overworld = new ServerLevel(this, new DimensionDataStorage(world.resolve("data")));
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** ServerTickEvent START, each entity ages (a player between its PlayerTickEvent START and END), ServerTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (Entity entity : new ArrayList<>(overworld.entities())) {
            if (entity.m_213877_()) continue;
            if (entity instanceof Player player) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            entity.f_19797_++;
            if (entity instanceof Player player) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Writes the world's dirty saved data. */
    public void stop() {
        overworld.m_8895_().save();
    }
}
