// Stand-in for the container SDK internal interface com.solmetro.gd.iccservice.ServiceClientListener (not served by any registry).
package com.solmetro.gd.iccservice;

public interface ServiceClientListener {
}
