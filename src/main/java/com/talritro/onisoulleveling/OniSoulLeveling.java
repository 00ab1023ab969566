/*
 * Mod entry point: its constructor registers OniServerConfig.SPEC as the SERVER config and puts
 * one instance each of SoulLevelingEvents, MobScalingEvents and SoulCommands on the Forge event
 * bus.
 */
package com.talritro.onisoulleveling;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(OniSoulLeveling.MOD_ID)
public class OniSoulLeveling {
    public static final String MOD_ID = "oni_soul_leveling";

    public OniSoulLeveling() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, OniServerConfig.SPEC);
        MinecraftForge.EVENT_BUS.register(new SoulLevelingEvents());
        MinecraftForge.EVENT_BUS.register(new MobScalingEvents());
        MinecraftForge.EVENT_BUS.register(new SoulCommands());
    }
}
