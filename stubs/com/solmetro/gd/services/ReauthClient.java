// Stands in for the container SDK's internal ICC delegation interface ReauthClient.
package com.solmetro.gd.services;

public interface ReauthClient {
}
