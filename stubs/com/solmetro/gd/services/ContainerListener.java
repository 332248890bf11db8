// Stands in for the container SDK's internal ICC delegation interface ContainerListener.
package com.solmetro.gd.services;

public interface ContainerListener {
}
