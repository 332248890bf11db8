/*
 * Empty class with no fields or methods.
 */
package app.contacts.model;

public class Placeholder {
}
