// Stands in for the container SDK's internal security interceptor of network requests.
package com.solmetro.gd.network;

public class SecurityInterceptor {
}
