// Stand-in for the container SDK internal class com.solmetro.gd.eebo.udj (not served by any registry).
package com.solmetro.gd.eebo;

public class udj {
}
