/*
 * Catalogues each device kind under a unique numeric code and attaches its display data: drawable
 * ids for the list icon, the highlighted icon and two installation images, a string id for its
 * name, whether it is a real device, and five hide flags. Codes arrive as int or numeric text;
 * from resolves them by linear search and falls back to GROUP, so an unknown code never yields
 * null. isMonofasic marks four of the kinds. Declaration order does not follow code order, and
 * neither matters to lookups because each code is unique.
 */
package com.velvivia.senseye.models.enums;

import com.velvivia.senseye.R;

public enum DeviceType {
    /**
     * The five trailing booleans are the hide flags in field order; the first is true only for
     * WIBEEEPRO2, WIBEEEPRO3 and WIBEEEWALL.
     */
    GROUP(1,
            R.drawable.ic_wibeee_group_unselected,
            R.drawable.ic_wibeee_group_highlights,
            R.string.device_type_group,
            false,
            R.drawable.img_installation_step1,
            R.drawable.img_instal_group_white,
            false,
            false,
            false,
            true,
            true),
    WIBEEETRI(2,
            R.drawable.ic_wibeee_tri__unselected,
            R.drawable.ic_wibeee_tri__highlights,
            R.string.device_type_wibeee,
            true,
            R.drawable.img_installation_step1,
            R.drawable.img_instal_tri,
            false,
            false,
            true,
            true,
            false),
    WIBEEE3P(11,
            R.drawable.ic_wibeee_3p,
            R.drawable.ic_wibeee_3p_highlights,
            R.string.device_type_wibeee_3p,
            true,
            R.drawable.img_installation_3p_step1,
            R.drawable.img_instal_3p,
            false,
            false,
            true,
            true,
            true),
    WIBEEEMONO(5,
            R.drawable.ic_wibeee_mono_unselected,
            R.drawable.ic_wibeee_mono_highlights,
            R.string.device_type_wibeee_mono,
            true,
            R.drawable.img_installation_mono_step1,
            R.drawable.img_instal_mono,
            false,
            false,
            true,
            true,
            false),
    WIBEEEPLUG(3,
            R.drawable.ic_wibeee_plug,
            R.drawable.ic_wibeee_plug_highlights,
            R.string.device_type_smartplug,
            true,
            R.drawable.img_installation_plug_step1,
            R.drawable.img_instal_plug,
            false,
            true,
            true,
            true,
            true),
    WIBEEEBOX(10,
            R.drawable.ic_wibeee_box,
            R.drawable.ic_wibeee_box_highlights,
            R.string.device_type_wibeee_box,
            true,
            R.drawable.img_installation_box_step1,
            R.drawable.img_instal_box,
            false,
            true,
            false,
            true,
            false),
    WIBEEEBOXTRI(13,
            R.drawable.ic_wibeee_box,
            R.drawable.ic_wibeee_box_highlights,
            R.string.device_type_wibeee_box_tri,
            true,
            R.drawable.img_installation_box_step1,
            R.drawable.img_instal_box,
            false,
            true,
            false,
            true,
            false),
    WIBEEEMAX(4,
            R.drawable.ic_wibeee_max,
            R.drawable.ic_wibeee_max_highlights,
            R.string.device_type_wibeee_max,
            true,
            R.drawable.img_installation_max_step1,
            R.drawable.img_instal_max,
            false,
            false,
            true,
            true,
            false),
    /**
     * Passes 0 as the installation device image, so getInstallationDeviceImg returns 0 for this
     * kind alone.
     */
    WIBEEETEMPHUMI(6,
            R.drawable.ic_wibeee_plug,
            R.drawable.ic_wibeee_plug_highlights,
            R.string.device_type_smartplug,
            false,
            R.drawable.img_installation_step1,
            0,
            false,
            true,
            true,
            true,
            true),

    WIBEEEDERECHAS(7,
            R.drawable.ic_wibeee_tri__unselected,
            R.drawable.ic_wibeee_tri__highlights,
            R.string.device_type_wibeee,
            false,
            R.drawable.img_installation_step1,
            R.drawable.img_instal_tri,
            false,
            true,
            true,
            true,
            true),
    WIBEEEMAX2(8,
            R.drawable.ic_wibeee_max,
            R.drawable.ic_wibeee_max_highlights,
            R.string.device_type_wibeee_max,
            false,
            R.drawable.img_installation_max_step1,
            R.drawable.img_instal_max,
            false,
            true,
            true,
            true,
            true),
    WIBEEEMAX3(9,
            R.drawable.ic_wibeee_max,
            R.drawable.ic_wibeee_max_highlights,
            R.string.device_type_wibeee_max,
            false,
            R.drawable.img_installation_max_step1,
            R.drawable.img_instal_max,
            false,
            true,
            true,
            true,
            true),
    /**
     * Code 14 is the one DashboardItemType branches on to show ground cards instead of consumption
     * cards.
     */
    WIBEEEGROUND(14,
            R.drawable.ic_wibeee_max,
            R.drawable.ic_wibeee_max_highlights,
            R.string.device_type_wibeee_ground,
            true,
            R.drawable.img_installation_max_step1,
            R.drawable.img_instal_max,
            false,
            true,
            true,
            true,
            true),
    WIBEEEGROUPV(15,
            R.drawable.img_instal_pv,
            R.drawable.ic_wibeee_pv_highlights,
            R.string.device_type_wibeee_ground,
            false,
            R.drawable.img_installation_max_step1,
            R.drawable.img_instal_pv,
            false,
            true,
            true,
            true,
            true),
    WIBEEEPRO2(16,
            R.drawable.ic_wibeee_pro2,
            R.drawable.ic_wibeee_pro2_highlights,
            R.string.device_type_wibeee_mono_pro,
            true,
            R.drawable.img_instal_pro2,
            R.drawable.img_instal_pro2,
            true,
            true,
            false,
            true,
            true),
    WIBEEEPRO3(17,
            R.drawable.ic_wibeee_pro3,
            R.drawable.ic_wibeee_pro3_highlights,
            R.string.device_type_wibeee_3p_pro,
            true,
            R.drawable.img_instal_pro3,
            R.drawable.img_instal_pro3,
            true,
            true,
            false,
            true,
            true),
    /**
     * Shares the smart-plug dashboard cards with WIBEEEPLUG, and is the only kind whose fourth
     * hide flag is false.
     */
    WIBEEEWALL(21,
            R.drawable.ic_wibeee_wall,
            R.drawable.ic_wibeee_wall_highlights,
            R.string.device_type_wibeee_wall,
            true,
            R.drawable.img_installation_wall_step1,
            R.drawable.img_instal_wall,
            true,
            true,
            true,
            false,
            true);
    /**
     * Unique per constant; from and hasCode match on it.
     */
    private int code;
    private int icon;
    private int highLightsIcon;
    /**
     * A string resource id, not text; resolve it through the platform's resources.
     */
    private int name;
    /**
     * False for six kinds, including GROUP, the fallback of from.
     */
    private boolean realDevice;
    private int installationStep1Img;
    private int installationDeviceImg;
    /**
     * Set once in the constructor and exposed as public fields, with no getters.
     */
    public boolean velviviaHide;
    public boolean circutorHide;
    public boolean energieDirectHide;
    public boolean saciHide;
    public boolean smartEnergyHide;
    /**
     * Every parameter after the code is positional and most share a type, so a swapped argument in
     * a constant's list still compiles; keep each list in this exact order.
     */
    DeviceType(int code,
               int icon,
               int highlightsIcon,
               int name,
               boolean isRealDevice,
               int installationStep1Img,
               int installationDeviceImg,
               boolean velviviaHide,
               boolean circutorHide,
               boolean energieDirectHide,
               boolean saciHide,
               boolean smartEnergyHide) {
        this.code = code;
        this.icon = icon;
        this.highLightsIcon = highlightsIcon;
        this.name = name;
        this.realDevice = isRealDevice;
        this.installationStep1Img = installationStep1Img;
        this.installationDeviceImg = installationDeviceImg;
        this.velviviaHide = velviviaHide;
        this.circutorHide = circutorHide;
        this.energieDirectHide = energieDirectHide;
        this.saciHide = saciHide;
        this.smartEnergyHide = smartEnergyHide;
    }

    public int getCode() {
        return code;
    }

    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric text; "14" matches
     * WIBEEEGROUND.
     */
    public boolean hasCode(String code) {
        return hasCode(Integer.valueOf(code).intValue());
    }

    public boolean hasCode(int code) {
        return this.code == code;
    }

    /**
     * Same parsing rule as hasCode(String): "21" gives WIBEEEWALL, "99" gives GROUP, and "x"
     * throws NumberFormatException.
     */
    public static DeviceType from(String type) {
        return from(Integer.parseInt(type));
    }

    /**
     * For example, from(8) returns WIBEEEMAX2, though WIBEEEMAX, code 4, shares its icons and
     * name.
     */
    public static DeviceType from(int type) {
        for (DeviceType deviceType : values()) {
            if (deviceType.code == type) {
                return deviceType;
            }
        }
        return GROUP;
    }

    /**
     * Parses, then delegates; an unknown numeric code maps to GROUP, which is not in the set, so
     * it gives false.
     */
    public static boolean isMonofasic(String type) {
        DeviceType deviceType = from(type);
        return deviceType != null && deviceType.isMonofasic();
    }

    public boolean isMonofasic() {
        // True for exactly four kinds, codes 5, 3, 14 and 21.
        return this == WIBEEEMONO || this == WIBEEEPLUG || this == WIBEEEGROUND || this == WIBEEEWALL;
    }

    public int getIcon() {
        return icon;
    }

    public int getHighLightsIcon() {
        return highLightsIcon;
    }

    /**
     * Several kinds share one string id, e.g. the three MAX kinds, and WIBEEEPLUG with
     * WIBEEETEMPHUMI.
     */
    public int getName() {
        return name;
    }

    public boolean isRealDevice() {
        return realDevice;
    }

    public int getInstallationStep1Img() {
        return installationStep1Img;
    }

    public int getInstallationDeviceImg() {
        return installationDeviceImg;
    }
}
