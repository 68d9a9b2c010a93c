/*
 * Forwards each GPS status change to d, fetching a fresh GpsStatus from d's LocationManager so
 * d.a(int, GpsStatus) can inspect the satellites.
 */
package com.amap.api.location;

import android.location.GpsStatus;

class g
  implements GpsStatus.Listener
{
  final d a;

  g(d provider)
  {
    this.a = provider;
  }

  @Override
  public void onGpsStatusChanged(int event)
  {
    GpsStatus gpsStatus = this.a.a.getGpsStatus(null);
    this.a.a(event, gpsStatus);
  }
}
