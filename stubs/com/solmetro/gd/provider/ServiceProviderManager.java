// Stands in for the container SDK's internal service provider manager.
package com.solmetro.gd.provider;

public class ServiceProviderManager {
}
