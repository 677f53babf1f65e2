// Stands in for Google Maps' SupportMapFragment (a support Fragment; the app only casts to it).
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {}
