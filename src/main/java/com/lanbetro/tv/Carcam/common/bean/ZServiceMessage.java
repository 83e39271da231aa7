package com.lanbetro.tv.Carcam.common.bean;

/** Event: posting one starts zzService's camera info upload. */
public class ZServiceMessage {
}
