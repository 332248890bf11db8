// Stands in for the container SDK's internal store of container crypto state.
package com.solmetro.gd.storage;

public class CryptoStore {
}
