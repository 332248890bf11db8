// Stand-in for the container SDK internal interface com.solmetro.gd.iccservice.ServiceListener (not served by any registry).
package com.solmetro.gd.iccservice;

public interface ServiceListener {
}
