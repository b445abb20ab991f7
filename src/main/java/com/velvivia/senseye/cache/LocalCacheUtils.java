/*
 * Keeps API responses in a local ORMLite database as Gson JSON, in two tables: one row per class,
 * and rows keyed by class name plus a string key. Writers store the serialized object with its
 * creation time and a duration in milliseconds. Readers deserialize an entry only while
 * isItemAlive says it has not expired, and return null otherwise or on database errors. The same
 * cache holds the API login: getAPIKey or getAPIKeyForAPI fetch a token and cache it with no
 * expiry, and updateMasterData then reads that token to request master data lists, caching the
 * non-empty replies.
 */
package com.velvivia.senseye.cache;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;
import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.database.ArchDatabaseHelper;
import com.velvivia.senseye.cache.entities.CachedItem;
import com.velvivia.senseye.cache.entities.UniqueCachedItem;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.BaseMasterDataTO;
import com.velvivia.senseye.models.CoinTypesTO;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.DeviceTypesTO;
import com.velvivia.senseye.models.DevicesTO;
import com.velvivia.senseye.models.PasswordTypesTO;
import com.velvivia.senseye.models.TimezonesTO;
import com.velvivia.senseye.models.WifiSecurityTypesTO;
import com.velvivia.senseye.models.common.DeviceType;
import com.velvivia.senseye.models.common.MeasureType;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.WibeeMasterServices;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Utilidades para manejar cache local en la base de datos interna
 * 
 */
public class LocalCacheUtils {

	/**
	 * Durations are in milliseconds and are compared against System.currentTimeMillis() in
	 * isItemAlive.
	 */
	public static final int CACHE_DURATION_ONE_SECOND = 1000;

	public static final int CACHE_DURATION_ONE_MINUTE = CACHE_DURATION_ONE_SECOND * 60;

	public static final int CACHE_DURATION_ONE_HOUR = CACHE_DURATION_ONE_MINUTE * 60;

	public static final int CACHE_DURATION_ONE_DAY = CACHE_DURATION_ONE_HOUR * 24;

	/**
	 * One week is 604,800,000 ms, still below the int limit of 2,147,483,647.
	 */
	public static final int CACHE_DURATION_ONE_WEEK = CACHE_DURATION_ONE_DAY * 7;

	/**
	 * Thirty days is 2,592,000,000 ms, past the int limit, so the 30L operand promotes the product
	 * to long before it can overflow; the one-year constant relies on the same promotion.
	 */
	public static final long CACHE_DURATION_ONE_MONTH = CACHE_DURATION_ONE_DAY * 30L;

	public static final long CACHE_DURATION_ONE_YEAR = CACHE_DURATION_ONE_DAY * 365L;

	/**
	 * Zero means the entry never expires, because isItemAlive accepts any item whose duration is
	 * 0.
	 */
	public static final int CACHE_DURATION_INFINITE = 0;

    protected static final String TAG = "LocalCacheUtils";



	/**
	 * One Gson instance serializes on write and deserializes on read, so the JSON format matches
	 * on both sides.
	 */
	private static Gson gson = new Gson();

    /**
     * Clears both tables for each class. The API login stays, so later requests keep their token.
     */
    public static void clearDashboardCache(Context context) {
        clearCache(context, DashboardsTO.class);
        clearCacheUnique(context, DashboardsTO.class);
        clearCache(context, DashboardDetailTO.class);
        clearCacheUnique(context, DashboardDetailTO.class);
    }

	/**
	 * Añade un elemento a la cache local con una duración
	 */

	public static <T> boolean addOrUpdateCache(Context context, T instance, @Duration long duration) {
		// The row is keyed by the runtime class, so a later read must pass that same class to
		// getFromCache; a subclass instance is filed under the subclass name.
		String canonicalName = instance.getClass().getCanonicalName();

		boolean result = true;
		try {
			List<CachedItem> cachedItemsList = ArchDatabaseHelper
					.getHelper(context).getCachedItemDao()
					.queryForEq("className", canonicalName);

			CachedItem cachedItem = null;

			// An existing row is updated in place instead of inserting a second one; only the
			// first match is touched, so this method creates at most one row per class.
			if (cachedItemsList != null && cachedItemsList.size() > 0) {
				cachedItem = cachedItemsList.get(0);
				cachedItem.setDuration(duration);
				// Resetting created restarts the expiry window, so a one-hour entry rewritten now
				// lasts a full hour from this write, not from the first insert.
				cachedItem.setCreated(System.currentTimeMillis());
				cachedItem.setJson(gson.toJson(instance));
			} else {
				cachedItem = new CachedItem(canonicalName, gson.toJson(instance), System.currentTimeMillis(), duration);
			}

			// ORMLite's createOrUpdate inserts when the row has no stored id yet and updates the
			// existing row otherwise.
			ArchDatabaseHelper.getHelper(context).getCachedItemDao()
					.createOrUpdate(cachedItem);

		} catch (SQLException e) {
			// Database failures are logged and reported as false rather than thrown, so callers
			// must check the return value to know the write happened.
			Log.e(TAG, "Error adding data to cache", e);
			result = false;
		}

		return result;
	}

	/**
	 * Añade un elemento a la cache con un ID único para poder borrarlo después
	 */

	public static <T> boolean addOrUpdateUniqueCache(Context context, T instance,
			@Duration long duration, String classKey) {
		// Works like addOrUpdateCache, but a row is identified by the pair of class name and
		// classKey, so one class can hold many entries, e.g. one per dashboard id.
		String canonicalName = instance.getClass().getCanonicalName();

		boolean result = true;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("className", canonicalName);
			params.put("classKey", classKey);

			List<UniqueCachedItem> cachedItemsList = ArchDatabaseHelper
					.getHelper(context).getUniqueCachedItemDao()
					.queryForFieldValuesArgs(params);

			UniqueCachedItem cachedItem = null;

			if (cachedItemsList != null && cachedItemsList.size() > 0) {
				cachedItem = cachedItemsList.get(0);
				cachedItem.setDuration(duration);
				cachedItem.setCreated(System.currentTimeMillis());
				cachedItem.setJson(gson.toJson(instance));
			} else {
				cachedItem = new UniqueCachedItem(canonicalName, classKey,
						gson.toJson(instance), System.currentTimeMillis(),
						duration);
			}

			ArchDatabaseHelper.getHelper(context).getUniqueCachedItemDao()
					.createOrUpdate(cachedItem);

		} catch (SQLException e) {
			Log.e(TAG, "Error adding data to cache", e);
			result = false;
		}

		return result;
	}

	/**
	 * Obtiene un elemento con un ID único de la cache. Solo devuelve el
	 * elemento si éste no ha caducado.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getFromCache(Context context, Class<?> clazz, String key) {
		// clazz is Class<?>, so the result is an unchecked cast to whatever T the caller assigns
		// it to; a mismatch surfaces as a ClassCastException at the caller, not here.
		String canonicalName = clazz.getCanonicalName();
		T result = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("className", canonicalName);
		params.put("classKey", key);
		try {

			List<UniqueCachedItem> cachedItems = ArchDatabaseHelper
					.getHelper(context).getUniqueCachedItemDao()
					.queryForFieldValuesArgs(params);

			// Expired rows are not deleted, only ignored, so the caller gets null for a missing
			// key, an expired entry and a database error alike.
			if (cachedItems != null && cachedItems.size() > 0
					&& isItemAlive(cachedItems.get(0))) {
				result = (T) gson.fromJson(cachedItems.get(0).getJson(), clazz);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error reading data from cache", e);
		}
		return result;

	}

	/**
	 * Obtiene un elemento de la cache. Sólo devuelve el elemento si éste no ha
	 * caducado.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getFromCache(Context context, Class<T> clazz) {
		// Looks up the single row for the class saved by addOrUpdateCache; entries in the keyed
		// table are never returned here.
		String canonicalName = clazz.getCanonicalName();
		T result = null;

		try {

			List<CachedItem> cachedItems = ArchDatabaseHelper
					.getHelper(context).getCachedItemDao()
					.queryForEq("className", canonicalName);

			if (cachedItems != null && cachedItems.size() > 0
					&& isItemAlive(cachedItems.get(0))) {
				result = gson.fromJson(cachedItems.get(0).getJson(), clazz);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error reading data from cache", e);
		}
		return result;
	}

	/**
	 * Borra la cache de una clase
     */
	public static boolean clearCache(Context context, Class<?> clazz) {
		String canonicalName = clazz.getCanonicalName();

		boolean result = true;
		try {
			DeleteBuilder<CachedItem, Integer> db = ArchDatabaseHelper
					.getHelper(context).getCachedItemDao().deleteBuilder();
			// Removes every row with this class name from the single-class table and leaves keyed
			// entries alone.
			db.where().eq("className", canonicalName);
			ArchDatabaseHelper.getHelper(context).getCachedItemDao()
					.delete(db.prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error clearing cache", e);
			result = false;
		}

		return result;
	}

	/**
	 * Borra todos los elementos con IDs únicos de la cache de una clase
     */
	public static boolean clearCacheUnique(Context context, Class<?> clazz) {
		String canonicalName = clazz.getCanonicalName();

		boolean result = true;
		try {
			DeleteBuilder<UniqueCachedItem, Integer> db = ArchDatabaseHelper
					.getHelper(context).getUniqueCachedItemDao()
					.deleteBuilder();
			// Deletes every key stored for the class in the keyed table.
			db.where().eq("className", canonicalName);
			ArchDatabaseHelper.getHelper(context).getUniqueCachedItemDao()
					.delete(db.prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error clearing cache", e);
			result = false;
		}

		return result;
	}


	/**
	 * Borra de la cache un elemento con ID único
     */
	public static boolean clearCacheUnique(Context context, Class<?> clazz,
			String key) {
		String canonicalName = clazz.getCanonicalName();

		boolean result = true;
		try {
			DeleteBuilder<UniqueCachedItem, Integer> db = ArchDatabaseHelper
					.getHelper(context).getUniqueCachedItemDao()
					.deleteBuilder();
			// Both conditions must match, so only the entry for this one key is deleted.
			db.where().eq("className", canonicalName).and()
					.eq("classKey", key);
			ArchDatabaseHelper.getHelper(context).getUniqueCachedItemDao()
					.delete(db.prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error clearing cache", e);
			result = false;
		}

		return result;
	}

	/**
	 * Chequea si un elemento no ha caducado
     */
	private static boolean isItemAlive(LocalCachedItem item) {
		long date = System.currentTimeMillis();
		// Example: an item created at 1,000,000 with duration 60,000 stays alive while now is
		// below 1,060,000 and is expired from 1,060,000 on. A duration of 0 is alive forever, and
		// a null item is never alive.
		return (item != null && (item.getDuration() == 0 || date < item
				.getCreated() + item.getDuration()));
	}

	/**
	 * Removes the keyed DashboardDetailTO entries for the given ids, then the whole cached
	 * DashboardsTO and DevicesTO rows; with no ids or a null array, only those two rows are
	 * cleared.
	 */
	public static void clearDashboardsAndDevices(Context context, String... whereIds) {
		if (whereIds != null) {
			for (String id : whereIds) {
				clearCacheUnique(context, DashboardDetailTO.class, id);
			}
		}
		clearCache(context, DashboardsTO.class);
		clearCache(context, DevicesTO.class);

	}

	/**
	 * Clears the dashboards and devices rows from the single-class table, then empties the keyed
	 * table for every class. Other single-class rows, such as the cached API login and master data
	 * lists, survive.
	 */
	public static void clearCacheFull(Context context) {
		try {
            clearCache(context, DashboardsTO.class);
            clearCache(context, DevicesTO.class);

			// Only this call can raise the SQLException caught below, since clearCache handles its
			// own errors.
			TableUtils
					.clearTable(
							ArchDatabaseHelper.getHelper(context).getUniqueCachedItemDao().getConnectionSource(), UniqueCachedItem.class);
        } catch (SQLException e) {
			Log.e(TAG, "Error clearing cache", e);
		}
	}

	/**
	 * SOURCE retention means the compiler discards the annotation; it only marks duration
	 * parameters and enforces nothing at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Duration {
	}

	/**
	 * Returns the timestamp of the cached master data object for clazz as a Long, falling back to
	 * 1 when it cannot be read.
	 */
	public static Long getMasterDataTimestamp(Context context, Class<?> clazz) {

		long timestamp = 1L;

		// The class is checked before the database is touched, so a wrong class fails at once with
		// IllegalArgumentException instead of yielding the default.
		if (!BaseMasterDataTO.class.isAssignableFrom(clazz)) {
			throw new IllegalArgumentException("getMasterDataTimestamp. Class must inherit from " + BaseMasterDataTO.class.getCanonicalName());
		}

		try {

			// When nothing is cached or the entry has expired, getFromCache returns null and the
			// next call throws, which the catch turns into the default of 1; a non-numeric
			// timestamp ends the same way through NumberFormatException.
			BaseMasterDataTO masterData = BaseMasterDataTO.class.cast(getFromCache(context, clazz));


			timestamp = Long.parseLong(masterData.getTimestamp());

		} catch (Exception e) {

			Log.e(TAG, "Error al recuperar timestamp");
			e.printStackTrace();

		}

		return timestamp;
	}


	/**
	 * Fetches an API login with a blocking execute(), so the caller's thread waits for the network
	 * and should not be the UI thread. On success the login is cached with no expiry, the gen
	 * token is stored under api_token, and the app version is reported.
	 */
	public static void getAPIKey(final Context context) {
		Log.v(TAG, "getAPIKey");

		WibeeMasterServices mw = ServiceLocator.getInstance().getService(WibeeMasterServices.class);
		Call<APILoginTO> call;

		Log.v(TAG, "Requesting API gen token");

		String version = ApplicationUtils.getBackendWebservicesVersion(context);
		
		// A key saved under haveAnAPI takes precedence over the key bundled as a string resource.
		if(SharedPreferencesManager.existsKey(context, "haveAnAPI")) {
			call = mw.getAPILoginWithKey(SharedPreferencesManager.getStringValue(context, "haveAnAPI"),version);
		} else {
			call = mw.getAPILoginWithKey(context.getString(R.string.wibeee_api_key),version);
		}
		
		try {
			APILoginTO api = call.execute().body();

			// A null body, as Retrofit returns for an error status, or a missing apiLogin leaves
			// the cache and preferences untouched, with nothing logged.
			if (api != null && api.getApiLogin() != null) {
				// Infinite duration keeps the login readable by updateMasterData until it is
				// cleared; clearDashboardCache and clearCacheFull leave it in place.
				LocalCacheUtils.addOrUpdateCache(context, api, LocalCacheUtils.CACHE_DURATION_INFINITE);
				SharedPreferencesManager.setStringValue(context, "api_token", api.getApiLogin().getGen_token());
                String token = api.apiLogin.getGen_token();
                Log.i(TAG, "API key received");
                // Called only after the token is stored. Its IOException is caught inside it, so
                // the outer catch handles failures of the login request.
                requestVersionPlatform(context, token);
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Error al recuperar la api generada. Se debe repetir o revisar la conexion");
		}


	}

    /**
     * Variant of getAPIKey that always uses the key saved under haveAnAPI, with no bundled
     * fallback, and returns true only when a login was received and stored.
     */
    public static boolean getAPIKeyForAPI(final Context context) {
        Log.v(TAG, "getAPIKeyForAPI");

        WibeeMasterServices mw = ServiceLocator.getInstance().getService(WibeeMasterServices.class);
        Call<APILoginTO> call;

        Log.v(TAG, "Requesting API gen token");

        String version = ApplicationUtils.getBackendWebservicesVersion(context);

        call = mw.getAPILoginWithKey(SharedPreferencesManager.getStringValue(context, "haveAnAPI"),version);


        try {
            APILoginTO api = call.execute().body();

            if (api != null && api.getApiLogin() != null) {
                LocalCacheUtils.addOrUpdateCache(context, api, LocalCacheUtils.CACHE_DURATION_INFINITE);
                SharedPreferencesManager.setStringValue(context, "api_token", api.getApiLogin().getGen_token());
                String token = api.apiLogin.getGen_token();
                Log.i(TAG, "API key received");
                requestVersionPlatform(context, token);
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Error al recuperar la api generada. Se debe repetir o revisar la conexion");
        }

        return false;
    }

    /**
     * Sends the token, the backend webservice version, a fixed platform id and the app version
     * name; the response body is read but not used.
     */
    private static void requestVersionPlatform(Context context, String apiToken) throws IOException {
        WibeeMasterServices mw = ServiceLocator.getInstance().getService(WibeeMasterServices.class);
        Call<DefaultReponseTO> call;
        String platformId = "2";
        String webServiceVersion = ApplicationUtils.getBackendWebservicesVersion(context);
        String versionCode = ApplicationUtils.getAppVersionName(context);
        call = mw.getUpdateVersion(apiToken, webServiceVersion, platformId, versionCode);

        try {
            DefaultReponseTO response = call.execute().body();
            Log.e(TAG, "Request Version & Platform");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Reads the cached login token, falling back to an empty string, then requests four master
	 * data lists. Each request carries that list's cached timestamp from getMasterDataTimestamp.
	 * Run getAPIKey first so that a token is cached.
	 */
	public static void updateMasterData(final Context context) {
		Log.v(TAG, "updateMasterData");

		WibeeMasterServices mw = ServiceLocator
				.getInstance().getService(WibeeMasterServices.class);

		String token = "";
		APILoginTO api = getFromCache(context, APILoginTO.class);

		if (api != null && api.getApiLogin() != null
				&& api.getApiLogin().getGen_token() != null) {
			token = api.getApiLogin().getGen_token();
		}

        Log.v(TAG, "Requesting coin types");

        String version = ApplicationUtils.getBackendWebservicesVersion(context);

        Log.v(TAG, "Requesting WiFi security types");

        // This request uses execute() and blocks until it finishes. The three later ones are
        // enqueued, so updateMasterData returns before their callbacks have cached anything.
        Call<WifiSecurityTypesTO> call = mw.getWifiSecurityTypes(token,version, getMasterDataTimestamp(context, WifiSecurityTypesTO.class));
        try {

            Response<WifiSecurityTypesTO> response = call.execute();
            if (response.body() != null && response.body().getWifiSecurityTypes() != null) {

                // An empty list leaves the previously cached copy in place instead of overwriting
                // it.
                if(!response.body().getWifiSecurityTypes().isEmpty()){
                    LocalCacheUtils.addOrUpdateCache(context, response.body(), LocalCacheUtils.CACHE_DURATION_INFINITE);
                }

            }

        } catch (IOException e) {
            Log.e(TAG, "No se han descargado wifi security types");
        }

		// The token is read from the cache again before each request, with the same empty-string
		// fallback.
		APILoginTO api2 = getFromCache(context, APILoginTO.class);

		String token2 = "";
		if (api2 != null && api2.getApiLogin() != null
				&& api2.getApiLogin().getGen_token() != null) {
			token2 = api2.getApiLogin().getGen_token();
		}

		Log.v(TAG, "Requesting password types");

		Call<PasswordTypesTO> call2 = mw.getPasswordTypes(token2,version, getMasterDataTimestamp(context, PasswordTypesTO.class));
		call2.enqueue(new Callback<PasswordTypesTO>() {

			@Override
			public void onResponse(Call<PasswordTypesTO> call, Response<PasswordTypesTO> response) {

				if (response.body() != null && response.body().getPasswordTypes() != null) {
					if(!response.body().getPasswordTypes().isEmpty()){
						LocalCacheUtils.addOrUpdateCache(context, response.body(), LocalCacheUtils.CACHE_DURATION_INFINITE);
					}

				}

			}

			// Failures are ignored, so any cached copy stays as it was.
			@Override
			public void onFailure(Call<PasswordTypesTO> call, Throwable t) {
			}
		});

		APILoginTO api3 = getFromCache(context, APILoginTO.class);

		String token3 = "";
		if (api3 != null && api3.getApiLogin() != null
				&& api3.getApiLogin().getGen_token() != null) {
			token3 = api3.getApiLogin().getGen_token();
		}

		Log.v(TAG, "Requesting device types");

		Call<DeviceTypesTO> call3 = mw.getDevicesType(token3,version, getMasterDataTimestamp(context, DeviceTypesTO.class));
		call3.enqueue(new Callback<DeviceTypesTO>() {

			@Override
			public void onResponse(Call<DeviceTypesTO> call,
                                   Response<DeviceTypesTO> response) {
				if (response.body() != null && response.body().getDeviceTypes() != null) {
					if(!response.body().getDeviceTypes().isEmpty()){
						// setElectricalAndColumnValues runs on every measure type before
						// serialization, so whatever it changes becomes part of the stored JSON.
						for (DeviceType deviceType : response.body().getDeviceTypes()) {
							if (deviceType.getMeasureTypes() != null){
								for (MeasureType measureType : deviceType.getMeasureTypes()) {
									measureType.setElectricalAndColumnValues();
								}
							}
						}

						LocalCacheUtils.addOrUpdateCache(context, response.body(), LocalCacheUtils.CACHE_DURATION_INFINITE);
					}

				}

			}

			@Override
			public void onFailure(Call<DeviceTypesTO> call, Throwable t) {
			}
		});

		APILoginTO api4 = getFromCache(context, APILoginTO.class);

		String token4 = "";
		if (api4 != null && api4.getApiLogin() != null
				&& api4.getApiLogin().getGen_token() != null) {
			token4 = api4.getApiLogin().getGen_token();
		}

		Log.v(TAG, "Requesting time zones");

		Call<TimezonesTO> call4 = mw.getTimezones(token4,version, getMasterDataTimestamp(context, TimezonesTO.class));
		call4.enqueue(new Callback<TimezonesTO>() {

			@Override
			public void onResponse(Call<TimezonesTO> call,
					Response<TimezonesTO> response) {
				if (response.body() != null && response.body().getTimezones() != null) {
					if(!response.body().getTimezones().isEmpty()){
						LocalCacheUtils.addOrUpdateCache(context, response.body(), LocalCacheUtils.CACHE_DURATION_INFINITE);
					}

				}

			}

			@Override
			public void onFailure(Call<TimezonesTO> call, Throwable t) {
			}
		});


	}

	/**
	 * Returns true only if all four lists are cached and unexpired; any missing one turns the &=
	 * chain false. TimezonesTO is not part of the check. Three lists are stored from enqueued
	 * callbacks, so this can still be false right after updateMasterData returns.
	 */
	public static boolean containsMasterData(Context ctx) {
		boolean localCache = true;

		localCache &= getFromCache(ctx, DeviceTypesTO.class) != null;
		localCache &= getFromCache(ctx, CoinTypesTO.class) != null;
		localCache &= getFromCache(ctx, PasswordTypesTO.class) != null;
		localCache &= getFromCache(ctx, WifiSecurityTypesTO.class) != null;

		return localCache;
	}

}
