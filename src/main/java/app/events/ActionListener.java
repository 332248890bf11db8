/*
 * Callback that receives a ListAction together with its untyped data payload.
 */
package app.events;

public interface ActionListener
{
	void onAction( ListAction action, Object data );
}
