// Stand-in for Minecraft: a namespaced id such as minecraft:stone; parse refuses characters Minecraft refuses.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public Identifier {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public static Identifier parse(String id) {
        int c = id.indexOf(':');
        return c < 0 ? withDefaultNamespace(id) : new Identifier(c == 0 ? "minecraft" : id.substring(0, c), id.substring(c + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
