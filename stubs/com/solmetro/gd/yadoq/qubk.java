// Stand-in for the container SDK internal class com.solmetro.gd.yadoq.qubk (not served by any registry).
package com.solmetro.gd.yadoq;

public class qubk extends ssc {
}
