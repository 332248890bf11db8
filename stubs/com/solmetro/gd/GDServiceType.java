// Stands in for the container SDK's service type enum.
package com.solmetro.gd;

public enum GDServiceType {
    GD_SERVICE_TYPE_APPLICATION,
    GD_SERVICE_TYPE_SERVER
}
