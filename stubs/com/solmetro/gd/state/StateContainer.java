// Stands in for the container SDK's internal container of UI states.
package com.solmetro.gd.state;

public class StateContainer {
}
