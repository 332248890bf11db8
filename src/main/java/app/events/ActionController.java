/*
 * Declares how ActionListener callbacks are registered and removed, and two ways to issue a
 * ListAction with data.
 */
package app.events;

public interface ActionController
{
	void addActionListener( ActionListener actionListener );

	void performAction( int resourceId, ListAction action, Object data );

	void dispatchAction( ListAction action, Object data );

	void removeActionListener( ActionListener actionListener );
}
