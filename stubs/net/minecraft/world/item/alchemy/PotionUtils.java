// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.item.alchemy;

import java.util.Collection;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

/** Keeps the potion and custom effects in the stack's tag, as the real game does. */
public final class PotionUtils {
    private PotionUtils() {
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", potion.toString());
        return stack;
    }

    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
        ListTag list = new ListTag();
        for (MobEffectInstance effect : effects) {
            list.add(StringTag.m_129297_(effect.toString()));
        }
        stack.m_41784_().m_128365_("CustomPotionEffects", list);
        return stack;
    }
}
