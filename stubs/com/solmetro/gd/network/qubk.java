// Stand-in for the container SDK internal class com.solmetro.gd.network.qubk (not served by any registry).
package com.solmetro.gd.network;

public class qubk {
    private final udj storage;
    public qubk(udj storage) { this.storage = storage; }
}
