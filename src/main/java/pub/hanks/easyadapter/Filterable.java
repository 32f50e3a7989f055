/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package pub.hanks.easyadapter;

public interface Filterable {
}
