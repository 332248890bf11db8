// Stands in for the container SDK's internal logger under its other name TAG (the members are Logger's).
package com.solmetro.gd.logging;

public class TAG extends Logger {
}
