// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingGetProjectileEvent;

public class Mob extends LivingEntity {
    public Mob(EntityType type, Level level, double x, double y, double z, double maxHealth) {
        super(type, level, x, y, z, maxHealth);
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** The ammunition for a weapon: an arrow unless a LivingGetProjectileEvent listener sets another. */
    public ItemStack m_6298_(ItemStack weapon) {
        LivingGetProjectileEvent event = new LivingGetProjectileEvent(this, weapon, new ItemStack(Items.f_42412_));
        MinecraftForge.EVENT_BUS.post(event);
        return event.getProjectileItemStack();
    }
}
