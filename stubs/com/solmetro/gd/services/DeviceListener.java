// Stands in for the container SDK's internal ICC delegation interface DeviceListener.
package com.solmetro.gd.services;

public interface DeviceListener {
}
