// Stands in for the container SDK's internal ICC service listener ServiceProviderListener.
package com.solmetro.gd.service;

public interface ServiceProviderListener {
}
