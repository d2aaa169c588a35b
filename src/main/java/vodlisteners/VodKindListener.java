package vodlisteners;

/** A listener VodDataManager keeps in its kind-listener list (registered and removed only). */
public interface VodKindListener {
}
