/*
 * Builds a screen with a search field above a prediction list: each edit of the text filters the
 * predictions, and a chosen prediction starts a place-details fetch whose outcome closes the
 * activity. The adapter from the injected component supplies both the predictions and the source
 * details (client and place fields) used for that fetch. onCreate has to run first, because
 * onPredictionSelected relies on the source and query fields that it sets.
 */
package com.google.android.libraries.places.widget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.internal.AutocompleteComponent;
import com.google.android.libraries.places.internal.PhotoResultBuilder;
import com.google.android.libraries.places.internal.PlaceDetailsParams;
import com.google.android.libraries.places.internal.Prediction;
import com.google.android.libraries.places.internal.PredictionAdapter;
import com.google.android.libraries.places.internal.PredictionItemAnimator;
import com.google.android.libraries.places.internal.PredictionRecyclerAdapter;
import com.google.android.libraries.places.internal.SourceDetails;
import com.google.android.libraries.places.internal.UsageLogger;

/**
 * The autocomplete widget: lists predictions for the typed text; a chosen one is fetched and returned
 * as RESULT_OK with "selected_place", an error as result 2 with "status".
 */
public class AutocompleteActivity extends AppCompatActivity implements PredictionAdapter.Listener {
  private SourceDetails source;
  private EditText query;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The adapter is built with this activity as its listener, so selections and errors come back
    // to onPredictionSelected and onError.
    PredictionAdapter adapter = AutocompleteComponent.builder().activity(this).savedInstanceState(savedInstanceState).build().predictionAdapter(this);
    // Kept for the later details fetch, which needs the adapter's client and requested place
    // fields.
    source = adapter.sourceDetails;
    PredictionRecyclerAdapter predictions = new PredictionRecyclerAdapter(adapter);
    // Without a "primary_color" extra the field background defaults to white.
    int primary = getIntent().getIntExtra("primary_color", Color.WHITE);
    query = new EditText(this);
    query.setHint(android.R.string.search_go);
    query.setBackgroundColor(primary);
    // White and black are the two candidate text colours, chosen against the primary colour.
    query.setTextColor(UsageLogger.contrastingColor(primary, Color.WHITE, Color.BLACK));
    query.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        // Each edit runs the adapter's filter over the whole current text, not just the changed
        // part.
        predictions.getFilter().filter(s);
      }
    });
    RecyclerView list = new RecyclerView(this);
    list.setLayoutManager(new LinearLayoutManager(this));
    list.setItemAnimator(new PredictionItemAnimator(getResources()));
    list.setAdapter(predictions);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.addView(query);
    root.addView(list);
    setContentView(root);
    // Set last, after the watcher is attached, so the initial query triggers the first filtering
    // straight away.
    query.setText(getIntent().getStringExtra("initial_query"));
  }

  @Override
  public void onPredictionSelected(Prediction prediction) {
    PhotoResultBuilder.hideKeyboard(this, query);
    // The fetch asks for the prediction's place id with the fields from the source details, and
    // the listener is bound to this activity.
    source.client.fetchPlaceDetails(PlaceDetailsParams.create(prediction.getPlaceId(), source.placeFields))
        .addOnCompleteListener(this, task -> {
          if (task.isSuccessful()) {
            setResult(RESULT_OK, new Intent().putExtra("selected_place", task.getResult().getPlaceData()));
            finish();
          } else {
            // The failure's code and message are copied into a Status and reported through
            // onError.
            ApiException e = (ApiException) task.getException();
            onError(new Status(e.getStatusCode(), e.getStatusMessage()));
          }
        });
  }

  @Override
  public void onError(Status status) {
    // finish follows at once, so the caller gets this result as soon as the error occurs.
    setResult(2, new Intent().putExtra("status", status));
    finish();
  }
}
