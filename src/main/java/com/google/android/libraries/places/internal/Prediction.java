/*
 * Holds one autocomplete prediction as parsed from the web service and turns its matched ranges
 * into styled text. Each match is an int pair of start offset and length, so a range ends at
 * offset plus length. getPrimaryText feeds the primary text and its matches to applyStyle.
 */
package com.google.android.libraries.places.internal;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;

/** An autocomplete prediction; matches are {offset, length} pairs. */
public final class Prediction {
  private final String placeId;
  private final List<PlaceData.PlaceType> placeTypes;
  private final String fullText;
  private final List<int[]> fullTextMatches;
  private final String primaryText;
  private final List<int[]> primaryTextMatches;
  private final String secondaryText;

  public Prediction(String placeId, List<PlaceData.PlaceType> placeTypes, String fullText,
      List<int[]> fullTextMatches, String primaryText, List<int[]> primaryTextMatches,
      String secondaryText) {
    this.placeId = placeId;
    this.placeTypes = placeTypes;
    this.fullText = fullText;
    this.fullTextMatches = fullTextMatches;
    this.primaryText = primaryText;
    this.primaryTextMatches = primaryTextMatches;
    this.secondaryText = secondaryText;
  }

  /** Spans a copy of the style over each matched range; a null style gives the plain text. */
  public static CharSequence applyStyle(String text, List<int[]> matches, CharacterStyle style) {
    // A null match list also returns the plain text.
    if (style == null || matches == null) {
      return text;
    }
    SpannableString spannable = new SpannableString(text);
    for (int[] match : matches) {
      // CharacterStyle.wrap gives a fresh span for each range, because one span object can be
      // attached to a Spannable only once. For "Paris, France" with match {0, 3}, "Par" is spanned
      // from 0 to 3.
      spannable.setSpan(CharacterStyle.wrap(style), match[0], match[0] + match[1],
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spannable;
  }

  public String getPlaceId() { return placeId; }
  public List<PlaceData.PlaceType> getPlaceTypes() { return placeTypes; }
  public String getFullText() { return fullText; }
  public List<int[]> getFullTextMatches() { return fullTextMatches; }

  public CharSequence getPrimaryText(CharacterStyle style) {
    return applyStyle(primaryText, primaryTextMatches, style);
  }

  public CharSequence getSecondaryText(CharacterStyle style) {
    return secondaryText;
  }

  @Override
  public String toString() {
    return ContextProvider.toStringHelper(this).add("placeId", placeId).add("fullText", fullText).toString();
  }
}
