package com.velvivia.senseye.webservices.utils;

import java.util.HashMap;

/**
 * Builds the query maps sent to the device's config endpoints; each key constant is the exact
 * query parameter name the device expects.
 */
public class WibeeeServicesUtils {

    /**
     * The Wi-Fi network password goes under this key, while PASS carries the device's own
     * password.
     */
    public static final String TYPEKEY = "typekey";
    public static final String SSID = "ssid";
    public static final String SECURITY = "security";
    public static final String PASS = "pass";
    public static final String NBIOT_CONFIG = "nbiot_config";
    public static final String ISP_CODE = "isp_code";
    public static final String MEM_REFRESH = "hdatasave_refresh";
    public static final String IP_SERVIDOR = "ipServidor";
    public static final String URL_SERVIDOR = "URLServidor";
    public static final String PORT_SERVIDOR = "portServidor";
    public static final String NAME = "name";
    public static final String IP = "ip";
    public static final String GW = "gw";
    public static final String SUBNET = "subnet";
    public static final String PRIMARY_DNS = "dns1";
    public static final String SECONDARY_DNS = "dns2";
    public static final String DHCP = "dhcp";
    public static final String APN_CODE = "apn_code";
    public static final String RESET = "reset";
    public static final String ID = "id";

    /**
     * Retrofit writes the boolean into the query string as "true" or "false".
     */
    public static HashMap<String, Object> createResetWibeeeParameters(boolean reset) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put(RESET, reset);
        return parameters;
    }

    /**
     * Set wibeee name, dhcp, ip, gateway, mask, prim dns and sec dns.
     *
     * @param name       New name of wibeee.
     * @param dhcp       DHCP setting.
     * @param ip         IP to set to wibeee.
     * @param gw         Gateway direction.
     * @param maskString Mask of network ip.
     * @param dns1       Primary DNS server.
     * @param dns2       Secondary DNS server.
     * @return Parameters ready to make the call to wibeee
     */
    public static HashMap<String, Object> createNetworkConfigParameters(String name, String dhcp, String ip, String gw, String maskString, String dns1, String dns2, String id) {
        // HashMap gives no fixed parameter order in the query string. Retrofit 2 rejects a query
        // map holding a null value, so every argument must be non-null.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put(NAME, name);
        parameters.put(DHCP, dhcp);
        parameters.put(IP, ip);
        parameters.put(GW, gw);
        parameters.put(SUBNET, maskString);
        parameters.put(PRIMARY_DNS, dns1);
        parameters.put(SECONDARY_DNS, dns2);
        parameters.put(ID, id);
        return parameters;
    }

    public static HashMap<String, Object> createIspParameters(String isp_code, String apn_code, String id) {
        HashMap<String, Object> parameters = new HashMap<>();
        // Always sent as "1" alongside the ISP and APN codes.
        parameters.put(NBIOT_CONFIG, "1");
        parameters.put(ISP_CODE, isp_code);
        parameters.put(APN_CODE, apn_code);
        parameters.put(ID, id);
        return parameters;
    }

    /**
     * Adds wifi configuration to wibeee module.
     *
     * @param ssid ssid of the wifi you want the wibeee to connect to.
     * @param pass Password of the wifi.
     * @return Parameters ready to make the call to wibeee
     */
    public static HashMap<String, Object> createWifiConfigParameters(String ssid, String security, String pass, String id) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put(SSID, ssid);
        parameters.put(SECURITY, security);
        parameters.put(TYPEKEY, pass);
        parameters.put(ID, id);
        return parameters;
    }

    public static HashMap<String, Object> createPasswordConfigParameters(String password, String id) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put(PASS, password);
        parameters.put(ID, id);
        return parameters;
    }

    /**
     * Sets IP, port and URL of the server.
     *
     * @param ip_servidor   Ip of the server.
     * @param port_servidor Port of the server.
     * @param url_servidor  URL of the request to the server.
     * @return Parameters ready to make the call to wibeee
     */
    public static HashMap<String, Object> createServerConfigParameters(String ip_servidor, String port_servidor, String url_servidor, String id) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put(IP_SERVIDOR, ip_servidor);
        parameters.put(PORT_SERVIDOR, port_servidor);
        parameters.put(URL_SERVIDOR, url_servidor);
        parameters.put(ID, id);
        return parameters;
    }

    /**
     * Sets the refresh time of the wibeee's data memory.
     *
     * @param refresh_in_mseconds Refresh time in milliseconds.
     * @return Parameters ready to make the call to wibeee
     */
    public static HashMap<String, Object> createGeneralConfigParameters(String refresh_in_mseconds, String id) {
        HashMap<String, Object> parameters = new HashMap<>();
        // The value is passed through unchanged; no unit conversion happens here.
        parameters.put(MEM_REFRESH, refresh_in_mseconds);
        parameters.put(ID, id);
        return parameters;
    }
}
