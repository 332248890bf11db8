// Stands in for the container SDK's internal owner of a UI state.
package com.solmetro.gd.statemachine;

public class StateOwner {
}
