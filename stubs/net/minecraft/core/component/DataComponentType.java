// Stand-in for Minecraft's DataComponentType: the typed key of a value an ItemStack carries.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Builder<T> {
        public DataComponentType<T> build() {
            return new DataComponentType<>("component");
        }
    }
}
