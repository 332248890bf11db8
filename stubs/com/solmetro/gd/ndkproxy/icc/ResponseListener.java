// Stand-in for the container SDK internal class com.solmetro.gd.ndkproxy.icc.ResponseListener (not served by any registry).
package com.solmetro.gd.ndkproxy.icc;

public class ResponseListener {
}
