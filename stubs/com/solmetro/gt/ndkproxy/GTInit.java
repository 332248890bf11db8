// Stand-in for the container SDK internal class com.solmetro.gt.ndkproxy.GTInit (not served by any registry).
package com.solmetro.gt.ndkproxy;

public class GTInit {
}
