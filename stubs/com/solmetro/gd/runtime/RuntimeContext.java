// Stands in for the container SDK's internal runtime context handed to ICC tasks.
package com.solmetro.gd.runtime;

public class RuntimeContext {
}
