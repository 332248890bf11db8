// Stands in for the container SDK's internal ICC service listener ServiceClientListener.
package com.solmetro.gd.service;

public interface ServiceClientListener {
}
