/*
 * A Page subtype that declares no fields of its own.
 */
package unnamed;

public final class EmptyData extends Page {
}
