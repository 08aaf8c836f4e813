// Stand-in for Google Play services maps (com.google.android.gms.maps.model), which no registry serves.
package com.google.android.gms.maps.model;

public final class Marker {
}
