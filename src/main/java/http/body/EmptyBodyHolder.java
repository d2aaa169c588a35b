/*
 * Declares a marker interface whose single shared instance is the anonymous EMPTY.
 */
package http.body;

public interface EmptyBodyHolder {

    EmptyBodyHolder EMPTY = new EmptyBodyHolder() {};
}
