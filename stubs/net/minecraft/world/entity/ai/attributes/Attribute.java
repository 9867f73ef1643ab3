// Stand-in for Minecraft: an entity attribute, known by its name.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name) {
}
