package vodlisteners;

/** A listener VodDataManager keeps in its movie-listener list (registered and removed only). */
public interface VodMovieListener {
}
