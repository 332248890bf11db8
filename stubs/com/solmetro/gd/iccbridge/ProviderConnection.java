// Stands in for the container SDK's internal ICC provider connection.
package com.solmetro.gd.iccbridge;

public interface ProviderConnection {
}
