// Stands in for the container SDK's internal description of a sent analytics request.
package com.solmetro.gd.network;

public class RequestInfo {
}
