/*
 * Holds one camera model as filled by JsonUtils.parseHwList. Each remote URL (icon, Chinese help,
 * English help) is paired with a local path in the config folder, built from the URL's last
 * segment. Every field starts null and changes only through its setter, and a null URL gives a
 * null local path.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * A camera model: its names, icon and help file, each as a URL and a local path.
 */
public class DeviceInfo {
    /**
     * Filled from the optional "objectName" key, and null when that key is missing or JSON null.
     */
    private String ObjectName;
    private String _name;
    private String _icon;
    private String _icon_local;
    private String _cnhelp;
    private String _cnhelp_local;
    private String _enhelp;
    private String _enhelp_local;

    public String getObjectName() {
        return ObjectName;
    }

    public void setObjectName(String ObjectName) {
        this.ObjectName = ObjectName;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_icon() {
        return _icon;
    }

    public void set_icon(String _icon) {
        this._icon = _icon;
    }

    public String get_icon_local() {
        return _icon_local;
    }

    public void set_icon_local(String _icon_local) {
        this._icon_local = _icon_local;
    }

    public String get_cnhelp() {
        return _cnhelp;
    }

    public void set_cnhelp(String _cnhelp) {
        this._cnhelp = _cnhelp;
    }

    public String get_cnhelp_local() {
        return _cnhelp_local;
    }

    public void set_cnhelp_local(String _cnhelp_local) {
        this._cnhelp_local = _cnhelp_local;
    }

    public String get_enhelp() {
        return _enhelp;
    }

    public void set_enhelp(String _enhelp) {
        this._enhelp = _enhelp;
    }

    public String get_enhelp_local() {
        return _enhelp_local;
    }

    public void set_enhelp_local(String _enhelp_local) {
        this._enhelp_local = _enhelp_local;
    }
}
