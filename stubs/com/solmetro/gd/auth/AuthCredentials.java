// Stands in for the container SDK's internal credentials an analytics auth token is built for.
package com.solmetro.gd.auth;

public class AuthCredentials {
}
