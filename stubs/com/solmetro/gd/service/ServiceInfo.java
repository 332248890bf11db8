// Stands in for the container SDK's internal description of a backend service.
package com.solmetro.gd.service;

public class ServiceInfo {
}
