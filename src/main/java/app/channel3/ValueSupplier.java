package app.channel3;

import java.util.function.Supplier;

/**
 * Raw Supplier that returns whatever object it currently holds; value stays publicly reassignable.
 */
public final class ValueSupplier implements Supplier {
    public ValueSupplier(Object value) {
        this.value = value;
    }

    public Object value;

    @Override
    public Object get() {
        return value;
    }
}
