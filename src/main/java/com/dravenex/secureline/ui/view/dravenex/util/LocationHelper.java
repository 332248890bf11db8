/*
 * Reads the device's last known position and keeps its coordinates on the instance.
 * fetchLastLocation first resets both coordinates, then checks permissions. It prefers the network
 * provider's cached fix over the GPS one, stores the coordinates and reports whether it found a
 * fix. getLatitude and getLongitude return what the latest fetch stored, so they should be read
 * only after it returns true. isLocationEnabled only asks whether either provider is switched on.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;

import java.util.List;

public class LocationHelper
{
 private static final String TAG = "com.dravenex.secureline.ui.view.dravenex.util.q";

 /**
  * Both stay 0.0 until a fetch succeeds, and every fetch resets them first, so a failed fetch
  * leaves 0.0 rather than an older fix.
  */
 private double  latitude       = 0.0;
 private double  longitude      = 0.0;

 public boolean isLocationEnabled(Context context)
 {
  LocationManager locationManager =(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  boolean networkProviderEnabled = locationManager.isProviderEnabled (LocationManager.NETWORK_PROVIDER);
  boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  return gpsProviderEnabled || networkProviderEnabled;
 }

 public double getLatitude()
 {
  return latitude;
 }

 public double getLongitude()
 {
  return longitude;
 }

 public boolean fetchLastLocation(Context context)
 {
  latitude = 0.0;
  longitude = 0.0;
  boolean locationAssigned = false;
  // An empty list means no location permission is missing, and only then is the provider queried.
  List<String> list = PermissionHelper.missingLocationPermissions(context);
  if (list.isEmpty())
  {
   LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
   boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
   boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

   Location location = null;

   if (isNetworkEnabled)
   {
    // getLastKnownLocation returns a cached fix without requesting a new one, so it can be null
    // even with the provider enabled.
    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
   }

   // GPS is asked only when the network provider is off or had no cached fix.
   if (isGPSEnabled && location == null)
   {
    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
   }

   if(location != null)
   {
    latitude = location.getLatitude();
    longitude = location.getLongitude();
    locationAssigned = true;
   }
   else
   {
    Logger.error( TAG , "Location was returned as NULL." );
   }
  }
  else
  {
   Logger.error( TAG ,"Location permission not allowed." );
  }
  return locationAssigned;
 }
}
