package app.viewmodel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * [key:value] map used to pass parameters to a view model factory.
 *
 * Extras are retrieved using [get2] and their corresponding [Key] object, which
 * serves as a key in this map.
 * @see MutableCreationExtras to create and modify [CreationExtras]
 */
public abstract class CreationExtras {

    /**
     * Kept in insertion order. getEntries hands out this live map, so writes through it change
     * these extras.
     */
    private final Map<Key<?>, Object> entries = new LinkedHashMap<>();

    @Nullable
    public abstract <T> T get2(@NotNull Key<T> key);

    public final Map<Key<?>, Object> getEntries() {
        return entries;
    }

    /**
     * Declares no equals, so keys match by identity unless an implementation overrides it.
     */
    public interface Key<T> {
    }

    /**
     * Empty [CreationExtras] without any parameters.
     */
    public static final class Empty extends CreationExtras {

        public static final Empty EMPTY = new Empty();

        private Empty() {

        }
        /**
         * Ignores the key: every lookup answers null.
         */
        @Nullable
        @Override
        public  <T> T get2(@NotNull Key<T> key) {
            return null;
        }
    }
}
