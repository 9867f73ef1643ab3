// Stand-in for Minecraft: a mob with navigation, look control, target and equipment drop chances.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final String kind;
    private LivingEntity target;

    /** A negative attack damage leaves that attribute out, as for mobs that do not attack. */
    protected Mob(Level level, String kind, float width, float height, double speed, double attackDamage, double followRange) {
        super(level, width, height);
        this.kind = kind;
        defineAttribute(Attributes.MOVEMENT_SPEED, speed);
        if (attackDamage >= 0) defineAttribute(Attributes.ATTACK_DAMAGE, attackDamage);
        defineAttribute(Attributes.FOLLOW_RANGE, followRange);
    }

    @Override
    public void tick() {
        navigation.tick();
        super.tick();
        navigation.afterMove();
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public float getDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.085f);
    }

    public void playAmbientSound() {
        if (!isSilent() && level instanceof ServerLevel server) {
            // This stub always plays the hostile sound source at pitch 1, even for villagers and
            // animals; Minecraft uses the mob's own sound source and a randomised voice pitch.
            server.playSound(null, getX(), getY(), getZ(), new SoundEvent(Identifier.withDefaultNamespace("entity." + kind + ".ambient")),
                    SoundSource.HOSTILE, 1.0f, 1.0f);
        }
    }
}
