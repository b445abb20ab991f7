package com.velvivia.senseye.webservices;

import com.velvivia.senseye.models.CountriesTO;
import com.velvivia.senseye.models.TariffListTO;
import com.velvivia.senseye.models.TariffTO;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Tariff endpoints: countries and their tariffs, a dashboard's tariff and its monthly simulation.
 */
public interface TariffServices {
	/**
	 * month is "1".."12" and year "yyyy".
	 */
	@GET ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/tariff/simulation")
	Call<TariffTO> getSimulation (@Path ("apikey") String apikey, @Path("wsversion") String version,
								  @Path("id") String idDashboard, @Query("month") String month, @Query("year") String year);

	@GET ("/WSWibeee/{wsversion}/{apikey}/country")
	Call<CountriesTO> getCountry (@Path ("apikey") String apikey, @Path("wsversion") String version);

	@GET ("/WSWibeee/{wsversion}/{apikey}/country/{id}/tariffs")
	Call<TariffListTO> getCountryTariffs (@Path ("apikey") String apikey, @Path("wsversion") String version,
										  @Path("id") String idCountry);

	/**
	 * The body is the tariff as JSON: id_tariff, periods, elec_tax, rental, tax and billingDay.
	 */
	@POST ("/WSWibeee/{wsversion}/{apikey}/dashboards/{id}/tariff")
	Call<TariffTO> postNewTariff (@Path ("apikey") String apikey, @Path("wsversion") String version,
								  @Path("id") String idDashboard, @Body RequestBody tariff);
}
