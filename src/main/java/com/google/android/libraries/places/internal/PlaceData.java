/*
 * Holds place details from the web service and passes them between components as a Parcelable.
 * writeToParcel writes thirteen values in a fixed order, and CREATOR reads them back in that same
 * order, so the two must change together. The viewport is written as its southwest and northeast
 * corners and rebuilt on read. The type and photo lists are copied into new ArrayLists before they
 * are written. PlaceTypeInfo pairs each requestable field with its web-service name, and PlaceType
 * lists the place categories.
 */
package com.google.android.libraries.places.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/** Place details as returned by the web service; only requested fields are set. */
public class PlaceData implements Parcelable {
  /** A place field, with its name in the web service. */
  public enum PlaceTypeInfo {
    /**
     * Each string is the web-service name of that attribute; the two geometry values use a
     * slash-separated path.
     */
    ID("place_id"), NAME("name"), ADDRESS("formatted_address"), LAT_LNG("geometry/location"),
    VIEWPORT("geometry/viewport"), TYPES("types"), RATING("rating"), PRICE_LEVEL("price_level"),
    PHONE_NUMBER("international_phone_number"), WEBSITE_URI("website"),
    PHOTO_METADATAS("photos");

    public final String field;

    PlaceTypeInfo(String field) {
      this.field = field;
    }
  }

  /** Place types named as in the web service (upper case). */
  public enum PlaceType {
    OTHER, AIRPORT, BANK, BUS_STATION, CAFE, ESTABLISHMENT, HOSPITAL, PARK, RESTAURANT,
    SHOPPING_MALL, STADIUM, UNIVERSITY, GEOCODE, LOCALITY, POINT_OF_INTEREST, ROUTE,
    STREET_ADDRESS
  }

  String placeId, address, name, phoneNumber;
  Double rating;
  Integer priceLevel;
  List<PlaceType> types;
  Uri uri;
  LatLng location;
  LatLngBounds viewport;
  /**
   * Starts as an empty list, while the other fields stay null until set. A copy read back from a
   * Parcel may still hold null here.
   */
  List<String> attributions = new ArrayList<>();
  List<PhotoMetadata> photoMetadatas;

  public String getPlaceId() { return placeId; }
  /**
   * Getter names differ from their fields: this returns the address, getDescription returns the
   * name, getSecondaryText the phone number, getRelevance the rating and getPosition the price
   * level.
   */
  public String getPrimaryText() { return address; }
  public String getDescription() { return name; }
  public String getSecondaryText() { return phoneNumber; }
  public Double getRelevance() { return rating; }
  public Integer getPosition() { return priceLevel; }
  public List<PlaceType> getTypes() { return types; }
  public Uri getUri() { return uri; }
  public LatLng getLocation() { return location; }
  public LatLngBounds getViewport() { return viewport; }
  public List<String> getAttributions() { return attributions; }
  public List<PhotoMetadata> getPhotoMetadatas() { return photoMetadatas; }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(placeId);
    out.writeValue(address);
    out.writeValue(name);
    out.writeValue(phoneNumber);
    out.writeValue(rating);
    out.writeValue(priceLevel);
    out.writeValue(types == null ? null : new ArrayList<>(types));
    out.writeValue(uri);
    out.writeValue(location);
    // Only the two corners are written. A null viewport writes two nulls, which the read side
    // turns back into a null viewport.
    out.writeValue(viewport == null ? null : viewport.southwest);
    out.writeValue(viewport == null ? null : viewport.northeast);
    out.writeValue(attributions);
    out.writeValue(photoMetadatas == null ? null : new ArrayList<>(photoMetadatas));
  }

  @SuppressWarnings("unchecked")
  public static final Creator<PlaceData> CREATOR = new Creator<PlaceData>() {
    @Override
    public PlaceData createFromParcel(Parcel in) {
      // readValue needs a class loader that can find the classes of the values written here, such
      // as LatLng and PhotoMetadata.
      ClassLoader loader = PlaceData.class.getClassLoader();
      PlaceData d = new PlaceData();
      d.placeId = (String) in.readValue(loader);
      d.address = (String) in.readValue(loader);
      d.name = (String) in.readValue(loader);
      d.phoneNumber = (String) in.readValue(loader);
      d.rating = (Double) in.readValue(loader);
      d.priceLevel = (Integer) in.readValue(loader);
      d.types = (List<PlaceType>) in.readValue(loader);
      d.uri = (Uri) in.readValue(loader);
      d.location = (LatLng) in.readValue(loader);
      // Both corners are read before the bounds are built, which keeps the reads in step with the
      // writes. The viewport is null whenever the southwest corner was null.
      LatLng sw = (LatLng) in.readValue(loader), ne = (LatLng) in.readValue(loader);
      d.viewport = sw == null ? null : new LatLngBounds(sw, ne);
      d.attributions = (List<String>) in.readValue(loader);
      d.photoMetadatas = (List<PhotoMetadata>) in.readValue(loader);
      return d;
    }

    @Override
    public PlaceData[] newArray(int size) {
      return new PlaceData[size];
    }
  };
}
