package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * [MutableCreationExtras] implementation of the [CreationExtras].
 *
 * @param initialExtras initial [CreationExtras] to store in this object.
 */
public final class MutableCreationExtras extends CreationExtras {
    /**
     * Mask bit 0 is set, so this starts from the empty extras.
     */
    public MutableCreationExtras() {
        this(null, 1, null);
    }

    /**
     * Copies the mappings, not the values. Later puts on either map don't reach the other, but the
     * stored objects are shared.
     */
    public MutableCreationExtras(@NotNull CreationExtras initialExtras) {
        super();
        this.getEntries().putAll(initialExtras.getEntries());
    }

    // default-argument form: bit 0 of the mask replaces initialExtras with the empty extras
    public MutableCreationExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (CreationExtras)CreationExtras.Empty.EMPTY : initialExtras);
    }

    /**
     * Unchecked cast: a value stored under a mismatched type fails only where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public  <T> T get2(@NotNull Key<T> key) {
        return (T) this.getEntries().get(key);
    }

    /**
     * Associates [t] to a given [key].
     *
     * @param key key used to associate an extra value. Can be used to retrieve a [t] using
     * [get2][CreationExtras.get2] and its corresponding [Key]
     * @param t extra value [t] to store in [CreationExtras]
     */
    public final <T> void set(@NotNull Key<T> key, @Nullable T t) {
        // A null value is stored, and get2 then returns null just as for an absent key.
        this.getEntries().put(key, t);
    }
}
