// Stands in for the container SDK's internal ICC delegation interface ServiceCallback.
package com.solmetro.gd.services;

public interface ServiceCallback {
}
