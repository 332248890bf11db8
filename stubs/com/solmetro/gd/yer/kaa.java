// Stand-in for the container SDK internal class com.solmetro.gd.yer.kaa (not served by any registry).
package com.solmetro.gd.yer;

public class kaa extends jvf {
}
