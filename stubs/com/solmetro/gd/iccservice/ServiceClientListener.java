// Stand-in for the container SDK internal class com.solmetro.gd.iccservice.ServiceClientListener (not served by any registry).
package com.solmetro.gd.iccservice;

public class ServiceClientListener {
}
