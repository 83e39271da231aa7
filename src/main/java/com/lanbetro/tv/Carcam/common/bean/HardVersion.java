package com.lanbetro.tv.Carcam.common.bean;

/** Event: posting one starts zzService's firmware check. */
public class HardVersion {
}
