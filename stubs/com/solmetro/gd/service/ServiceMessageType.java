// Stands in for the container SDK's internal ICC message kind.
package com.solmetro.gd.service;

public enum ServiceMessageType {
    INTER_DEVICE_DATA
}
