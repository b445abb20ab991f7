/*
 * Builds the app's dialogs, most of them with a shared alert-dialog theme, and offers small
 * formatting and view helpers. Error dialogs fall back to generic title and message resources. The
 * wifi and ISP pickers are plain Dialogs, each holding a ListView with an adapter, the caller's
 * item listener and an inflated footer. Other helpers format doubles to two decimals in the device
 * locale, map a device status code to an icon, hide the soft keyboard and build bracketed unit
 * suffixes for labels.
 */
package com.velvivia.senseye.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.IspType;
import com.velvivia.senseye.models.enums.DeviceStatus;
import com.velvivia.senseye.models.xml.ScanResultXML;
import com.velvivia.senseye.view.components.adapters.IspSelectionAdapter;
import com.velvivia.senseye.view.components.adapters.WifiSelectionAdapter;

import java.util.List;
import java.util.Locale;

public class UIUtils {
	
	/**
	 * Unit suffixes for labels, each starting with a space so it can follow a name directly.
	 */
	public static final String PERCENTAGE_SUFFIX = " (%)";
	public static final String POWER_SUFFIX = " (kW)";
	public static final String POWER_BY_HOUR_SUFFIX = " (kWh)";
	public static final String OHMS_RESISTANCES = "";

	/**
	 * Shows the generic error title and message with a single OK button that runs the given
	 * listener.
	 */
	public static Dialog createErrorDialog(Context context, DialogInterface.OnClickListener positiveOnClickListener) {
        return new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
    	.setTitle(R.string.generic_error_title)
    	.setMessage(R.string.generic_error)
    	.setPositiveButton(android.R.string.ok, positiveOnClickListener)
    	.create();
	}
	
	public static Dialog createErrorDialog(Context context, int resTitle, int resMessage, DialogInterface.OnClickListener positiveOnClickListener) {
		return new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
    	.setTitle(resTitle)
    	.setMessage(resMessage)
    	.setPositiveButton(android.R.string.ok, positiveOnClickListener)
    	.create();
	}
	
	/**
	 * Resolves the generic error title to text so it can be paired with a message string from the
	 * caller.
	 */
	public static Dialog createErrorDialog(Context context, String message, DialogInterface.OnClickListener positiveOnClickListener) {
		return createErrorDialog(context, context.getString(R.string.generic_error_title), message, positiveOnClickListener);
	}
	public static Dialog createErrorDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveOnClickListener) {
		return new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
    	.setTitle(title)
    	.setMessage(message)
    	.setPositiveButton(android.R.string.ok, positiveOnClickListener)
    	.create();
	}
	
	/**
	 * Unlike the other builders, this one adds the platform alert icon and lets the caller decide
	 * whether the dialog can be cancelled.
	 */
	public static Dialog createDialog(Context context, String title, String message, String positiveBtnTxt,
			DialogInterface.OnClickListener positiveOnClickListener, String negativeBtnTxt, DialogInterface.OnClickListener negativeOnClickListener, boolean cancelable) {
		return new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
    	.setTitle(title)
    	.setIconAttribute(android.R.attr.alertDialogIcon)
    	.setMessage(message)
    	.setPositiveButton(positiveBtnTxt, positiveOnClickListener)
    	.setNegativeButton(negativeBtnTxt, negativeOnClickListener)
    	.setCancelable(cancelable)
    	.create();
	}
	
	public static Dialog createDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveOnClickListener) {
		return new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
    	.setTitle(title)
    	.setMessage(message)
    	.setPositiveButton(android.R.string.ok, positiveOnClickListener)
    	.create();
	}
	
	public static Dialog createWifiSelectionDialog(Context context, ScanResultXML wirelessModemConfigModel, AdapterView.OnItemClickListener onItemClickListener, List<ScanResultXML> nets) {
		// custom dialog
		final Dialog dialog = new Dialog(context);
		// The layout must contain a ListView with id listview, or findViewById returns null and
		// setting the adapter throws.
		dialog.setContentView(R.layout.wifi_selection_dialog);
		dialog.setTitle(context.getString(R.string.select_a_wifi_network));
		dialog.setCancelable(true);
		
		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		WifiSelectionAdapter wifiModemArrayAdapter = new WifiSelectionAdapter(context, wirelessModemConfigModel, nets);
		listView.setAdapter(wifiModemArrayAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate footer view
		int resource = R.layout.wifi_selection_footer;
		// The footer is inflated with the list as parent only for layout params and is not
		// attached (false), then added as a footer, so the item listener can also receive the
		// footer's position, equal to the size of nets.
		View headerView = inflater.inflate(resource,
                listView, false);
		listView.addFooterView(headerView);
		return dialog;
	}
	/**
	 * Built the same way as the wifi picker, with the ISP layouts and the list with id
	 * listviewIsp.
	 */
	public static Dialog createIspSelectionDialog(Context context, IspType currentIspType, AdapterView.OnItemClickListener onItemClickListener, List<IspType> isps) {
		// custom dialog
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.isp_selection_dialog);
		dialog.setTitle(context.getString(R.string.select_isp));
		dialog.setCancelable(true);
		
		ListView listView = (ListView) dialog.findViewById(R.id.listviewIsp);
		IspSelectionAdapter wifiModemArrayAdapter = new IspSelectionAdapter(context, currentIspType, isps);
		listView.setAdapter(wifiModemArrayAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate footer view
		int resource = R.layout.isp_selection_footer;
		View headerView = inflater.inflate(resource,
                listView, false);
		listView.addFooterView(headerView);
		return dialog;
	}
	
	/**
	 * Shows a view built by the caller instead of a message, with both buttons and caller-chosen
	 * cancelability.
	 */
	public static Dialog createDialog(Context context, View dialogLayout, String title, String positiveBtnTxt,
			DialogInterface.OnClickListener positiveOnClickListener, String negativeBtnTxt, DialogInterface.OnClickListener negativeOnClickListener, boolean cancelable) {
		return new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
    	.setTitle(title)
    	.setView(dialogLayout)
    	.setPositiveButton(positiveBtnTxt, positiveOnClickListener)
    	.setNegativeButton(negativeBtnTxt, negativeOnClickListener)
    	.setCancelable(cancelable)
    	.create();
	}
	
	/**
	 * checkedItem is the index shown as selected, with -1 selecting none, and the listener
	 * receives the tapped index.
	 */
	public static AlertDialog createSingleChoiceDialog(Context context, String title, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener onClickListener) {
    	return new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
    	.setTitle(title)
    	.setSingleChoiceItems(items, checkedItem, onClickListener)
    	.setItems(items, onClickListener)
    	.create();
    }
    
    /**
     * Uses the default dialog theme; checkedItems must match items index for index, or be null for
     * none checked.
     */
    public static AlertDialog createMultipleChoiceDialog(Context context, String title, boolean[] checkedItems, CharSequence[] items, DialogInterface.OnMultiChoiceClickListener onClickListener) {
    	return new AlertDialog.Builder(context)
    	.setTitle(title)
    	.setMultiChoiceItems(items, checkedItems, onClickListener)
    	.create();
    }
    
    /**
     * Uses the device locale, so 3.14159 gives "3.14" in English and "3,14" where a comma is the
     * decimal separator; a null argument gives "null".
     */
    public static String getFormattedDoubleValueText(Double doubleValue) {
		return String.format(Locale.getDefault(), "%.2f", doubleValue);
    }
    
    /**
     * Null or empty text gives an empty string; otherwise the text is parsed independently of
     * locale, so "2.5" gives "2.50" and non-numeric text throws NumberFormatException.
     */
    public static String getFormattedDoubleValueText(String scale) {
		if(TextUtils.isEmpty(scale)) { return "";}
		return getFormattedDoubleValueText(Double.valueOf(scale));
    }
    
    /**
     * Parsing throws NumberFormatException on non-numeric text; OFFLINE and ERROR get their icons,
     * and any other status gives 0, meaning no drawable.
     */
    public static int getStatusIcon(String statusValue) {
    	int statusInt = Integer.parseInt(statusValue);
    	DeviceStatus deviceStatus = DeviceStatus.getItemFromInt(statusInt);
    	int statusIconRes = 0;
		switch (deviceStatus) {
		case OFFLINE:
			statusIconRes = R.drawable.img_stat_no_available;
			break;
		case ERROR:
			statusIconRes = R.drawable.img_stat_error;
			break;
		default:
			break;
		}
		return statusIconRes;
    }
    
    public static void hideKeyBoard(Activity activity) {
    	InputMethodManager imm = (InputMethodManager)activity.getSystemService(
        	      Context.INPUT_METHOD_SERVICE);
        	// The focused view's window token is needed to dismiss the input method, so nothing
        	// happens when no view has focus.
        	if(activity.getWindow().getCurrentFocus() != null) {
	        	imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
        	}
    }
    
    /**
     * Wraps the currency in parentheses after a space, so EUR gives " (EUR)", matching the fixed
     * suffixes above.
     */
    public static String getCurrencySuffix(String currency) {
    	return " (" + currency + ")";
    }
    
    /**
     * Both parts go inside one pair of parentheses, so "kWh" and "EUR" give " (kWh/EUR)".
     */
    public static String getPowerPerDaySuffix(String powerSuffix, String currencySuffix) {
    	return " (" + powerSuffix + "/" + currencySuffix + ")";
    }

	/**
	 * Null views are ignored; false uses GONE, so the view also gives up its layout space instead
	 * of only being hidden.
	 */
	public static void setViewVisibility(View view, boolean visibility) {
		if(view != null) {
			view.setVisibility(visibility? View.VISIBLE : View.GONE);
		}
	}

	public static String getPercentageSuffix() {
		return PERCENTAGE_SUFFIX;
	}
	
	public static String getPowerByHourSuffix() {
		return POWER_BY_HOUR_SUFFIX;
	}
	
	public static String getPowerSuffix() {
		return POWER_SUFFIX;
	}
}
