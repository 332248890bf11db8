/*
 * Two constants, Ascending then Descending, with no fields or methods.
 */
package b.a.a.a.a.f.enums;

public enum SortDirection
{
	Ascending,
	Descending
}
