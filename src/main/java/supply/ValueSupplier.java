/*
 * Abstract supplier of a single value, returned by get as an Object.
 */
package supply;

public abstract class ValueSupplier {
    public ValueSupplier() {
    }

    public abstract Object get();
}
