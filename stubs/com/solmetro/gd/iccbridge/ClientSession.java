// Stands in for the container SDK's internal ICC client session.
package com.solmetro.gd.iccbridge;

public interface ClientSession {
}
