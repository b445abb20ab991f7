/*
 * Declares the reports endpoints: the historic report list, and a PDF download kept as a raw
 * ResponseBody so the caller can stream the bytes.
 */
package com.velvivia.senseye.webservices;

import com.velvivia.senseye.models.ReportsTO;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ReportsServices {
	@GET ("/WSWibeee/{wsversion}/{apikey}/reports/historic")
	Call<ReportsTO> getReportsList (@Path ("apikey") String apikey, @Path("wsversion") String version);

	@GET ("/WSWibeee/{wsversion}/{apikey}/downloadPDF/{url}")
	Call<ResponseBody> downloadFile (@Path ("wsversion") String version, @Path("apikey") String apikey, @Path("url") String url);
}
