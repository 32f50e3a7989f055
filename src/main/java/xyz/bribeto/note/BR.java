/*
 * Empty class body with no fields, methods or nested types.
 */
package xyz.bribeto.note;

public class BR {
}
