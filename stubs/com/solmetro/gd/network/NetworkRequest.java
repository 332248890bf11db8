// Stands in for the container SDK's internal network request.
package com.solmetro.gd.network;

public interface NetworkRequest {
    String getId();
}
