// Stands in for the container SDK's internal ICC delegation interface ReauthListener.
package com.solmetro.gd.services;

public interface ReauthListener {
}
