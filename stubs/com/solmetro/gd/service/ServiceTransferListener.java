// Stands in for the container SDK's internal ICC service listener ServiceTransferListener.
package com.solmetro.gd.service;

public interface ServiceTransferListener {
}
