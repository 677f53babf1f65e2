package library.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

/** Search bias: a square about 60 km wide around a point. */
public class LatLngBoundsHelper {

    public static LatLngBounds toBounds(LatLng center) {
        return new LatLngBounds(SphericalUtil.computeOffset(center, Math.sqrt(2) * 30000, 225),
                SphericalUtil.computeOffset(center, Math.sqrt(2) * 30000, 45));
    }
}
