// Stands in for the container SDK's internal network strategy of a request.
package com.solmetro.gd.strategy;

public class NetworkStrategy {
}
