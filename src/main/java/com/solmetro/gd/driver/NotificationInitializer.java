/*
 * Exposes the inherited NotifHandler init method as a public start call.
 */
package com.solmetro.gd.driver;

public class NotificationInitializer extends com.solmetro.gd.ndkproxy.util.NotifHandler
{

    public void start()
    {
        init();
    }

}
