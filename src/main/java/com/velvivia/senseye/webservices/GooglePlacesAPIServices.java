/*
 * Declares one Places autocomplete query that sends the API key, a components country filter and
 * the typed input as query parameters.
 */
package com.velvivia.senseye.webservices;

import com.velvivia.senseye.models.places.PredictionsTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GooglePlacesAPIServices {
	@GET ("/autocomplete/json")
	Call<PredictionsTO> getPlacesPredictions (@Query ("key") String key, @Query ("components") String countries, @Query ("input") String input);
}
