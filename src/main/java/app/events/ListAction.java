/*
 * Enumerates list operations delivered to ActionListener callbacks along with their data.
 */
package app.events;

public enum ListAction
{
	SEARCH_QUERY_CHANGED,
	EDIT_MODE,
	CLEAR,
	REFRESH,
	CHECK_ALL_TO_DELETE,
	;
}
