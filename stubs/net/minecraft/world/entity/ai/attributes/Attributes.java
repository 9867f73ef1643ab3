// Stand-in for Minecraft: the attributes the mod changes.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed");
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage");
    public static final Attribute FOLLOW_RANGE = new Attribute("follow_range");

    private Attributes() {
    }
}
