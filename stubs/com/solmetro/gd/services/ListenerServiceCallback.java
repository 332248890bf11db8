// Stands in for the container SDK's internal ICC delegation interface ListenerServiceCallback.
package com.solmetro.gd.services;

public interface ListenerServiceCallback {
}
