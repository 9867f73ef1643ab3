// Stand-in for Minecraft: damage type ids.
package net.minecraft.world.damagesource;

import net.minecraft.resources.Identifier;

public final class DamageTypes {
    /**
     * Plain ids here; Minecraft's are registry keys.
     */
    public static final Identifier FALL = Identifier.withDefaultNamespace("fall");
    public static final Identifier MOB_ATTACK = Identifier.withDefaultNamespace("mob_attack");
    public static final Identifier PLAYER_ATTACK = Identifier.withDefaultNamespace("player_attack");

    private DamageTypes() {
    }
}
