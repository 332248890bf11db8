/*
 * Process-wide map from keys to IccConnection objects, created lazily by a synchronized accessor
 * with initial capacity 4. Several keys may point at the same connection, and removing any one of
 * those keys drops every key mapped to that connection.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.HashMap;
import java.util.Iterator;

final class IccConnectionRegistrar extends HashMap {

	private static IccConnectionRegistrar instance = null;

	IccConnectionRegistrar( int capacity ) {
		super(capacity);
		
		GTLog.logTagged( 16, "IccConnectionRegistrar::", "IccConnectionRegistrar()\n" );
    }
	
    static synchronized IccConnectionRegistrar getInstance() {
    	
    	if ( null == instance ) {
    		instance = new IccConnectionRegistrar(4);
    	}
    	
    	return instance;
    }
	
    @Override
    public Object remove(final Object key) {
        IccConnection connection;

        connection = ( IccConnection ) super.remove( key );
        if ( null != connection ) {
            // It was found on the map, so remove all references to it
            Object  object;
            final Iterator<String>   iterator;

            // Other keys still mapped to the same object, compared by identity, are deleted
            // through the iterator; e.g. with keys a and b sharing one connection, remove(a) also
            // clears b.
            iterator = keySet().iterator();
            while ( iterator.hasNext() ) {
                object = get( iterator.next() );
                if ( object == connection ) {
                    iterator.remove();
                }
            }
        }

        return connection;
    }
}
